/*
 * Looks up a push environment entity by a name that is either given directly or built from
 * application name, environment and version.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.dataaccess.jpa.entity.PushEnvironmentEntity;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class PushEnvironmentEntityHelper extends Helper {
	private static final Logger sLogger = Logger.getLogger(PushEnvironmentEntityHelper.class.getName());
	private static final String sClassName = PushEnvironmentEntityHelper.class.getSimpleName();

	public PushEnvironmentEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public PushEnvironmentEntity getPushEnvironment(String runtimeName, String applicationName, String environment, String version) {
		final String m = "getPushEnvironment";
		sLogger.entering(sClassName, m);
		// Environment.get converts the environment string before GeneralUtil builds the deployable
		// name used as the lookup key.
		String pushEnvironmentName = GeneralUtil.getDeployableName(applicationName, Environment.get(environment), version, false);
		return getPushEnvironment(runtimeName, pushEnvironmentName);
	}

	public PushEnvironmentEntity getPushEnvironment(String runtimeName, String pushEnvironmentName) {
		final String m = "getPushEnvironment";
		sLogger.entering(sClassName, m);
		Query q = mEM.createNamedQuery("PushEnvironmentEntity.getEnvironment");
		// Only the push environment name is bound, as ?1, and runtimeName is not passed to the
		// query; the first match or null is returned.
		q.setParameter(1, pushEnvironmentName);

		List<PushEnvironmentEntity> pushEnvs = q.getResultList();
		if (pushEnvs != null && !pushEnvs.isEmpty()) {
			return pushEnvs.get(0);
		}
		return null;
	}

}
