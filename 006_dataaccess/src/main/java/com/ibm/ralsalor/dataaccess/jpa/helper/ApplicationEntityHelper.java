/*
 * Creates, deletes and queries application entities within projects, and reports the newest deploy
 * time among an application's environments. Add and delete check for the project and for a
 * duplicate or existing application before opening a transaction. Inside one transaction they
 * update the project's applications collection, persist or remove the application, and merge the
 * project. Errors inside the transaction mark it rollback-only, and the finally block rolls back
 * or commits according to that flag before the exception reaches the caller. Lookups join
 * applications to projects through a.projects, so each query is scoped by project name.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ProjectEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ApplicationEntityHelper extends Helper 
{
    private static final Logger sLogger = Logger.getLogger( ApplicationEntityHelper.class.getName() );
    private static final String sClassName = ApplicationEntityHelper.class.getSimpleName();

    /**
     * Built lazily by getFieldMapping and reused for later sorted or paged listings on this
     * instance.
     */
    private HashMap<String, FieldMapping> fieldMappingForFeedback;

    public ApplicationEntityHelper( EntityManager pEM )
    {
        super( pEM );
    }

    /**
     * @param runtimeName
     *            The name of the project to manipulate
     * @param name
     *            the application name
     * @param displayName
     *            the application display name
     * @param description
     *            the application description
     * @param thumbnail
     *            the application thumbnail
     * @param platformVersion
     *            The revision of the platform which created the resource
     * @throws NotFoundException 
     * @throws Exception
     */
    public ApplicationEntity addApplication( String runtimeName, String name, String displayName, String description, Serializable thumbnail, String platformVersion )
    		throws NotFoundException, ConflictException, Exception
    {
        String methodName = "addApplication";
        sLogger.entering( sClassName, methodName );

        ProjectEntity project = new ProjectEntityHelper( mEM ).getProject( runtimeName );
        if( project==null ) {
        	throw new NotFoundException( Messages.Keys.projectNotFound, new Object[] {runtimeName} );
        }
        // The lookup is by project and name, so the same name may exist in other projects; a match
        // here raises ConflictException before any transaction starts.
        ApplicationEntity application = getApplication( runtimeName, name );
        if( application!=null ) {
    		throw new ConflictException( Messages.Keys.duplicateApplicationInProject, new Object[] {runtimeName, name} );
        }

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        try {
            application = new ApplicationEntity( null, name, displayName, description, thumbnail, platformVersion );

	        // A project with no applications may have a null collection, so a new list is created
	        // and attached before the new application is added to it.
	        Collection<ApplicationEntity> coll = project.getApplications();
	        if( coll==null ) {
	        	coll = new ArrayList<ApplicationEntity>();
	        	project.setApplications( coll );
	        }
	        coll.add( application );

            mEM.persist( application );
            mEM.merge( project );
        }
        catch( Exception e ) {
            // Marking the transaction rollback-only instead of rolling back here lets the finally
            // block make the single commit-or-rollback decision for both the normal and the
            // failing path.
            t.setRollbackOnly();
            throw e;
        }
        finally {
            if( t.getRollbackOnly() ) {
                t.rollback();
            } else {
                t.commit();
            }
        }
        return application;
    }

    public void deleteApplication( String runtimeName, String applicationName ) throws NotFoundException, Exception
    {
        String methodName = "addApplication";
        sLogger.entering( sClassName, methodName );

        ProjectEntity project = new ProjectEntityHelper( mEM ).getProject( runtimeName );
        if( project==null ) {
        	throw new NotFoundException( Messages.Keys.projectNotFound, new Object[] {runtimeName} );
        }
        ApplicationEntity application = null;
        // The application is found by scanning the project's collection in memory; a null
        // collection is searched as empty, which ends in NotFoundException.
        for( ApplicationEntity app : project.getApplications()==null ? new ArrayList<ApplicationEntity>() : project.getApplications() ) {
        	if( app.getName().equals(applicationName) ) {
        		application = app;
        		break;
        	}
        }
        if( application==null ) {
    		throw new NotFoundException( Messages.Keys.applicationNotFoundInProject, new Object[] {runtimeName, applicationName} );
        }

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        try {
        	// An application may belong to several projects, so its row is removed only when
        	// removeProject returns true, while the project is merged either way so its changed
        	// collection is stored.
        	if( application.removeProject(project) ) {
            	// Last reference, so erase the Application
                mEM.remove( application );
         }

            mEM.merge( project );
        }
        catch( Exception e ) {
            t.setRollbackOnly();
            throw e;
        }
        finally {
            if( t.getRollbackOnly() ) {
                t.rollback();
            } else {
                t.commit();
            }
        }
    }


    public int getNumberOfApplications( String pRuntimeName )
    {
        sLogger.entering( sClassName, "getNumberOfApplications", new Object[] {pRuntimeName} );
        List<ApplicationEntity> list = getApplications( pRuntimeName );
        return (list == null) ? 0 : list.size();
    }

    public int getNumberOfApplications( String pRuntimeName, SortAndPageInfo spInfo )
    {
        sLogger.entering( sClassName, "getNumberOfApplications", new Object[] {pRuntimeName, spInfo} );
        // Counts the list returned by the sorted and paged query, so the total follows any limits
        // spInfo places on that query.
        List<ApplicationEntity> list = getApplications( pRuntimeName, spInfo );
        return (list == null) ? 0 : list.size();
    }

    public List<ApplicationEntity> getApplications( String pRuntimeName, SortAndPageInfo spInfo )
    {
        sLogger.entering( sClassName, "getApplications", new Object[] {pRuntimeName, spInfo} );

        String select = "SELECT a FROM ApplicationEntity a, IN(a.projects) p WHERE p.name = ?1";

        // The field mapping exposes only the sort key name, mapped to a.name on this query's
        // alias.
        Query q = buildJPQLSortComplement( mEM, select, spInfo, getFieldMapping() );

        q.setParameter( 1, pRuntimeName );
        return q.getResultList();
    }

    @SuppressWarnings("unchecked")
	public List<ApplicationEntity> getApplications( String pRuntimeName )
    {
        sLogger.entering( sClassName, "getApplications", new Object[] {pRuntimeName} );

        String select = "SELECT a FROM ApplicationEntity a, IN(a.projects) p WHERE p.name = ?1";
        Query q = mEM.createQuery( select );
        q.setParameter( 1, pRuntimeName );
        return (List<ApplicationEntity>)q.getResultList();
    }
    
    /**
     * Unlike the list queries, this uses getSingleResult: no match is caught and returned as null,
     * but more than one match raises NonUniqueResultException to the caller.
     */
    public ApplicationEntity getApplication( String pRuntimeName, String name )
    {
        sLogger.entering( sClassName, "getApplications", new Object[] {pRuntimeName} );

        String select = "SELECT a FROM ApplicationEntity a, IN(a.projects) p WHERE p.name = ?1 and a.name = ?2";
        Query q = mEM.createQuery( select );
        q.setParameter( 1, pRuntimeName );
        q.setParameter( 2, name );
        ApplicationEntity application = null;
        try {
        	application = (ApplicationEntity)q.getSingleResult();
        }
        catch( NoResultException nre ) {}

        return application;
    }

    /**
     * Returns the newest deploy time among the application's environments in the given project, or
     * null when it has none.
     */
    public Date getApplicationLastModifiedDate( String runtimeName, String applicationName )
    {
        sLogger.entering( sClassName, "getMoreRecentEnvironment", new Object[] {runtimeName, applicationName} );

        // Filters by application name within the given project. Descending deployTime with
        // setMaxResults(1) keeps only the newest deploy time.
        StringBuilder sb = new StringBuilder( "SELECT v.deployTime FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p " );
        sb.append( "WHERE a.name = ?1 AND p.name = ?2 AND v.application = a ORDER BY v.deployTime DESC" );

        Query q = mEM.createQuery( sb.toString() );
        q.setParameter( 1, applicationName );
        q.setParameter( 2, runtimeName );
        q.setMaxResults( 1 );

        @SuppressWarnings("unchecked")
		List<Object> list = q.getResultList();

        // Only deployTime is selected, so each row is the Date itself; with deploy times t1
        // earlier than t2, the single row kept is t2, which is cast and returned.
        return list.isEmpty() ? null : (Date)list.get( 0 );
    }
    
    private HashMap<String, FieldMapping> getFieldMapping()
    {
        // Created on the first call and kept in the field for later calls on this instance.
        HashMap<String, FieldMapping> fieldMapping = fieldMappingForFeedback;
        if( fieldMapping == null ) {
            fieldMapping = new HashMap<String, FieldMapping>();
            fieldMapping.put( "name", new FieldMapping( "a.name" ) );
            fieldMappingForFeedback = fieldMapping;
        }
        return fieldMapping;
    }
}
