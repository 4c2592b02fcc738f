/*
 * Queries application entities that belong to a runtime, where a runtime matches the name of any
 * project in the application's projects collection. It also finds the newest deploy time among an
 * application's environments. Sorted lists and counts go through the inherited
 * buildJPQLSortComplement with ApplicationEntity.SORTABLE_FIELDS, while the plain list and the
 * single lookup call mEM.createQuery directly. All methods only read, and none begins a
 * transaction.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;
import com.ibm.ralsalor.admin.entity.ApplicationEntity;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ApplicationEntityHelper extends Helper {

	private static final Logger sLogger = Logger.getLogger(ApplicationEntityHelper.class.getName());
	private static final String sClassName = ApplicationEntityHelper.class.getName();
	
	public ApplicationEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public List<ApplicationEntity> getApplications(final String pRuntimeName, SortAndPageInfo spInfo) {
		final String sourceMethod = "getApplications";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName, spInfo});

		String select = "SELECT a FROM ApplicationEntity a, IN(a.projects) p WHERE p.name = ?1";
		Query q = buildJPQLSortComplement(mEM, select, spInfo, ApplicationEntity.SORTABLE_FIELDS);
		q.setParameter(1,  pRuntimeName);
		return (List<ApplicationEntity>)q.getResultList();
	}

	public int getApplicationsCount(final String pRuntimeName, SortAndPageInfo spInfo) {
		final String sourceMethod = "getApplicationsCount";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName, spInfo});

		// As in the adapter count, spInfo is replaced by getNoPagingOrSortingInfo() before the
		// query is built, and the result is the size of the loaded list. A null spInfo fails on
		// this line.
		spInfo = spInfo.getNoPagingOrSortingInfo();
		
		String select = "SELECT a FROM ApplicationEntity a, IN(a.projects) p WHERE p.name = ?1";
		Query q = buildJPQLSortComplement(mEM, select, spInfo, ApplicationEntity.SORTABLE_FIELDS);
		q.setParameter(1,  pRuntimeName);
		List<ApplicationEntity> list = (List<ApplicationEntity>)q.getResultList();
		return list.size();
	}

	
	public List<ApplicationEntity> getApplications(final String pRuntimeName) {
		final String sourceMethod = "getApplications";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName});

		String select = "SELECT a FROM ApplicationEntity a, IN(a.projects) p WHERE p.name = ?1";
		Query q = mEM.createQuery(select);
		q.setParameter(1,  pRuntimeName);
		return (List<ApplicationEntity>)q.getResultList();
	}
	
	public ApplicationEntity getApplication(final String pRuntimeName, final String name) {
		final String sourceMethod = "getApplication";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName});

		String select = "SELECT a FROM ApplicationEntity a, IN(a.projects) p WHERE p.name = ?1 and a.name = ?2";
		Query q = mEM.createQuery(select);
		q.setParameter(1,  pRuntimeName);
		q.setParameter(2,  name);
		ApplicationEntity application = null;
		try {
			// getSingleResult throws NoResultException when nothing matches, and that is caught so
			// the method returns null. Two or more matches raise NonUniqueResultException, which
			// is not caught and reaches the caller.
			application = (ApplicationEntity)q.getSingleResult();
		} catch (NoResultException e) {
		}
		return application;
	}
	
	/**
	 * Gives the latest deployTime for the application name in the runtime. The descending sort plus
	 * setMaxResults(1) keeps only the newest row.
	 */
	public Date getApplicationLastModifiedDate(String runtimeName, String applicationName) {
		final String sourceMethod = "getApplicationLastModifiedDate";
		sLogger.entering(sClassName, sourceMethod, new Object[]{runtimeName, applicationName});
	
		// The parameter order is reversed from the rest of the file: ?1 is the application name
		// and ?2 the runtime, as the setParameter calls below bind them.
		StringBuilder sb = new StringBuilder("SELECT v.deployTime FROM ApplicationEnvironmentEntity v, ApplicationEntity a, IN(a.projects) p ");
		sb.append("WHERE a.name = ?1 AND v.application = a AND p.name = ?2 ORDER BY v.deployTime DESC");
		Query q = mEM.createQuery(sb.toString());
		q.setParameter(1,  applicationName);
		q.setParameter(2,  runtimeName);
		q.setMaxResults(1);
		
		// An application with no environments yields an empty list, and then null.
		List<?> list = q.getResultList();
		return list.isEmpty() ? null : (Date)list.get(0);
	}

}
