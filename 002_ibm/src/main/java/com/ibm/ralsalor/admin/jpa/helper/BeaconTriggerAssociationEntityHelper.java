package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.entity.BeaconTriggerAssociationEntity;
import com.ralsalor.common.type.BeaconTriggerAssociationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class BeaconTriggerAssociationEntityHelper extends Helper {
	private static final Logger sLogger = Logger.getLogger(BeaconTriggerAssociationEntityHelper.class.getName());
	private static final String sClassName = BeaconTriggerAssociationEntityHelper.class.getName();

	/**
	 * The class constructor.
	 *
	 * @param pEM an EntityManager instance
	 */
	public BeaconTriggerAssociationEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	/**
	 * All five positions are always bound, so null or -1 here are passed as real values rather
	 * than meaning "absent". Returns the first match, or null when there is none.
	 */
	public BeaconTriggerAssociationEntity getBeaconTriggerAssociation(DataStoreManager.PrimaryKey applicationKey, String triggerName, String uuid, int major, int minor) {
		final String sourceMethod = "getBeaconTriggerAssociation";
		sLogger.entering(sClassName, sourceMethod);

		Query q = mEM.createNamedQuery("BeaconTriggerAssociations.getAssociation");
		// applicationKey must not be null. Its JPA key is ?1.
		q.setParameter(1, applicationKey.getJPAPrimaryKey());
		q.setParameter(2, triggerName);
		q.setParameter(3, uuid);
		q.setParameter(4, major);
		q.setParameter(5, minor);

		List<BeaconTriggerAssociationEntity> associations = q.getResultList();
		if (associations.isEmpty()) {
			return null;
		}

		return associations.get(0);
	}

	/**
	 * Return a list of Beacon Trigger Associations matching the provided parameters.<br/>
	 * If no optional arguments other than the application key are provided, the method will return all associations in the application.<br/>
	 * If trigger name is provided as well, the method will return all the associations with the specified Trigger name.<br/>
	 * If trigger name & UUID are provided, the method will return all associations with the specified Trigger name & UUID.<br/>
	 * If trigger name, UUID & major are provided, the method will return all associations with the specified Trigger name, UUID & major.<br/>
	 * If trigger name, UUID & minor are provided, the method will return all associations with the specified Trigger name, UUID & minor.<br/>
	 * If all 5 parameters are provided, the method will return the association that matches the exact set of parameters.
	 *
	 * @param applicationKey the primary key of the application to which the associations belong to
	 * @param triggerName the name of the Trigger to which the iBeacon is associated with
	 * @param uuid the UUID of the iBeacon
	 * @param major the major of the iBeacon (optional parameter)
	 * @param minor the minor of the iBeacon (optional parameter)
	 *
	 * @return a (possibly empty) list of (BeaconTriggerAssociationModel) Beacon Trigger Associations matching the provided parameters
	 *
	 */
	public List<BeaconTriggerAssociationModel> getBeaconTriggerAssociationModels(DataStoreManager.PrimaryKey applicationKey, String triggerName, String uuid, int major, int minor) {
		final String sourceMethod = "getBeaconTriggerAssociationModels";
		sLogger.entering(sClassName, sourceMethod);

		// The application id is ?1 in every query variant and is added even when null.
		Long applicationId = applicationKey.getJPAPrimaryKey();
		// The query name and the parameter array must agree in count and order. Example: trigger
		// "T" with uuid null gives getAssociationModelsByTrigger with [id, "T"]. Trigger null,
		// uuid "U", major -1, minor 2 gives getAssociationModelsByUuidMinor with [id, "U", 2], so
		// minor is ?3.
		Query query = buildQuery(mEM, getNamedQueryName(applicationId, triggerName, uuid, major, minor), new BeaconTriggerAssociationQueryParams(applicationId, triggerName, uuid, major, minor).build());

		List<BeaconTriggerAssociationModel> models = new ArrayList<BeaconTriggerAssociationModel>();
		for (Object[] row : (List<Object[]>) query.getResultList()) {
			models.add(new BeaconTriggerAssociationModel((String) row[0], (String) row[1], (Integer) row[2], (Integer) row[3]));
		}
		return models;
	}

	/**
	 * applicationId does not affect the choice. A non-null trigger name picks the ByTrigger
	 * family. Within each family, a null uuid ignores major and minor, and -1 marks either as
	 * absent.
	 */
	private static String getNamedQueryName(Long applicationId, String triggerName, String uuid, int major, int minor) {
		if (triggerName != null) {
			if (uuid == null) {
				return "BeaconTriggerAssociations.getAssociationModelsByTrigger";
			}
			if ((major > -1) && (minor > -1)) {
				return "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajorMinor";
			}
			if ((major > -1) && (minor == -1)) {
				return "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajor";
			}
			if ((minor > -1) && (major == -1)) {
				return "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMinor";
			}
			return "BeaconTriggerAssociations.getAssociationModelsByTriggerUuid";
		}
		if (uuid == null) {
			return "BeaconTriggerAssociations.getAssociationModels";
		}
		if ((major > -1) && (minor > -1)) {
			return "BeaconTriggerAssociations.getAssociationModelsByUuidMajorMinor";
		}
		if ((major > -1) && (minor == -1)) {
			return "BeaconTriggerAssociations.getAssociationModelsByUuidMajor";
		}
		if ((minor > -1) && (major == -1)) {
			return "BeaconTriggerAssociations.getAssociationModelsByUuidMinor";
		}
		return "BeaconTriggerAssociations.getAssociationModelsByUuid";
	}

	private static Query buildQuery(EntityManager em, String namedQueryName, Object[] parameters) {

		// Build the query
		Query query = em.createNamedQuery(namedQueryName);

		// Parameterize the query
		int parametersSize = parameters.length;
		// Positional parameters start at 1, hence the idx-1 offset into the array.
		for (int idx = 1; idx <= parametersSize; idx++) {
			query.setParameter(idx, parameters[idx-1]);
		}

		return query;
	}

	/**
	 * Helper class to facilitate index-based parameterization of the different beacon trigger association queries.
	 * <b>Note</b>: The order of inserts determines the parameter indexes.
	 *
	 */
	private static class BeaconTriggerAssociationQueryParams {
		private List<Object> parameters = new ArrayList<Object>();

		/**
		 * Insert order is application id, trigger name, uuid, major, minor. Skipping an absent
		 * value shifts every later index down by one. Major and minor are only added when a uuid
		 * is present.
		 */
		private BeaconTriggerAssociationQueryParams(Long applicationId, String triggerName, String uuid, int major, int minor) {
			parameters.add(applicationId);
			if (triggerName != null) {
				parameters.add(triggerName);
			}
			if (uuid != null) {
				parameters.add(uuid);

				if (major > -1) {
					parameters.add(major);
				}

				if (minor > -1) {
					parameters.add(minor);
				}
			}
		}
		private Object[] build() {
			return parameters.toArray( new Object[parameters.size()] );
		}
	}
}
