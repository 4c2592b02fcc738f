package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.entity.ClientConfigProfileEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class ClientConfigProfileEntityHelper extends Helper {
	
	public ClientConfigProfileEntityHelper(EntityManager pEM){
		super(pEM);
	}
	
	public List<ClientConfigProfileEntity> getAllConfigProfiles(String pRuntimeName){
		String select   = "SELECT p FROM ClientConfigProfileEntity p WHERE p.project.name = ?1"; //$NON-NLS-1$
		Query  q        = mEM.createQuery(select);
		q.setParameter(1, pRuntimeName);
		return q.getResultList();
	}
	
	/**
	 * Returns one more than the runtime's highest priority, so a maximum of 4 gives 5. Returns 0
	 * when the runtime has no profiles.
	 */
	public int getNextPriorityNumber(String pRuntimeName){
		String select   = "SELECT MAX(p.priority) FROM ClientConfigProfileEntity p WHERE p.project.name = ?1"; //$NON-NLS-1$
		Query  q        = mEM.createQuery(select);
		q.setParameter(1, pRuntimeName);
		List<?> maxPriority = q.getResultList();
		if (maxPriority.size() > 0 ){
			Object numObject = maxPriority.get(0);
			// MAX over no rows gives a single null result rather than an empty list, so both
			// checks are needed.
			if (numObject != null){
				return ((Integer)numObject).intValue()+1;
			}
		}
		return 0;
	}
	/**
	 * Finds a client config profile by id.
	 * 
	 * @param profileId client config profile id
	 * @return a client config profile or <code>null</code> if a client config profile with the given id does not exist
	 */
	public ClientConfigProfileEntity getConfigProfileById (long profileId) {
		return mEM.find (ClientConfigProfileEntity.class, Long.valueOf (profileId));
	}
}
