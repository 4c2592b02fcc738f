/*
 * Looks up beacon trigger entities through named queries, binding the caller's strings as
 * positional parameters. Both public methods go through execute, and the single-trigger lookup
 * keeps only the first row, or returns null when none match.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.entity.BeaconTriggerEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class BeaconTriggerEntityHelper extends Helper {

	private static final Logger sLogger  = Logger.getLogger(BeaconTriggerEntityHelper.class.getName());
	private static final String sClassName = BeaconTriggerEntityHelper.class.getName();

	public BeaconTriggerEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public BeaconTriggerEntity getBeaconTrigger(String runtimeName, String triggerName){
		final String sourceMethod = "getBeaconTrigger";
        sLogger.entering(sClassName, sourceMethod);
        // runtimeName binds to ?1 and triggerName to ?2, following the argument order.
        List<BeaconTriggerEntity> beaconTriggers = execute(mEM, "BeaconTriggers.getBeaconTrigger", runtimeName, triggerName);
        if (beaconTriggers.isEmpty()){
        	return null;
        }else{
        	return beaconTriggers.get(0);
        }
	}
	
	public List<BeaconTriggerEntity> getBeaconTriggers(String runtimeName){
		final String sourceMethod = "getBeaconTriggers";
        sLogger.entering(sClassName, sourceMethod);
        return execute(mEM, "BeaconTriggers.getBeaconTriggers", runtimeName);
	}
	
	private static List<BeaconTriggerEntity> execute(EntityManager em, String namedQuery, String... parameters){
		Query query = em.createNamedQuery(namedQuery);
		int parametersSize = parameters.length;
        // Query positions start at 1 while the array starts at 0: for ("rt", "t1") idx 1 binds
        // parameters[0] and idx 2 binds parameters[1]; with no parameters the loop does not run.
        for (int idx = 1; idx <= parametersSize; ++idx ) {
        	query.setParameter(idx, parameters[idx - 1]);
        }
        return query.getResultList();
	}

}
