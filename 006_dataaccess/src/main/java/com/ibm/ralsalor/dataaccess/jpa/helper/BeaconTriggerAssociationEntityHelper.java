/*
 * Finds beacon-to-trigger associations for an application, either as one entity by its full key or
 * as a list of association models chosen by which filters are given. getAssociationModels names a
 * query with getNamedQueryName, gathers the matching values with
 * BeaconTriggerAssociationQueryParams and binds them by position in buildQuery. Application id is
 * always the first parameter. Trigger name and uuid are optional and null when absent, while -1
 * marks major or minor as absent.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.dataaccess.jpa.entity.BeaconTriggerAssociationEntity;
import com.ralsalor.common.type.BeaconTriggerAssociationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class BeaconTriggerAssociationEntityHelper {
	private static final Logger sLogger = Logger.getLogger(BeaconTriggerAssociationEntityHelper.class.getName());
	private static final String sClassName = BeaconTriggerAssociationEntityHelper.class.getSimpleName();

	/**
	 * All five values are bound as given, so here -1 for major or minor is passed as a value and
	 * not treated as absent; the first match or null is returned.
	 */
	public static BeaconTriggerAssociationEntity getAssociation(EntityManager em, Long applicationId, String triggerName, String uuid, int major, int minor) {
		final String m = "getAssociation";
		sLogger.entering(sClassName, m);
		Query q = em.createNamedQuery("BeaconTriggerAssociations.getAssociation");
		q.setParameter(1, applicationId);
		q.setParameter(2, triggerName);
		q.setParameter(3, uuid);
		q.setParameter(4, Integer.valueOf(major));
		q.setParameter(5, Integer.valueOf(minor));
		List<BeaconTriggerAssociationEntity> association = q.getResultList();
		if (association != null && !association.isEmpty()) {
			return association.get(0);
		}
		return null;
	}

	public static List<BeaconTriggerAssociationModel> getAssociationModels(EntityManager em, Long applicationId, String triggerName, String uuid, int major, int minor) {
		final String m = "getAssociationModels";
		sLogger.entering(sClassName, m);

		// The name and the parameters must agree in order: application id, trigger name, uuid,
		// major, minor, with any absent value skipped.
		Query query = buildQuery(em, getNamedQueryName(applicationId, triggerName, uuid, major, minor), new BeaconTriggerAssociationQueryParams(applicationId, triggerName, uuid, major, minor).build());
		return query.getResultList();
	}

	private static String getNamedQueryName(Long applicationId, String triggerName, String uuid, int major, int minor) {
		String namedQueryName;
		if (triggerName == null && uuid == null) {
			namedQueryName = "BeaconTriggerAssociations.getAssociationModels";
		} else /* trigger != null || uuid != null */ {
			if (uuid == null) { // trigger != null && uuid == null
				namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByTrigger";
			} else /* uuid != null; replaced below when trigger == null */ {
				if (major > -1 && minor > -1) { // major & minor provided
					namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajorMinor";
				} else if (major > -1 && minor == -1) { // only major provided
					namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajor";
				} else if (minor > -1 && major == -1) { // only minor provided
					namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMinor";
				} else {
					namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuid";
				}
			}
		} 
		// Example: trigger null, uuid "u", major -1 and minor 7 give
		// getAssociationModelsByUuidMinor with parameters applicationId, u and 7.
		if (triggerName == null && uuid != null) { // trigger == null && uuid != null
			if (major > -1 && minor > -1) { // major & minor provided
				namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByUuidMajorMinor";
			} else if (major > -1 && minor == -1) { // only major provided
				namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByUuidMajor";
			} else if (minor > -1 && major == -1) { // only minor provided
				namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByUuidMinor";
			} else {
				namedQueryName = "BeaconTriggerAssociations.getAssociationModelsByUuid";
			}
		}
		return namedQueryName;
	}

	private static class BeaconTriggerAssociationQueryParams {

		private List<Object> parameters = new ArrayList<Object>();
		
		private BeaconTriggerAssociationQueryParams(Long applicationId, String trigger, String uuid, int major, int minor) {
			// Application id is added even when null, so it always takes position 1.
			parameters.add(applicationId);

			if (trigger != null) {
				parameters.add(trigger);
			}
			// Major and minor are added only when uuid is present, matching the queries that name
			// them.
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
		// Element idx-1 binds to positional parameter ?idx, since JPA numbers parameters from 1.
		for (int idx = 1; idx <= parametersSize; idx++) {
			query.setParameter(idx, parameters[idx - 1]);
		}
		return query;
	}
}
