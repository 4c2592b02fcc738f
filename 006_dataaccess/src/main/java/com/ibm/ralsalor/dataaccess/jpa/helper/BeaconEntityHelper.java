/*
 * Looks up beacon entities through named queries chosen by which of uuid, major and minor are
 * given. getBeacons takes the query name from getNamedQueryName, collects the matching values with
 * BeaconQueryParams and binds them by position in buildQuery. getBeacon keeps only the first
 * result. A null uuid selects every beacon, and -1 for major or minor means that value is not
 * given.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.dataaccess.jpa.entity.BeaconEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class BeaconEntityHelper {
	
	/**
	 * Private so the class holds only static methods and is never instantiated.
	 */
	private BeaconEntityHelper() {}
	
	private static final Logger sLogger = Logger.getLogger(BeaconEntityHelper.class.getName());
	private static final String sClassName = BeaconEntityHelper.class.getSimpleName();

	public static BeaconEntity getBeacon(EntityManager em, String uuid, int major, int minor) {
		final String m = "getBeacon";
		sLogger.entering(sClassName, m);
		List<BeaconEntity> beacons = getBeacons(em, uuid, major, minor);
		if (beacons != null && !beacons.isEmpty()) {
			// Returns the first match, or null when the query yields none; with several matches
			// the order comes from the named query.
			return beacons.get(0);
		}
		return null;
	}

	public static List<BeaconEntity> getBeacons(EntityManager em, String uuid, int major, int minor) {
		final String m = "getBeacons";
		sLogger.entering(sClassName, m);
		
		// The query name and the parameter list come from the same arguments, so their order must
		// agree: uuid, then major, then minor, each only when given.
		Query query = buildQuery(em, getNamedQueryName(uuid, major, minor), new BeaconQueryParams(uuid, major, minor).build());
		return query.getResultList();
	}
	
	private static String getNamedQueryName(String uuid, int major, int minor) {
		String namedQueryName;
		if (uuid == null) {
			namedQueryName = "Beacons.getAllBeacons";
		} else /* uuid != null */ {
			// For example uuid "u", major 3 and minor -1 select Beacons.getBeaconsByUuidMajor with
			// parameters u and 3.
			if (major > -1 && minor > -1) { // major & minor provided
				namedQueryName = "Beacons.getBeacon";
			} else if (major > -1 && minor == -1) { // only major provided
				namedQueryName = "Beacons.getBeaconsByUuidMajor";
			} else if (minor > -1 && major == -1) { // only minor provided
				namedQueryName = "Beacons.getBeaconsByUuidMinor";
			} else {
				namedQueryName = "Beacons.getBeaconsByUuid";
			}
		}
		return namedQueryName;
	}

	private static class BeaconQueryParams {
	    private List<Object> parameters = new ArrayList<Object>();

	    private BeaconQueryParams(String uuid, int major, int minor) {
	        if (uuid != null) {
	            parameters.add(uuid);
	            if (major != -1) {
	                parameters.add(Integer.valueOf(major));
	            }
	            if (minor != -1) {
	                parameters.add(Integer.valueOf(minor));
	            }
	        }
	    }
	    
	    private Object[] build() {
	        return parameters.toArray(new Object[parameters.size()]);
	    }
	}

	private static Query buildQuery(EntityManager em, String namedQueryName, Object[] parameters) {
		Query query = em.createNamedQuery(namedQueryName);
		int parametersSize = parameters.length;
	    // JPA positional parameters start at 1, so array element idx-1 is bound to ?idx.
	    for (int idx = 1; idx <= parametersSize; idx++) {
	        query.setParameter(idx, parameters[idx-1]);
	    }
	    return query;
	}
}
