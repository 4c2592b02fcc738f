/*
 * Adds and removes differential direct update entities for an application environment, each inside
 * its own resource-local transaction on the shared EntityManager. Both methods keep the
 * environment's in-memory collection in step with the database. The add appends the new entity to
 * appEnv before persisting it. The delete swaps in an empty list, removes each old entity, then
 * merges the environment.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity;
import com.ibm.ralsalor.admin.entity.DifferentialDirectUpdateEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Helper class for DifferentialDirectUpdateEntity.
 * 
 */
public class DifferentialDirectUpdateHelper extends Helper {

	private static final Logger sLogger = Logger.getLogger(DifferentialDirectUpdateHelper.class.getName());
    private static final String sClassName = DifferentialDirectUpdateHelper.class.getName();
	
	public DifferentialDirectUpdateHelper(EntityManager pEM) {
		super(pEM);
	}

	public DifferentialDirectUpdateEntity addDifferentialDirectUpdate(ApplicationEnvironmentEntity appEnv,
			String skin, Serializable differentialDirectZip,
			Serializable listCurrentChecksums, String previousChecksum) throws Exception {
		final String sourceMethod = "addDifferentialDirectUpdate";
        sLogger.entering(sClassName, sourceMethod);
        
		DifferentialDirectUpdateEntity dduEntity = null;		
		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			dduEntity = new DifferentialDirectUpdateEntity(null, differentialDirectZip, 
					listCurrentChecksums, previousChecksum, skin, appEnv);
			// Appending to the environment's collection keeps the in-memory relationship current
			// without reloading appEnv.
			appEnv.getDifferentialDirectUpdates().add(dduEntity);
			mEM.persist(dduEntity);
		}
		catch (Exception e){
			// Rolled back before rethrowing, so the failed insert is not written.
			t.rollback();
			throw(e);
		}
		finally {
			// After a rollback the transaction is no longer active, so commit runs only on the
			// success path.
			if (t.isActive()) {
				t.commit();
			}
		}
		return dduEntity;
	}

	public void deleteDifferentialDirectUpdate(ApplicationEnvironmentEntity appEnv) throws Exception {
		final String sourceMethod = "deleteDifferentialDirectUpdate";
        sLogger.entering(sClassName, sourceMethod);
		
        // The old collection reference is kept so the loop below can still iterate the old
        // entities after appEnv is given a new empty list.
        Collection<DifferentialDirectUpdateEntity> allDifferentialDirectUpdates = appEnv.getDifferentialDirectUpdates();
        // With nothing to delete, no transaction is begun at all.
        if (allDifferentialDirectUpdates.isEmpty()){
        	return;
        }
        
		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			appEnv.setDifferentialDirectUpdates(new ArrayList<DifferentialDirectUpdateEntity>()); 
			for (DifferentialDirectUpdateEntity differentialDirectUpdateEntity : allDifferentialDirectUpdates) {
				mEM.remove(differentialDirectUpdateEntity);
			}
			// merge this down...the DUs list in appEnv is now empty
			mEM.merge(appEnv);
		}
		catch (Exception e){
			// Rolled back before rethrowing, so a partial removal is not written.
			t.rollback();
			throw(e);
		}
		finally {
			if (t.isActive()) {
				t.commit();
			}
		}
	}	
}
