package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.dataaccess.jpa.entity.PushTagEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class PushTagEntityHelper extends Helper {
    private final static Logger sLogger = Logger.getLogger(PushTagEntityHelper.class.getName());
    private static final String sClassName = PushTagEntityHelper.class.getSimpleName();
    
	public PushTagEntityHelper(EntityManager pEM) {
		super(pEM);
	}
	
    /**
     * Get single tag
     * @param runtimeName name of runtime
     * @param applicationName name of application
     * @param tagName name of tag 
     * @return PushTagEntity or null
     */
	public PushTagEntity getPushTag(String runtimeName, String applicationName, String tagName) {
	    final String m = "getPushTag";
        sLogger.entering(sClassName, m);
        
        // Positional parameters must follow the named query's order: tag, then application, then
        // runtime.
        Query q = mEM.createNamedQuery("PushTagEntity.getTag");
        q.setParameter(1, tagName);
        q.setParameter(2, applicationName);
        q.setParameter(3, runtimeName);
        
        List<PushTagEntity> pushTags = q.getResultList();
        if(pushTags == null || pushTags.isEmpty()){
            return null;
        }
        return pushTags.get(0);
	}
	
	/**
	 * Get all tags for IBM Mobile Foundation runtime and application
	 * @param runtimeName name of runtime
     * @param applicationName name of application
	 * @return list of push tags
	 */
	public List<PushTagEntity> getPushTags(String runtimeName, String applicationName){
	    final String m = "getPushTags";
        sLogger.entering(sClassName, m);
        
        // The parameter order differs from getTag here: application first, then runtime.
        Query q = mEM.createNamedQuery("PushTagEntity.getTags");
        q.setParameter(1, applicationName);
        q.setParameter(2, runtimeName);
        return q.getResultList();
	}
}
