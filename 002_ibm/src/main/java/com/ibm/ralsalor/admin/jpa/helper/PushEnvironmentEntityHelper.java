package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.entity.PushEnvironmentEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class PushEnvironmentEntityHelper extends Helper {

	private static final Logger sLogger  = Logger.getLogger(PushEnvironmentEntityHelper.class.getName());
	private static final String sClassName = PushEnvironmentEntityHelper.class.getName();

	public PushEnvironmentEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public PushEnvironmentEntity getPushEnvironment(String runtimeName, String pushEnvironmentName){
		final String sourceMethod = "getPushEnvironment";
        sLogger.entering(sClassName, sourceMethod);
        // The named query binds the environment name as ?1 and the runtime as ?2. The first match
        // is returned, or null when there is none.
        Query q = mEM.createNamedQuery("PushEnvironmentEntity.getEnvironment");
        q.setParameter(1, pushEnvironmentName);
        q.setParameter(2, runtimeName);
        List<PushEnvironmentEntity> pushEnvs = q.getResultList();
        if (pushEnvs.isEmpty()){
        	return null;
        }else{
        	return pushEnvs.get(0);
        }
	}
	
}
