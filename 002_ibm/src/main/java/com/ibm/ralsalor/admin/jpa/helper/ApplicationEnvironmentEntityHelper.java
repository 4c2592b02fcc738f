/*
 * Creates, deletes and queries application environments, each identified within a runtime by
 * application name, environment and version. Writes first resolve their targets through
 * getApplicationEnvironment and ApplicationEntityHelper.getApplication, throwing NotFoundException
 * or ConflictException before any transaction opens. They then change both the environment and the
 * owning application's applicationEnvironments collection inside an EntityTransaction taken from
 * mEM. Filtered reads share buildWhereClause, which appends the WHERE text and returns an
 * index-to-value map. Each caller adds the runtime condition at the next index and binds every
 * entry.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;
import com.ibm.ralsalor.admin.entity.ApplicationEntity;
import com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity;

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

public class ApplicationEnvironmentEntityHelper extends Helper {

	private static final Logger sLogger = Logger.getLogger(ApplicationEnvironmentEntityHelper.class.getName());
	private static final String sClassName = ApplicationEnvironmentEntityHelper.class.getName();
	
	public ApplicationEnvironmentEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public ApplicationEnvironmentEntity addApplicationEnvironment(String runtimeName, String applicationName, String environment, String version, Date deployTime, Boolean versionLocked, String resourceHash, Serializable resource) 
			throws NotFoundException, ConflictException, SystemException {
		final String sourceMethod = "addApplicationEnvironment";
		sLogger.entering(sClassName, sourceMethod);
		
		// The application must exist in the runtime, or NotFoundException is thrown with the
		// runtime and application names.
		ApplicationEntity application = (new ApplicationEntityHelper(mEM)).getApplication(runtimeName, applicationName);
		if (application == null) {
			throw new NotFoundException(Messages.Keys.applicationNotFoundInProject, new Object[]{runtimeName, applicationName});
		}
		
		// An existing row with the same runtime, application, environment and version is a
		// conflict. getApplicationEnvironment compares all four values exactly, with no optional
		// filters.
		ApplicationEnvironmentEntity applicationEnv = getApplicationEnvironment(runtimeName, applicationName, environment, version);
		if (applicationEnv != null) {
			throw new ConflictException(Messages.Keys.duplicateApplicationEnvironmentInApplication, new Object[]{applicationName, environment, version});
		}
		
		EntityTransaction t = mEM.getTransaction();
		// Both validation failures above are thrown before begin(), so those paths never leave a
		// transaction open.
		t.begin();
		try {
			applicationEnv = new ApplicationEnvironmentEntity(null, application, environment, version, deployTime, versionLocked, resourceHash, resource, new byte[0]);
			Collection<ApplicationEnvironmentEntity> coll = application.getApplicationEnvironments();
			// A null collection is replaced with a new list and set on the application, so the add
			// below always has a target.
			if (coll == null) {
				coll = new ArrayList<ApplicationEnvironmentEntity>();
				application.setApplicationEnvironments(coll);
			}
			coll.add(applicationEnv);
				
			// persist registers the new environment, and merge carries the application's changed
			// collection into the persistence context. Both are written when the transaction
			// commits in the finally block.
			mEM.persist(applicationEnv);
			mEM.merge(application);
		} catch (RuntimeException e) {
			// Any runtime failure marks the transaction rollback-only and is rethrown, so the
			// finally block rolls back instead of committing.
			t.setRollbackOnly();
			throw e;
		} finally {
			// The transaction ends on both paths. After setRollbackOnly the transaction is rolled back
			// instead of committed.
			if (t.getRollbackOnly()) {
				t.rollback();
			} else {
				t.commit();
			}
		}
		return applicationEnv;
	}

	public void deleteApplicationEnvironment(final String runtimeName, final String applicationName, final String environment, final String version) throws NotFoundException, SystemException {
		final String sourceMethod = "deleteApplicationEnvironment";
		sLogger.entering(sClassName, sourceMethod);
		
		ApplicationEnvironmentEntity applicationEnv = getApplicationEnvironment(runtimeName, applicationName, environment, version);
		if (applicationEnv == null) {
			throw new NotFoundException(Messages.Keys.applicationEnvironmentNotFoundInApplication, new Object[]{applicationName, environment, version});
		}

		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			// The environment is removed from its application's collection before the entity
			// itself is removed. This way the merged application no longer lists the removed row.
			ApplicationEntity application = applicationEnv.getApplication();
			application.getApplicationEnvironments().remove(applicationEnv);
			mEM.remove(applicationEnv);
			mEM.merge(application);
		} catch (RuntimeException e) {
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
	 * Returns every environment of every application in the runtime, with no application filter.
	 * The WHERE clause is written inline here rather than through buildWhereClause.
	 */
	@SuppressWarnings("unchecked")
	public List<ApplicationEnvironmentEntity> getAllApplicationEnvironments(String runtimeName) {
		final String sourceMethod = "getAllApplicationEnvironments";
		sLogger.entering(sClassName, sourceMethod, new Object[]{runtimeName});
		
		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		sb.append("WHERE v.application = a AND p.name = ?1");
		Query q = mEM.createQuery(sb.toString());
		q.setParameter(1, runtimeName);
	
		return q.getResultList();
	}

	/**
	 * environment and version are optional filters, and null skips them. The runtime is bound last.
	 */
	@SuppressWarnings("unchecked")
	public List<ApplicationEnvironmentEntity> getApplicationEnvironments(final String runtimeName, final String applicationName, final String environment, final String version) {
		final String sourceMethod = "getApplicationEnvironments";
		sLogger.entering(sClassName, sourceMethod, new Object[]{runtimeName, applicationName, environment, version});
		
		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		Map<Integer, Object> parameters = buildWhereClause(sb, applicationName, environment, version);
		// The runtime takes the next free index after the optional filters. Example: with
		// environment null and version "1.0" the map is {1: app, 2: "1.0"}, so the runtime becomes
		// ?3 and the text ends "AND v.version = ?2 AND p.name = ?3".
		parameters.put(parameters.size() + 1, runtimeName);
		sb.append("AND p.name = ?").append(parameters.size());
		Query q = mEM.createQuery(sb.toString());
		// HashMap iteration order does not matter here, because each value is bound by its own
		// index.
		for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
			q.setParameter(entry.getKey().intValue(), entry.getValue());
		}
		return q.getResultList();
	}

	public int getNumberOfApplicationEnvironments(final String runtimeName, final String applicationName, final String environment, final String version) {
		final String sourceMethod = "getNumberOfApplicationEnvironments";
		sLogger.entering(sClassName, sourceMethod, new Object[]{runtimeName, applicationName, environment, version});
		
		// Uses COUNT(v) over the same joins as the list query, with filters and runtime numbered
		// and bound the same way.
		StringBuilder sb = new StringBuilder("SELECT COUNT(v) FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		Map<Integer, Object> parameters = buildWhereClause(sb, applicationName, environment, version);
		parameters.put(parameters.size() + 1, runtimeName);
		sb.append("AND p.name = ?").append(parameters.size());
		Query q = mEM.createQuery(sb.toString());
		for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
			q.setParameter(entry.getKey().intValue(), entry.getValue());
		}
		Number n = (Number)q.getSingleResult();
		// The COUNT result is read as a Number and narrowed to int, and a null result counts as 0.
		return (n == null) ? 0 : n.intValue();
	}

	public List<ApplicationEnvironmentEntity> getApplicationEnvironments(final String runtimeName, final String applicationName, final String environment, final String version, SortAndPageInfo spInfo) {
		final String sourceMethod = "getApplicationEnvironments";
		sLogger.entering(sClassName, sourceMethod, new Object[]{runtimeName, applicationName, environment, version, spInfo});

		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		Map<Integer, Object> parameters = buildWhereClause(sb, applicationName, environment, version);
		parameters.put(parameters.size() + 1, runtimeName);
		// Unlike the unsorted variants, this text ends with a space before it goes to
		// buildJPQLSortComplement. The space keeps the runtime condition separate from anything
		// added after it.
		sb.append("AND p.name = ?").append(parameters.size()).append(" ");
		// Parameters are bound after the builder returns the Query, using the same index map that
		// numbered the WHERE text.
		Query q = buildJPQLSortComplement(mEM, sb.toString(), spInfo, ApplicationEnvironmentEntity.SORTABLE_FIELDS);
		for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
			q.setParameter(entry.getKey().intValue(), entry.getValue());
		}
		return (List<ApplicationEnvironmentEntity>)q.getResultList();
	}

	/**
	 * Counts all matching entities with a COUNT query; sorting and paging in spInfo do not affect
	 * the total.
	 */
	public int getNumberOfApplicationEnvironments(final String runtimeName, final String applicationName, final String environment, final String version, SortAndPageInfo spInfo) {
		final String sourceMethod = "getNumberOfApplicationEnvironments";
		sLogger.entering(sClassName, sourceMethod, new Object[]{runtimeName, applicationName, environment, version, spInfo});

		return getNumberOfApplicationEnvironments(runtimeName, applicationName, environment, version);
	}

	/**
	 * Always writes the application and join conditions with the application name at ?1, even when
	 * it is null. It then appends the environment and version conditions only when they are
	 * non-null, numbering them in that order. The returned map's size equals the highest index
	 * used, which callers rely on to place the runtime at size()+1.
	 */
	private Map<Integer, Object> buildWhereClause(StringBuilder sb, final String applicationName, final String environment, final String version) {
		int paramCount = 0;
		Map<Integer, Object> parameters = new HashMap<Integer, Object>();
		sb.append("WHERE a.name = ?1 AND v.application = a ");
		paramCount++;
		parameters.put(paramCount, applicationName);

		if (environment != null) {
			parameters.put(++paramCount, environment);
			sb.append("AND v.environment = ?").append(paramCount).append(" ");
		}
		if (version != null) {
			parameters.put(++paramCount, version);
			sb.append("AND v.version = ?").append(paramCount).append(" ");
		}
		return parameters;
	}

	/**
	 * Unlike getApplicationEnvironments, every condition here is fixed, so a null environment or
	 * version is bound as a value instead of dropping the condition. addApplicationEnvironment
	 * uses this as its duplicate check, and deleteApplicationEnvironment uses it to find the row
	 * to remove.
	 */
	public ApplicationEnvironmentEntity getApplicationEnvironment(final String runtimeName, final String applicationName, final String environment, final String version) {
		final String sourceMethod = "getApplicationEnvironment";
		sLogger.entering(sClassName, sourceMethod, new Object[]{runtimeName, applicationName, environment, version});
		
		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		sb.append("WHERE a.name = ?1 AND v.application = a ");
		sb.append("AND v.environment = ?2 ");
		sb.append("AND v.version = ?3 ");
		sb.append("AND p.name = ?4");
		Query q = mEM.createQuery(sb.toString());
		q.setParameter(1,  applicationName);
		q.setParameter(2,  environment);
		q.setParameter(3,  version);
		q.setParameter(4, runtimeName);
		
		ApplicationEnvironmentEntity applicationEnv = null;
		try {
			// No match yields null through the caught NoResultException. More than one match
			// throws NonUniqueResultException to the caller.
			applicationEnv = (ApplicationEnvironmentEntity)q.getSingleResult();
		} catch (NoResultException e) {
		}
		return applicationEnv;

	}
}
