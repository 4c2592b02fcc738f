/*
 * Stores, removes and queries adapter entities that belong to projects, using the EntityManager
 * passed to the constructor for all JPA work. Add and delete first resolve the project and check
 * for a duplicate or missing adapter outside any transaction. They then open one EntityManager
 * transaction that changes the project's adapters collection, persists or removes the adapter,
 * merges the project, and commits or rolls back. Lookups and listings use JPQL that joins adapters
 * to their projects through a.projects, so one adapter can be listed under several projects.
 * Sorted and paged listings pass their base query to the inherited buildJPQLSortComplement
 * together with a lazily built field mapping.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.dataaccess.jpa.entity.AdapterEntity;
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
import javax.persistence.Query;

public class AdapterEntityHelper extends Helper
{
    private static final Logger sLogger = Logger.getLogger( AdapterEntityHelper.class.getName() );
    private static final String sClassName = AdapterEntityHelper.class.getSimpleName();

    /**
     * Built by getFieldMapping on the first sorted or paged query and then reused for the life of
     * this helper instance.
     */
    private HashMap<String, FieldMapping> fieldMappingForAdapter;

    public AdapterEntityHelper( EntityManager pEM )
    {
        super( pEM );
    }

    /**
     * @param runtimeName
     *            The name of the project to manipulate
     * @param name
     *            The adapter name
     * @param deployTime
     *            the storage time of the resource
     * @param platformVersion
     *            The revision of the platform which created the resource
     * @param resourceHash
     *            Hash of the deployed resource
     * @param resource
     *            The adapter source
     * @throws Exception
     */
    public AdapterEntity addAdapter( String runtimeName, String name, Date deployTime, String platformVersion, String resourceHash, Serializable resource )
    		throws NotFoundException, ConflictException, Exception
    {
        sLogger.entering( sClassName, "addAdapter" );

        // The project lookup and the duplicate check both run before the transaction begins, so a
        // NotFoundException or ConflictException leaves no transaction open.
        ProjectEntity project = new ProjectEntityHelper( mEM ).getProject( runtimeName );
        if( project==null ) {
        	throw new NotFoundException( Messages.Keys.projectNotFound, new Object[] {runtimeName} );
        }
        // The duplicate check is scoped to this project, so an adapter with the same name under a
        // different project does not conflict.
        if( getAdapter( runtimeName, name )!=null ) {
    		throw new ConflictException( Messages.Keys.duplicateAdapter, new Object[] {name, runtimeName} );
        }

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        AdapterEntity adapter = null;
        try {
        	adapter = new AdapterEntity( null, name, deployTime, platformVersion, resourceHash, resource, new byte[]{} );

	        // A project with no adapters yet may have a null collection, so a fresh list is
	        // attached to the project before the new adapter is added and written out by the merge
	        // below.
	        Collection<AdapterEntity> coll = project.getAdapters();
	        if( coll==null ) {
	        	coll = new ArrayList<AdapterEntity>();
	        	project.setAdapters( coll );
	        }
	        coll.add( adapter );

        
        	// Persist runs before merge so the adapter is already managed when the project that
        	// now lists it is merged.
        	mEM.persist( adapter );
	        mEM.merge( project );
        }
        catch( Exception ex ) {
        	// Rollback transaction
        	t.rollback();
        	throw ex;
        }
        finally {
	        // This runs on both paths. After an exception the transaction is already rolled
	        // back, so no commit is attempted and the partial changes are not saved.
	        if( t.isActive() ) {
	        	t.commit();
	        }
        }

        return adapter;
    }

    public void deleteAdapter( String runtimeName, String adapterName ) throws Exception
    {
        sLogger.entering( sClassName, "deleteAdapter", new Object[] {runtimeName, adapterName} );

        ProjectEntity project = new ProjectEntityHelper( mEM ).getProject( runtimeName );
        if( project==null ) {
        	throw new NotFoundException( Messages.Keys.projectNotFound, new Object[] {runtimeName} );
        }
        AdapterEntity adapter = null;
        // The adapter is looked for in the project's own collection in memory rather than by
        // query; a null collection is searched as empty, which ends in the not-found exception.
        Collection<AdapterEntity> adapters = project.getAdapters();
        for( AdapterEntity ada : adapters==null ? new ArrayList<AdapterEntity>() : adapters ) {
        	if( ada.getName().equals(adapterName) ) {
        		adapter = ada;
        		break;
        	}
        }
        if( adapter==null ) {
    		throw new NotFoundException( Messages.Keys.adapterNotFoundInProject, new Object[] {runtimeName, adapterName} );
        }

        EntityTransaction t = mEM.getTransaction();
        t.begin();

        try {
            // An adapter may be linked to several projects, so it is removed from the database
            // only when removeProject returns true; the project is merged in either case so its
            // changed collection is stored.
            if( adapter.removeProject(project) ) {
            	// Last reference, so erase the Adapter
                mEM.remove( adapter );
         }
        
            mEM.merge( project );
        }
        catch( Exception e ) {
            // Rolling back here leaves the transaction inactive, so the isActive check in the
            // finally block skips the commit while the exception goes on to the caller.
            t.rollback();
            throw e;
        }
        finally {
            if( t.isActive() ) {
                t.commit();
            }
        }
    }

    /**
     * Searches across all projects; with no ORDER BY, the database decides which of several
     * same-named adapters comes first, and null means no match.
     */
    public AdapterEntity getAdapter( String name )
    {
        sLogger.entering( sClassName, "getAdapter", new Object[] {name} );

        String select = "SELECT a FROM AdapterEntity a WHERE a.name = ?1";
        Query q = mEM.createQuery( select );
        q.setParameter(1, name);
        List<AdapterEntity> list = (List<AdapterEntity>)q.getResultList();
        if( list==null || list.isEmpty() ) {
        	return null;
        }
        return list.get(0);
    }

 
    /**
     * Get the first Adapter object found by name
     * 
     * @param pRuntimeName is the project name
     * @param pName is the Adapter name
     * @return the Adapter, or null if none is found
     */
    public AdapterEntity getAdapter( String pRuntimeName, String pName )
    {
        sLogger.entering( sClassName, "getAdapter", new Object[] {pRuntimeName, pName} );

        String select = "SELECT a FROM AdapterEntity a, IN(a.projects) p WHERE p.name = ?1 AND a.name = ?2";
        Query q = mEM.createQuery( select );
        q.setParameter(1, pRuntimeName);
        q.setParameter(2, pName);
        
        // The query uses getResultList rather than getSingleResult, so several matches yield the
        // first row and no match yields null without an exception.
        List<AdapterEntity> list = (List<AdapterEntity>)q.getResultList();
        if (list == null || list.isEmpty())
        {
            return null;
        }
        else
        {
            return (AdapterEntity)list.get(0);
        }
    }   

    public int getNumberOfAdapters( String pRuntimeName )
    {
        sLogger.entering( sClassName, "getNumberOfAdapters", new Object[] {pRuntimeName} );
        List<AdapterEntity> list = getAdapters( pRuntimeName );
        return ( list == null ) ? 0 : list.size();
    }

    /**
     * The count is the size of the list returned by the sorted and paged query, so it follows
     * whatever limits spInfo places on that query rather than coming from a separate COUNT.
     */
    public int getNumberOfAdapters( String pRuntimeName, SortAndPageInfo spInfo )
    {
        sLogger.entering( sClassName, "getNumberOfAdapters", new Object[] {pRuntimeName} );
        List<AdapterEntity> list = getAdapters( pRuntimeName, spInfo );
        return ( list == null ) ? 0 : list.size();
    }
    
    /**
     * @return A List of all AdapterEntity objects
     */
    @SuppressWarnings("unchecked")
	public List<AdapterEntity> getAdapters()
    {
        sLogger.entering( sClassName, "getAdapters" );
        // Uses the named query AdapterEntity.findAll, which has no project filter.
        Query q = mEM.createNamedQuery( "AdapterEntity.findAll" );
        return (List<AdapterEntity>)q.getResultList();
    }

    @SuppressWarnings("unchecked")
	public List<AdapterEntity> getAdapters( String pRuntimeName )
    {
        sLogger.entering( sClassName, "getAdapters", new Object[] {pRuntimeName} );

        String select = "SELECT a FROM AdapterEntity a, IN(a.projects) p WHERE p.name = ?1";
        Query q = mEM.createQuery( select );
        q.setParameter( 1, pRuntimeName );
        return (List<AdapterEntity>)q.getResultList();
    }

    public List<AdapterEntity> getAdapters( String pRuntimeName, SortAndPageInfo spInfo )
    {
        sLogger.entering( sClassName, "getAdapters", new Object[] {pRuntimeName, spInfo} );

        String select = "SELECT a FROM AdapterEntity a, IN(a.projects) p WHERE p.name = ?1";

        // The field mapping lets spInfo name sortable fields by key, either name or deployTime,
        // and each key maps to a path on the alias a used in this query.
        Query q = buildJPQLSortComplement( mEM, select, spInfo, getFieldMapping() );

        // The parameter is bound after buildJPQLSortComplement returns, because the Query object
        // exists only from that point.
        q.setParameter( 1, pRuntimeName );
        return q.getResultList();
    }
    
    private HashMap<String, FieldMapping> getFieldMapping()
    {
        // The map is built once per instance and returned from the field on later calls; only name
        // and deployTime are mapped.
        HashMap<String, FieldMapping> fieldMapping = fieldMappingForAdapter;
        if( fieldMapping == null ) {
            fieldMapping = new HashMap<String, FieldMapping>();
            fieldMapping.put( "name", new FieldMapping( "a.name" ) );
            fieldMapping.put( "deployTime", new FieldMapping( "a.deployTime" ) );
            fieldMappingForAdapter = fieldMapping;
        }
        return fieldMapping;
    }    
}
