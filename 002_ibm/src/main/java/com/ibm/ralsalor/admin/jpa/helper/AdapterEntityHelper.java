/*
 * Reads adapter entities through the inherited EntityManager mEM: by name alone, by name within a
 * runtime, or as lists filtered by runtime. A runtime is matched through the adapter's projects
 * collection, so an adapter is selected when any of its projects has the given name. The variants
 * that take SortAndPageInfo build their query with the inherited buildJPQLSortComplement and
 * AdapterEntity.SORTABLE_FIELDS, then bind the runtime name as ?1. Every method only reads, and
 * none begins a transaction.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;
import com.ibm.ralsalor.admin.entity.AdapterEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class AdapterEntityHelper extends Helper {

	private static final Logger sLogger = Logger.getLogger(AdapterEntityHelper.class.getName());
	private static final String sClassName = AdapterEntityHelper.class.getName();
	
	public AdapterEntityHelper(EntityManager pEM) {
		super(pEM);
	}
	
	
	public AdapterEntity getAdapter(final String name) {
		final String sourceMethod = "getAdapter";
		sLogger.entering(sClassName, sourceMethod, new Object[]{name});

		String select = "SELECT a FROM AdapterEntity a WHERE a.name = ?1";
		Query q = mEM.createQuery(select);
		q.setParameter(1,  name);
		// When several adapters share the name, the first row of the unordered result is returned.
		// An empty result gives null.
		List<AdapterEntity> list = q.getResultList();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	public AdapterEntity getAdapter(final String pRuntimeName, final String pName) {
		final String sourceMethod = "getAdapter";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName, pName});

		// ?1 is the runtime, compared with a project name, and ?2 is the adapter name. Both must
		// hold on the same joined row.
		String select = "SELECT a FROM AdapterEntity a, IN(a.projects) p WHERE p.name = ?1 AND a.name = ?2";
		Query q = mEM.createQuery(select);
		q.setParameter(1,  pRuntimeName);
		q.setParameter(2,  pName);
		List<AdapterEntity> list = q.getResultList();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	public List<AdapterEntity> getAdapters() {
		final String sourceMethod = "getAdapters";
		sLogger.entering(sClassName, sourceMethod);
		
		// Uses the named query AdapterEntity.findAll, with no runtime filter and no sorting or
		// paging.
		Query q = mEM.createNamedQuery("AdapterEntity.findAll");
		return (List<AdapterEntity>)q.getResultList();
	}

	public List<AdapterEntity> getAdapters(final String pRuntimeName) {
		final String sourceMethod = "getAdapters";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName});

		String select = "SELECT a FROM AdapterEntity a, IN(a.projects) p WHERE p.name = ?1";
		Query q = mEM.createQuery(select);
		q.setParameter(1,  pRuntimeName);
		return (List<AdapterEntity>)q.getResultList();
	}
	
	public List<AdapterEntity> getAdapters(final String pRuntimeName, SortAndPageInfo spInfo) {
		final String sourceMethod = "getAdapters";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName, spInfo});

		String select = "SELECT a FROM AdapterEntity a, IN(a.projects) p WHERE p.name = ?1";
		Query q = buildJPQLSortComplement(mEM, select, spInfo, AdapterEntity.SORTABLE_FIELDS);
		q.setParameter(1,  pRuntimeName);
		return (List<AdapterEntity>)q.getResultList();
	}

	public int getAdaptersCount(final String pRuntimeName, SortAndPageInfo spInfo) {
		final String sourceMethod = "getAdaptersCount";
		sLogger.entering(sClassName, sourceMethod, new Object[]{pRuntimeName, spInfo});

		// The count query is built from the info returned by getNoPagingOrSortingInfo() rather
		// than from the caller's spInfo. A null spInfo throws NullPointerException here.
		spInfo = spInfo.getNoPagingOrSortingInfo();
		
		String select = "SELECT a FROM AdapterEntity a, IN(a.projects) p WHERE p.name = ?1";
		Query q = buildJPQLSortComplement(mEM, select, spInfo, AdapterEntity.SORTABLE_FIELDS);
		q.setParameter(1,  pRuntimeName);
		List<AdapterEntity> list = (List<AdapterEntity>)q.getResultList();
		// The count is the size of the fully loaded result list, so every matching adapter is
		// fetched to produce it.
		return list.size();
	}
}
