package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.entity.BeaconEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class BeaconEntityHelper extends Helper {
	private static final Logger sLogger = Logger.getLogger(BeaconEntityHelper.class.getName());
	private static final String sClassName = BeaconEntityHelper.class.getName();

	/**
	 * The class constructor.
	 *
	 * @param pEM an EntityManager instance
	 */
	public BeaconEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	/**
	 * Return the Beacon matching the provided parameters.
	 *
	 * @param uuid the UUID of the iBeacon device
	 * @param major the major of the iBeacon device
	 * @param minor the minor of the iBeacon device
	 *
	 * @return the Beacon that matches the provided parameters, or null if no such Beacon is found.
	 * @see #getBeacons(String, int, int)
	 */
	public BeaconEntity getBeacon(String uuid, int major, int minor) {
		final String sourceMethod = "getBeacon";
		sLogger.entering(sClassName, sourceMethod);

		List<BeaconEntity> beacons = getBeacons(uuid, major, minor);
		if (beacons.isEmpty()) {
			return null;
		}

		// When major or minor is -1, several beacons can match, and only the first returned is
		// used.
		return beacons.get(0);
	}

	/**
	 * Return a list of Beacons matching the provided parameters.<br/>
	 * If no optional arguments are provided, the method will return all Beacons in the application.<br/>
	 * If uuid is provided, the method will return all the beacons with the specified UUID.<br/>
	 * If uuid and major are provided, the method will return all beacons with the specified UUID & major.<br/>
	 * If uuid and minor are provided, the method will return all beacons with the specified UUID & minor.<br/>
	 * If all 3 parameters are provided, the method will return the beacon that matches the exact set of parameters.
	 * 
	 * @param uuid
	 *            the UUID of the iBeacon device
	 * @param major
	 *            the major of the iBeacon device (optional parameter)
	 * @param minor
	 *            the minor of the iBeacon device (optional parameter)
	 * 
	 * @return a (possibly empty) list of Beacons matching the provided parameters
	 *
	 */
	public List<BeaconEntity> getBeacons(String uuid, int major, int minor) {
		final String sourceMethod = "getBeacons";
		sLogger.entering(sClassName, sourceMethod);
		
		// The query name and the parameter array come from the same inputs, so their rules must
		// change together. The array order sets parameter indexes 1..n. Example: uuid "U", major
		// 3, minor -1 selects Beacons.getBeaconsByUuidMajor with ["U", 3].
		Query query = buildQuery(mEM, getNamedQueryName(uuid, major, minor), new BeaconQueryParams(uuid, major, minor).build());
		return query.getResultList();
	}

	/**
	 * -1 marks major or minor as absent. A null uuid selects every beacon whatever major and minor
	 * hold.
	 */
	private static String getNamedQueryName(String uuid, int major, int minor) {
		if (uuid == null) {
			return "Beacons.getAllBeacons";
		}

		if (major > -1 && minor > -1) {
			return "Beacons.getBeacon";
		}

		if (major > -1 && minor == -1) {
			return "Beacons.getBeaconsByUuidMajor";
		}

		if (minor > -1 && major == -1) {
			return "Beacons.getBeaconsByUuidMinor";
		}

		return "Beacons.getBeaconsByUuid";
	}

	/**
	 * JPQL positional parameters are 1-based, so array element idx-1 is bound to ?idx.
	 */
	private static Query buildQuery(EntityManager em, String namedQueryName, Object[] parameters) {
		Query query = em.createNamedQuery(namedQueryName);

		int parametersSize = parameters.length;
		for (int idx = 1; idx <= parametersSize; idx++) {
			query.setParameter(idx, parameters[idx - 1]);
		}
		return query;
	}

	/**
	 * Helper class to facilitate index-based parameterization of the different beacon queries.
	 * <b>Note</b>: The order of inserts determines the parameter indexes.
	 *
	 */
	private static class BeaconQueryParams {
		private List<Object> parameters = new ArrayList<Object>();

		/**
		 * Without a uuid no parameter is added at all, which matches the parameterless
		 * getAllBeacons query. Major and minor are only kept alongside a uuid.
		 */
		private BeaconQueryParams(String uuid, int major, int minor) {
			if (uuid != null) {
				parameters.add(uuid);

				if (major != -1) {
					parameters.add(major);
				}

				if (minor != -1) {
					parameters.add(minor);
				}
			}
		}

		private Object[] build() {
			return parameters.toArray( new Object[parameters.size()] );
		}
	}
}
