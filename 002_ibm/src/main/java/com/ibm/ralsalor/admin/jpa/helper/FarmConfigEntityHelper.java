/*
 * Reads farm node configuration rows through JPQL queries, filtering by alive status, runtime,
 * server id or both keys, and converts the entities into FarmNode values. The runtime and server
 * id filters use the composite key fields pk.projectName and pk.serverId, and the single lookup
 * matches both. The static converter needs no EntityManager and can be applied to any of the
 * returned lists.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.common.util.StringUtil;
import com.ibm.ralsalor.admin.entity.FarmConfigEntity;
import com.ibm.ralsalor.admin.entity.FarmNodeStatus;
import com.ralsalor.common.server.farm.FarmNode;
import com.ralsalor.common.util.server.runtime.RuntimeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class FarmConfigEntityHelper extends Helper {

	private static final Logger sLogger  = Logger.getLogger(FarmConfigEntityHelper.class.getName());
    private static final String sClassName = FarmConfigEntityHelper.class.getName();

	public FarmConfigEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public List<FarmConfigEntity> getAllFarmConfigs(){
		final String sourceMethod = "getAllFarmConfigs";
        sLogger.entering(sClassName, sourceMethod);
				
		String select = "SELECT f FROM FarmConfigEntity f";
		Query q = mEM.createQuery(select);
		return q.getResultList();
	}
	
	public List<FarmConfigEntity> getAliveFarmConfigs(){
		final String sourceMethod = "getAliveFarmConfigs";
        sLogger.entering(sClassName, sourceMethod);
				
		String select = "SELECT f FROM FarmConfigEntity f WHERE f.status = ?1";
		Query q = mEM.createQuery(select);
		// The enum constant is bound as the parameter, so only rows whose status equals
		// FarmNodeStatus.ALIVE are returned.
		q.setParameter(1, FarmNodeStatus.ALIVE);
		return q.getResultList();
	}
		
	public List<FarmConfigEntity> getFarmConfigsByRuntime(String pRuntimeName){
		final String sourceMethod = "getFarmConfigsByRuntime";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName});
        
		String select = "SELECT f FROM FarmConfigEntity f WHERE f.pk.projectName = ?1";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pRuntimeName);
		return q.getResultList();
	}
	
	public List<FarmConfigEntity> getFarmConfigsByServerId(String pServerId){
		final String sourceMethod = "getFarmConfigsByServerId";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pServerId});
        
		String select = "SELECT f FROM FarmConfigEntity f WHERE f.pk.serverId = ?1";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pServerId);
		return q.getResultList();
	}
	
	public FarmConfigEntity getFarmConfig(String pRuntimeName, String pServerID){
		final String sourceMethod = "getFarmConfig";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName});
        
		String select = "SELECT f FROM FarmConfigEntity f WHERE f.pk.projectName = ?1 and f.pk.serverId = ?2";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pRuntimeName);
		q.setParameter(2, pServerID);
		
		FarmConfigEntity farmConfig = null;
		try{
			// getSingleResult throws NoResultException when no row matches; that case is swallowed
			// so the method returns null. Other failures, such as NonUniqueResultException when
			// more than one row matches, still propagate.
			farmConfig = (FarmConfigEntity)q.getSingleResult();
		} catch (NoResultException ignore){}
		return farmConfig;
	}
	
	/**
	 * Builds one FarmNode per entity in list order; an empty list yields an empty array. The app
	 * server type is upper-cased before valueOf, so stored names in any letter case can match the
	 * enum constant names. A name matching no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static FarmNode[] convertFarmConfigEntities(List<FarmConfigEntity> farmCfgEntities) {
		List<FarmNode> farmNodes = new ArrayList<FarmNode>();

		for (FarmConfigEntity entity: farmCfgEntities){
			// Host, port, admin user and Tomcat port are passed as null whenever
			// StringUtil.isNullOrEmpty reports them so. The admin password is checked only for
			// null and converted with toString.
			farmNodes.add(
					new FarmNode(
							entity.getProjectName(),
							entity.getServerId(),
							RuntimeDetector.SupportedRuntimes.valueOf(entity.getAppServerType().toUpperCase()),
							!StringUtil.isNullOrEmpty(entity.getHost()) ? entity.getHost() : null,
							!StringUtil.isNullOrEmpty(entity.getPort()) ? entity.getPort() : null,
							!StringUtil.isNullOrEmpty(entity.getAdminUser()) ? entity.getAdminUser() : null,
							entity.getAdminPassword() != null ? entity.getAdminPassword().toString() : null,
							!StringUtil.isNullOrEmpty(entity.getTomcatPort()) ? entity.getTomcatPort() : null
					)
			);
		}
		
		return farmNodes.toArray(new FarmNode[0]);
	}
}
