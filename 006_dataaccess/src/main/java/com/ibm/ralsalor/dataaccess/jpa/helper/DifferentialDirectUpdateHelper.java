/*
 * Stores, lists and deletes the differential direct update records of one application environment.
 * Adding persists a new entity in its own transaction. Deleting first lists the environment's
 * records, then removes each from the environment's collection and from the database in one
 * transaction, merging the environment after each removal. Failures mark the transaction
 * rollback-only, roll it back in finally and rethrow.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEnvironmentEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.DifferentialDirectUpdateEntity;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class DifferentialDirectUpdateHelper extends Helper {

	private static final Logger sLogger = Logger.getLogger(DifferentialDirectUpdateHelper.class.getName());
	private static final String sClassName = DifferentialDirectUpdateHelper.class.getSimpleName();

	public DifferentialDirectUpdateHelper(EntityManager pEM) {
		super(pEM);
	}

	public List<DifferentialDirectUpdateEntity> getAllDifferentialDirectUpdates(ApplicationEnvironmentEntity appEnv) {
		sLogger.entering(sClassName, "getAllDifferentialDirectUpdates", new Object[] { appEnv });
		StringBuilder sb = new StringBuilder("SELECT v FROM DifferentialDirectUpdateEntity v ");
		sb.append("WHERE v.applicationEnvironment = ?1 ");
		// The environment entity itself is bound as ?1, so records match by that entity's
		// identity.
		Query q = mEM.createQuery(sb.toString());
		q.setParameter(1, appEnv);
		List<DifferentialDirectUpdateEntity> dduList = null;
		try {
			dduList = (List<DifferentialDirectUpdateEntity>) q.getResultList();
		} catch (NoResultException e){
		}
		// Null is returned only when a NoResultException was caught; otherwise the list comes
		// back, possibly empty.
		return dduList;
	}

	public DifferentialDirectUpdateEntity addDifferentialDirectUpdate(ApplicationEnvironmentEntity appEnv, String skin, 
			Serializable differentialDirectZip, Serializable listCurrentChecksums, String previousChecksum) throws Exception {
		String m = "addDifferentialDirectUpdate";
		sLogger.entering(sClassName, m);
		DifferentialDirectUpdateEntity dduEntity = null;
		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			// Built inside the try, so a failure in the constructor or in persist also rolls the
			// transaction back.
			dduEntity = new DifferentialDirectUpdateEntity(null, differentialDirectZip, listCurrentChecksums, previousChecksum, skin, appEnv);
			mEM.persist(dduEntity);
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

		return dduEntity;
	}
	
	public void deleteDifferentialDirectUpdate(ApplicationEnvironmentEntity appEnv) throws Exception {
		String m = "deleteDifferentialDirectUpdate";
		sLogger.entering(sClassName, m);
		List<DifferentialDirectUpdateEntity> allDifferentialDirectUpdates = getAllDifferentialDirectUpdates(appEnv);
		// A null list means there is nothing to delete, so no transaction is opened.
		if(allDifferentialDirectUpdates == null) return;
		
		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			for(DifferentialDirectUpdateEntity differentialDirectUpdateEntity : allDifferentialDirectUpdates){
				// Removing the record from the environment's collection as well as from the
				// database keeps the in-memory relation in line with the deleted rows before the
				// merge.
				appEnv.getDifferentialDirectUpdates().remove(differentialDirectUpdateEntity);
				mEM.remove(differentialDirectUpdateEntity);
				mEM.merge(appEnv);
			}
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
	

}
