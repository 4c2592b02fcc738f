/*
 * Looks up push tags for an application within a runtime through two named queries, one for a
 * single tag and one for all tags of the application.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.entity.PushTagEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class PushTagEntityHelper extends Helper {

	private static final Logger sLogger  = Logger.getLogger(PushTagEntityHelper.class.getName());
	private static final String sClassName = PushTagEntityHelper.class.getName();

	public PushTagEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public PushTagEntity getPushTag(String runtimeName, String applicationName, String tagName){
		final String sourceMethod = "getPushTag";
        sLogger.entering(sClassName, sourceMethod);
        Query q = mEM.createNamedQuery("PushTagEntity.getTag");
        // Binding order follows the named query: tag name ?1, application ?2, runtime ?3. The
        // first match, or null, is returned.
        q.setParameter(1, tagName);
        q.setParameter(2, applicationName);
        q.setParameter(3, runtimeName);
        List<PushTagEntity> pushTags = q.getResultList();
        if (pushTags.isEmpty()){
        	return null;
        }else{
        	return pushTags.get(0);
        }
	}
	
	public List<PushTagEntity> getPushTags(String runtimeName, String applicationName){
		final String sourceMethod = "getPushTags";
        sLogger.entering(sClassName, sourceMethod);
        Query q = mEM.createNamedQuery("PushTagEntity.getTags");
        // Here the application is ?1 and the runtime ?2, which differs from the positions used by
        // getPushTag.
        q.setParameter(1, applicationName);
        q.setParameter(2, runtimeName);
        return q.getResultList();
	}
	
}
