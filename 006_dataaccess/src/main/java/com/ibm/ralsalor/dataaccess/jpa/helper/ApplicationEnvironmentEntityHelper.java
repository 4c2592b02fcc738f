/*
 * Manages application environment entities, each tied to one application and identified within a
 * project by application name, environment and version. Add and delete look the environment up
 * first. Then, in one transaction, they change the application's environments collection, persist
 * or remove the entity, and merge the application; the transaction is rolled back when marked
 * rollback-only. List and count queries build their WHERE clause through buildWhereClause, which
 * numbers positional parameters as it adds optional filters, and then append the project filter
 * with the next free number. Sorted listings pass that query and a lazily built field mapping to
 * the inherited buildJPQLSortComplement.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEnvironmentEntity;
import com.ralsalor.common.type.AuthenticityCheckRule;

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
	private static final String sClassName = ApplicationEnvironmentEntityHelper.class.getSimpleName();

	/**
	 * Holds the sort field mapping once the first sorted query on this instance has built it, and
	 * is reused afterwards.
	 */
	private HashMap<String, FieldMapping> fieldMappingForFeedback;

	public ApplicationEnvironmentEntityHelper(EntityManager emF) {
		super(emF);
	}

	/**
	 * @param runtimeName
	 *            The project name
	 * @param applicationName
	 *            The application name
	 * @param environment
	 *            the application environment
	 * @param version
	 *            the application version
	 * @param deployTime
	 *            the storage time of the resource
	 * @param authenticityCheckRule
	 *            the authenticity check rule
	 * @param versionLocked
	 *            version locked flag
	 * @param resourceHash
	 *            Hash of the deployed resource
	 * @param resource
	 *            The application environment resource
	 * @throws NotFoundException
	 * @throws Exception
	 */
	public ApplicationEnvironmentEntity addApplicationEnvironment(String runtimeName, String applicationName, String environment,
			String version, Date deployTime, AuthenticityCheckRule authenticityCheckRule, Boolean versionLocked, String resourceHash, Serializable resource)
			throws NotFoundException, ConflictException, Exception {
		String methodName = "addEnvironment";
		sLogger.entering(sClassName, methodName);

		// The application is resolved through ApplicationEntityHelper on the same EntityManager,
		// so an application missing from that project stops the add before any transaction begins.
		ApplicationEntity application = new ApplicationEntityHelper(mEM).getApplication(runtimeName, applicationName);
		if (application == null) {
			throw new NotFoundException(Messages.Keys.applicationNotFoundInProject, new Object[] { runtimeName, applicationName });
		}
		// The duplicate check uses the full key of project, application, environment and version,
		// so the same environment with a different version is accepted.
		ApplicationEnvironmentEntity applicationEnv = getApplicationEnvironment(runtimeName, applicationName, environment, version);
		if (applicationEnv != null) {
			throw new ConflictException(Messages.Keys.duplicateApplicationEnvironmentInApplication, new Object[] { applicationName, environment, version });
		}
		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			// The new entity is given its application directly and is also added to the
			// application's collection below, so both sides of the link hold it before persist and
			// merge.
			applicationEnv = new ApplicationEnvironmentEntity(null, application, environment, version, deployTime, authenticityCheckRule, versionLocked,
					resourceHash, resource, new byte[] {});

			// An application with no environments yet may have a null collection, which is
			// replaced by a new list attached to the application.
			Collection<ApplicationEnvironmentEntity> coll = application.getApplicationEnvironments();
			if (coll == null) {
				coll = new ArrayList<ApplicationEnvironmentEntity>();
				application.setApplicationEnvironments(coll);
			}
			coll.add(applicationEnv);

			mEM.persist(applicationEnv);
			mEM.merge(application);
		} catch (Exception e) {
			t.setRollbackOnly();
			throw e;
		} finally {
			// This runs on both paths. After an exception the transaction is already marked
			// rollback-only, so it is rolled back and the partial changes are not saved.
			if (t.getRollbackOnly()) {
				t.rollback();
			} else {
				t.commit();
			}
		}

		return applicationEnv;
	}

	public void deleteApplicationEnvironment(String runtimeName, String applicationName, String environment, String version) throws NotFoundException, Exception {
		String methodName = "addApplication";
		sLogger.entering(sClassName, methodName);

		// The lookup uses the full key and is already scoped to the project, so no separate
		// project or application check is needed before deletion.
		ApplicationEnvironmentEntity applicationEnv = getApplicationEnvironment(runtimeName, applicationName, environment, version);
		if (applicationEnv == null) {
			throw new NotFoundException(Messages.Keys.applicationEnvironmentNotFoundInApplication, new Object[] { applicationName, environment, version });
		}

		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			ApplicationEntity application = applicationEnv.getApplication();
			// The environment is dropped from its application's collection before removal, so the
			// in-memory application no longer lists it when merged.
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

	@SuppressWarnings("unchecked")
	public List<ApplicationEnvironmentEntity> getAllApplicationEnvironments(String runtimeName) {
		sLogger.entering(sClassName, "getApplicationEnvironments", new Object[] { runtimeName });

		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		sb.append("WHERE v.application = a AND p.name = ?1");

		Query q = mEM.createQuery(sb.toString());
		q.setParameter(1, runtimeName);

		return q.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<ApplicationEnvironmentEntity> getApplicationEnvironments(String runtimeName, String applicationName, String environment, String version) {
		sLogger.entering(sClassName, "getApplicationEnvironments", new Object[] { runtimeName, applicationName, environment, version });

		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		// buildWhereClause returns its parameters keyed 1 to n, so size()+1 is the next free
		// position; with an environment but no version the map holds keys 1 and 2, and the project
		// name goes to 3, giving AND p.name = ?3.
		Map<Integer, Object> parameters = buildWhereClause(sb, applicationName, environment, version);
		parameters.put(parameters.size() + 1, runtimeName);
		sb.append("AND p.name = ?").append(parameters.size());

		Query q = mEM.createQuery(sb.toString());
		for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
			q.setParameter(entry.getKey(), entry.getValue());
		}

		return q.getResultList();
	}

	public int getNumberOfApplicationEnvironments(String runtimeName, String applicationName, String environment, String version) {
		sLogger.entering(sClassName, "getNumberOfApplicationEnvironments", new Object[] { runtimeName, applicationName, environment, version });

		StringBuilder sb = new StringBuilder("SELECT COUNT(v) FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		Map<Integer, Object> parameters = buildWhereClause(sb, applicationName, environment, version);
		parameters.put(parameters.size() + 1, runtimeName);
		sb.append("AND p.name = ?").append(parameters.size());

		Query q = mEM.createQuery(sb.toString());
		for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
			q.setParameter(entry.getKey(), entry.getValue());
		}
		// A JPQL COUNT result arrives as a Long, so it is cast to Number and narrowed with
		// intValue.
		Number n = (Number) q.getSingleResult();

		return (n == null) ? 0 : n.intValue();
	}

	@SuppressWarnings("unchecked")
	public List<ApplicationEnvironmentEntity> getApplicationEnvironments(SortAndPageInfo spInfo, String runtimeName, String applicationName, String environment,
			String version) {
		sLogger.entering(sClassName, "getApplicationEnvironments", new Object[] { spInfo, runtimeName, applicationName, environment, version });

		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		Map<Integer, Object> parameters = buildWhereClause(sb, applicationName, environment, version);
		parameters.put(parameters.size() + 1, runtimeName);
		// The trailing space keeps the last parameter number apart from any text added to the
		// query after it.
		sb.append("AND p.name = ?").append(parameters.size()).append(" ");

		Query q = buildJPQLSortComplement(mEM, sb.toString(), spInfo, getFieldMapping());

		// Parameters are bound on the Query returned by buildJPQLSortComplement, using the same
		// positions that were written into the query text.
		for (Map.Entry<Integer, Object> entry : parameters.entrySet()) {
			q.setParameter(entry.getKey(), entry.getValue());
		}

		return q.getResultList();
	}

	public int getNumberOfApplicationEnvironments(SortAndPageInfo spInfo, String runtimeName, String applicationName, String environment, String version) {
		sLogger.entering(sClassName, "getNumberOfApplicationEnvironments", new Object[] { spInfo, runtimeName, applicationName, environment, version });
		// Counts all matching entities with a COUNT query; sorting and paging do not affect the total.
		return getNumberOfApplicationEnvironments(runtimeName, applicationName, environment, version);
	}

	/**
	 * Appends the WHERE clause to the query; environment and version are only
	 * filtered on when not null.
	 * 
	 * @return the positional query parameters, keyed by position
	 */
	private Map<Integer, Object> buildWhereClause(StringBuilder sb, String applicationName, String environment, String version) {
		// Positions start at 1 and only grow, so each optional filter takes the next number and
		// the map keys always match the ?n markers in the text; with environment null and version
		// set, the application is at 1 and the version at 2.
		int paramCount = 0;
		Map<Integer, Object> parameters = new HashMap<Integer, Object>();

		// The application filter and the v.application join are always present, so every caller's
		// query is limited to one application name, and the trailing space lets an AND follow.
		sb.append("WHERE a.name = ?1 AND v.application = a ");
		paramCount++;
		parameters.put(paramCount, applicationName);

		if (environment != null) {
			paramCount++;
			parameters.put(paramCount, environment);
			sb.append("AND v.environment = ?").append(paramCount).append(" ");
		}
		if (version != null) {
			paramCount++;
			parameters.put(paramCount, version);
			sb.append("AND v.version = ?").append(paramCount).append(" ");
		}
		return parameters;
	}

	/**
	 * Exact lookup that always binds all four values, unlike the filtered queries; null is
	 * returned when nothing matches, while more than one match raises NonUniqueResultException.
	 */
	public ApplicationEnvironmentEntity getApplicationEnvironment(String runtimeName, String applicationName, String environment, String version) {
		sLogger.entering(sClassName, "getApplicationEnvironment", new Object[] { runtimeName, applicationName, environment, version });

		StringBuilder sb = new StringBuilder("SELECT v FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		sb.append("WHERE a.name = ?1 AND v.application = a ");
		sb.append("AND v.environment = ?2 ");
		sb.append("AND v.version = ?3 ");
		sb.append("AND p.name = ?4");

		Query q = mEM.createQuery(sb.toString());
		q.setParameter(1, applicationName);
		q.setParameter(2, environment);
		q.setParameter(3, version);
		q.setParameter(4, runtimeName);

		ApplicationEnvironmentEntity applicationEnv = null;
		try {
			applicationEnv = (ApplicationEnvironmentEntity) q.getSingleResult();
		} catch (NoResultException nre) {
		}

		return applicationEnv;
	}

	/**
	 * Maps the sort keys environment and version to paths on the alias v; the map is built on the
	 * first call and kept in the field.
	 */
	private HashMap<String, FieldMapping> getFieldMapping() {
		HashMap<String, FieldMapping> fieldMapping = fieldMappingForFeedback;
		if (fieldMapping == null) {
			fieldMapping = new HashMap<String, FieldMapping>();
			fieldMapping.put("environment", new FieldMapping("v.environment"));
			fieldMapping.put("version", new FieldMapping("v.version"));
			fieldMappingForFeedback = fieldMapping;
		}
		return fieldMapping;
	}
}
