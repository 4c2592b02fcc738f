package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEnvironmentEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Reads and writes ApplicationEnvironmentEntity rows through the entity manager held by Helper.
 * The add and delete methods begin their own resource-local transaction, so they must not be
 * called while one is already active on the same entity manager.
 */
public class ApplicationEnvironmentEntityHelper extends Helper {
	
    private static final Logger sLogger = Logger.getLogger(ApplicationEnvironmentEntityHelper.class.getName());
    private static final String sClassName = ApplicationEnvironmentEntityHelper.class.getSimpleName();
    
	/**
	 * Sort-field map, built on first use by getFieldMapping and reused for the life of this
	 * helper.
	 */
	private HashMap<String,FieldMapping> fieldMappingForFeedback;    

	/**
	 * Constructor
	 * 
	 * @param pEM Entity Manager
	 */
	public ApplicationEnvironmentEntityHelper(EntityManager pEM) {
		super(pEM);
	}
	

	/**
	 * Add application environment to datastore
	 * 
	 * @param pRuntimeName name of runtime
	 * @param pApplicationName name of application
	 * @param pEnvironment name of environment
	 * @param pVersion version of application
	 * @param pDeployTime creation time
	 * @param pVersionLocked whether version is locked
	 * @param pResourceHash resource hash
	 * @param pApplicationFile file to contain the application
	 * 
	 * @return an ApplicationEnvironmentEntity entity
	 * 
	 * @throws NotFoundException
	 * @throws ConflictException
	 * @throws Exception
	 */
	public ApplicationEnvironmentEntity addApplicationEnvironment(String pRuntimeName, String pApplicationName, 
	                                                              String pEnvironment, String pVersion, Date pDeployTime, 
	                                                              Boolean pVersionLocked, String pResourceHash, Serializable pApplicationFile) 
	                                                              throws NotFoundException, ConflictException, Exception {
		final String M = "addEnvironment";
		sLogger.entering(sClassName, M);

		// The application must already exist in the named runtime. This lookup runs before any
		// transaction begins.
		ApplicationEntity application = new ApplicationEntityHelper(mEM).getApplication(pRuntimeName, pApplicationName);
		if (application == null) {
			throw new NotFoundException(Messages.Keys.applicationNotFoundInProject, 
			                            new Object[] {pRuntimeName, pApplicationName});
		}

		ApplicationEnvironmentEntity applicationEnv = null;
		// Application, environment and version together identify an environment within a runtime.
		// A second one with the same triple is rejected as a conflict.
		applicationEnv = getApplicationEnvironment(pRuntimeName, pApplicationName, pEnvironment, pVersion);
		if (applicationEnv != null) {
			throw new ConflictException(Messages.Keys.duplicateApplicationEnvironmentInApplication, 
			                            new Object[] {pApplicationName, pEnvironment, pVersion});
		}

		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			applicationEnv = new ApplicationEnvironmentEntity(null, application, pEnvironment, pVersion, pDeployTime, pVersionLocked, pResourceHash, pApplicationFile, new byte[0]);
			
			Collection<ApplicationEnvironmentEntity> coll = application.getApplicationEnvironments();
			// An application with no environments yet may have a null collection. Create and
			// attach one so the new entity is held on both sides of the relation.
			if (coll == null) {
				coll = new ArrayList<ApplicationEnvironmentEntity>();
				application.setApplicationEnvironments(coll);
			}
			coll.add(applicationEnv);

			// Persist the new entity first, then merge the application so its collection includes
			// it.
			mEM.persist(applicationEnv);
			mEM.merge(application);
		} catch (Exception e) {
		    // The finally block ends the transaction, rolling back instead of committing when it was
		    // marked rollback-only, so the failed changes are not stored.
		    t.setRollbackOnly();
			throw e;
		} finally {
			if (t.getRollbackOnly()) {
				t.rollback();
			} else {
				t.commit();
			}
		}
		
		return applicationEnv;
	}
	
	/**
	 * Deletes an application version from the datastore 
	 * 
	 * @param pRuntimeName name of runtime
	 * @param pApplicationName name of application
	 * @param pEnvironment name of environment
	 * @param pVersion version of application
	 * 
	 * @throws NotFoundException
	 * @throws Exception
	 */
	public void deleteApplicationEnvironment(String pRuntimeName, String pApplicationName, 
	                                         String pEnvironment, String pVersion) throws NotFoundException, Exception {
		final String M = "addApplication";
        sLogger.entering(sClassName, M);

        ApplicationEnvironmentEntity applicationEnv = null;
        // A missing environment is reported before any transaction begins.
        applicationEnv = getApplicationEnvironment(pRuntimeName, pApplicationName, pEnvironment, pVersion);
		if (applicationEnv == null) {
			throw new NotFoundException(Messages.Keys.applicationEnvironmentNotFoundInApplication, 
			                            new Object[] {pApplicationName, pEnvironment, pVersion});
		}

		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
	        ApplicationEntity application = applicationEnv.getApplication(); 
	        // Remove the entity from the owning application's collection as well as from the
	        // store, so the managed application does not keep a removed entity.
	        application.getApplicationEnvironments().remove(applicationEnv);
            mEM.remove(applicationEnv);
            mEM.merge(application);
		} catch (Exception e) {
			t.setRollbackOnly();
			throw e;
		} finally {
		    if (t.getRollbackOnly()) {
		        t.rollback();
		    } else {
		        t.commit();
		    }
		}
	}
	
	/**
	 * Returns all application environments of a runtime
	 * 
	 * @param pRuntimeName name of runtime
	 * 
	 * @return a list of application environments
	 */
	public List<ApplicationEnvironmentEntity> getAllApplicationEnvironments(String pRuntimeName) {
        sLogger.entering(sClassName, "getApplicationEnvironments", new Object[] {pRuntimeName});

        StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
        sb.append("WHERE v.application = a AND p.name = ?1");
        Query q = mEM.createQuery(sb.toString());
        q.setParameter(1, pRuntimeName);
        
        return q.getResultList();
	}
	
	/**
	 * Returns a list of all application environments that match the filter criteria.
	 * 
	 * @param pRuntimeName - name of project
	 * @param pApplicationName - name of application
	 * @param pEnvironment - name of environment
	 * @param pVersion - version of application
	 * @return a list of application environments
	 */
	public List<ApplicationEnvironmentEntity> getApplicationEnvironments(String pRuntimeName, String pApplicationName, 
	                                                                     String pEnvironment, String pVersion) {
        sLogger.entering(sClassName, "getApplicationEnvironments", new Object[] {pRuntimeName, pApplicationName, pEnvironment, pVersion});
        
        // The cross join with ApplicationEntity is narrowed by the v.application = a condition,
        // which buildWhereClause always adds; the runtime is bound last.
        StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
        Map<Integer, Object> parameters = buildWhereClause(sb, pApplicationName, pEnvironment, pVersion);
        parameters.put(parameters.size() + 1, pRuntimeName);
        sb.append("AND p.name = ?").append(parameters.size());
        
        Query q = mEM.createQuery(sb.toString());
        
        // Bind parameters under the same numbers that buildWhereClause wrote into the query text.
        for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
        	q.setParameter(entry.getKey(), entry.getValue());
        }
        
        return q.getResultList();
	}
	
	/**
	 * Returns the number application environments matching the filter criteria.
	 * 
	 * @param pRuntimeName - name of project
	 * @param pApplicationName - name of application
	 * @param pEnvironment - name of environment
	 * @param pVersion - version of application
	 * @return number of application environments
	 */
	public int getNumberOfApplicationEnvironments(String pRuntimeName, String pApplicationName, String pEnvironment, String pVersion) {
        sLogger.entering(sClassName, "getNumberOfApplicationEnvironments", new Object[] {pRuntimeName, pApplicationName, pEnvironment, pVersion});

        StringBuilder sb = new StringBuilder("SELECT COUNT(v) FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
        Map<Integer, Object> parameters = buildWhereClause(sb, pApplicationName, pEnvironment, pVersion);
        parameters.put(parameters.size() + 1, pRuntimeName);
        sb.append("AND p.name = ?").append(parameters.size());
        
        Query q = mEM.createQuery(sb.toString());
        
        for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
            q.setParameter(entry.getKey(), entry.getValue());
        }
        // JPQL COUNT yields a Long. It is read through Number and narrowed to int.
        Number n = (Number) q.getSingleResult();
		return (n == null) ? 0 : n.intValue();
	}

	/**
	 * Returns a list of all application environments that match the filter criteria,
	 * sorted and paged as described by the sort and page info.
	 * 
	 * @param pSortAndPageInfo - tells which field/column to sort by, whether to 
	 * paginate and what page, and what to sort by
	 * @param pRuntimeName - name of project
	 * @param pApplicationName - name of application
	 * @param pEnvironment - name of environment
	 * @param pVersion - version of application
	 * @return a list of application environments
	 */
	public List<ApplicationEnvironmentEntity> getApplicationEnvironments(SortAndPageInfo pSortAndPageInfo, String pRuntimeName, 
	                                                                     String pApplicationName, 
	                                                                     String pEnvironment, String pVersion) {
        sLogger.entering(sClassName, "getApplicationEnvironments", new Object[] {pSortAndPageInfo, pRuntimeName, pApplicationName, pEnvironment, pVersion});

        StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
        Map<Integer, Object> parameters = buildWhereClause(sb, pApplicationName, pEnvironment, pVersion);
        parameters.put(parameters.size() + 1, pRuntimeName);
        sb.append("AND p.name = ?").append(parameters.size()).append(" ");
        
        // buildJPQLSortComplement creates the query from the text, with the sort and page info and
        // this helper's sort-field map applied. Parameters are bound afterwards, on the query it
        // returns.
        Query q = buildJPQLSortComplement(mEM, sb.toString(), pSortAndPageInfo, getFieldMapping());
        
        for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
            q.setParameter(entry.getKey(), entry.getValue());
        }
        return q.getResultList();     	
	}
	
	/**
	 * Returns the number application environments matching the filter criteria.
	 * 
	 * @param pSortAndPageInfo - tells which field/column to sort by, whether to 
     * paginate and what page, and what field to sort by.
	 * @param pRuntimeName - name of project
	 * @param pApplicationName - name of application
	 * @param pEnvironment - name of environment
	 * @param pVersion - version of application
	 * @return number of application environments
	 */
	public int getNumberOfApplicationEnvironments(SortAndPageInfo pSortAndPageInfo, String pRuntimeName, 
	                                              String pApplicationName, 
	                                              String pEnvironment, String pVersion) {
        sLogger.entering(sClassName, "getNumberOfApplicationEnvironments", new Object[] {pSortAndPageInfo, pRuntimeName, pApplicationName, pEnvironment, pVersion});
        // Counts all matching entities with a COUNT query; sorting and paging do not affect the total.
        return getNumberOfApplicationEnvironments(pRuntimeName, pApplicationName, pEnvironment, pVersion);
	}

	/**
	 * Builds up the WHERE clause for the JPQL query used by the methods for 
	 * getting all and the number of application environments.
	 * 
	 * @param pStringBuilder - the stringbuilder that the query is being built from
	 * @param pApplicationName - name of application
	 * @param pEnvironment - name of environment
	 * @param pVersion - version of application
	 * @return the positional parameters of the WHERE clause
	 */
    private  Map<Integer, Object> buildWhereClause(StringBuilder pStringBuilder, String pApplicationName, 
                                       String pEnvironment, String pVersion) {

        // Parameters are numbered from 1 in the order their clauses are appended, so the numbers
        // in the text always match the map keys. For example, a null environment and version "1.0"
        // give ?1 = application name and ?2 = "1.0".
        int paramCount = 0;
        Map<Integer, Object> parameters = new HashMap<Integer, Object>();

        // Always present: the application name filter and the join of v to a.
        pStringBuilder.append("WHERE a.name = ?1 AND v.application = a ");
        paramCount++;
        parameters.put(paramCount, pApplicationName);
        
        // A null environment or version means no filter on that field, not a match on null.
        if (pEnvironment != null) {
        	paramCount++;
        	parameters.put(paramCount, pEnvironment);
            pStringBuilder.append("AND v.environment = ?").append(paramCount).append(" ");	
        }
        
        if (pVersion != null) {
        	paramCount++;
        	parameters.put(paramCount, pVersion);
            pStringBuilder.append("AND v.version = ?").append(paramCount).append(" ");
        }
        
        return parameters;
    }

	/**
	 * Returns a single application environment object
	 * 
	 * @param pRuntimeName name of runtime
	 * @param pApplicationName name of application
	 * @param pEnvironment name of environment
	 * @param pVersion version of application
	 * 
	 * @return a ApplicationEnvironmentEntity entity, or null if none matches
	 */
	public ApplicationEnvironmentEntity getApplicationEnvironment(String pRuntimeName, String pApplicationName, 
	                                                              String pEnvironment, String pVersion) {
        sLogger.entering(sClassName, "getApplicationEnvironment", new Object[] {pRuntimeName, pApplicationName, pEnvironment, pVersion});

		// Like the list queries, this one joins the application's projects. It therefore matches
		// only within the runtime given as pRuntimeName, which is bound to p.name.
		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		sb.append("WHERE a.name = ?1 AND v.application = a ");
		sb.append("AND v.environment = ?2 ");
		sb.append("AND v.version = ?3 ");
		sb.append("AND p.name = ?4");
		Query q = mEM.createQuery(sb.toString());
		q.setParameter(1, pApplicationName);
		q.setParameter(2, pEnvironment);
        q.setParameter(3, pVersion);
        q.setParameter(4, pRuntimeName);

        ApplicationEnvironmentEntity applicationEnv = null;
		try {
			// getSingleResult throws NoResultException when nothing matches, and that is turned
			// into a null return. More than one match raises NonUniqueResultException, which is
			// not caught here.
			applicationEnv = (ApplicationEnvironmentEntity)(q.getSingleResult());
		} catch (NoResultException e) {
			// nothing to do ...
		}
		return applicationEnv;
	}
    
    /**
     * Maps the sort names accepted from callers to JPQL paths on alias v. The map is built on
     * first use and cached without locking. Concurrent first calls each build an equal map, and
     * the last one stored is kept.
     */
    private HashMap<String,FieldMapping> getFieldMapping () {
        HashMap<String,FieldMapping> fieldMapping = fieldMappingForFeedback;
        if (fieldMapping == null) {
            fieldMapping = new HashMap<String,FieldMapping> ();
            fieldMapping.put("environment", 
                             new FieldMapping("v.environment"));
            fieldMapping.put("version", 
                             new FieldMapping("v.version"));             
            fieldMappingForFeedback = fieldMapping;
        }
        return fieldMapping;
    }
}
