/*
 * Reads the beacon triggers of a runtime through named queries: either one trigger by runtime and
 * trigger name, or all triggers of the runtime. Both paths bind their values through the shared
 * execute method.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.dataaccess.jpa.entity.BeaconTriggerEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class BeaconTriggerEntityHelper {
	private static final Logger sLogger = Logger.getLogger(BeaconTriggerEntityHelper.class.getName());
	private static final String sClassName = BeaconTriggerEntityHelper.class.getSimpleName();
	
	public static BeaconTriggerEntity getTrigger(EntityManager em, String runtimeName, String triggerName) {
		final String m = "getTrigger";
		sLogger.entering(sClassName, m);
		// Runtime name binds to ?1 and trigger name to ?2; the first result is returned, or null
		// when none match.
		List<BeaconTriggerEntity> beaconTrigger = execute(em, "BeaconTriggers.getBeaconTrigger", runtimeName, triggerName);
		if (beaconTrigger != null && !beaconTrigger.isEmpty()) {
			return beaconTrigger.get(0);
		}
		return null;
	}
	
	public static List<BeaconTriggerEntity> getTriggers(EntityManager em, String runtimeName) {
		final String m = "getTriggers";
		sLogger.entering(sClassName, m);		
		return execute(em, "BeaconTriggers.getBeaconTriggers", runtimeName);
	}
	
    private static List<BeaconTriggerEntity> execute(EntityManager em, String namedQuery, String... parameters) {
		Query query = em.createNamedQuery(namedQuery);
		int parametersSize = parameters.length;
	    // Each vararg is bound in order from position 1, so the argument order must match the
	    // named query.
	    for (int idx = 1; idx <= parametersSize; idx++) {
	        query.setParameter(idx, parameters[idx-1]);
	    }
	    return query.getResultList();
	}

}
