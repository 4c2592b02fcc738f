package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.dataaccess.jpa.entity.FarmConfigEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.FarmNodeStatus;
import com.ralsalor.common.server.farm.FarmNode;
import com.ralsalor.common.util.server.runtime.RuntimeDetector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Reads and writes farm node configuration, one FarmConfigEntity per runtime name and server id.
 * Each write method runs in its own transaction on the entity manager held by Helper.
 */
public class FarmConfigEntityHelper extends Helper {

    private static final Logger sLogger = Logger.getLogger(FarmConfigEntityHelper.class.getName());
    private static final String sClassName = FarmConfigEntityHelper.class.getSimpleName();

    /**
     * Constructor
     * 
     * @param pEM Entity Manager
     */
    public FarmConfigEntityHelper(EntityManager pEM) {
        super(pEM);
    }

    /**
     * Add farm node config
     * 
     * @param pFarmNode - farm node to add
     * @param pOverwrite - whether an existing alive farm node config may be overwritten
     * @return the farm config node entity
     * 
     * @throws ConflictException
     *             - if the farm node config already exists, is alive and may not be overwritten
     * @throws Exception
     *             - if something else goes wrong
     */
    public FarmConfigEntity addFarmConfig(FarmNode pFarmNode, boolean pOverwrite) throws ConflictException, Exception {
        final String M = "addFarmConfig";
        sLogger.entering(sClassName, M);

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        FarmConfigEntity farmConfig = null;
        try {
            // The lookup runs inside the transaction, so the conflict check and the update belong
            // to the same unit of work.
            farmConfig = getFarmConfig(pFarmNode.getRuntime(), pFarmNode.getServerID());
            // An existing entry blocks the add only when it is ALIVE and overwrite is off. A DEAD
            // entry is always reused and set back to ALIVE.
            if (farmConfig != null && !pOverwrite && farmConfig.getStatus() == FarmNodeStatus.ALIVE) {
                throw new ConflictException(Messages.Keys.duplicateFarmConfig,
                        new Object[] { pFarmNode.getRuntime(), pFarmNode.getServerID() });
            }
            // Only a new entity needs persist. An existing one is already managed, so the changes
            // below are written at commit.
            final boolean newFarmConfig = farmConfig == null;
            if(newFarmConfig) {
                farmConfig = new FarmConfigEntity(pFarmNode.getRuntime(), pFarmNode.getServerID());
            }
            farmConfig.setStatus(FarmNodeStatus.ALIVE);
            farmConfig.setAppServerType(pFarmNode.getServerType().toString());
            farmConfig.setHost(pFarmNode.getHost());
            farmConfig.setPort(pFarmNode.getJmxPortNumber());
            // Credentials are replaced only when both user and password are given. Otherwise the
            // stored pair is kept, or stays unset for a new entry.
            if (pFarmNode.getAdminUser() != null && pFarmNode.getAdminPassword() != null) {
                farmConfig.setAdminUser(pFarmNode.getAdminUser()); 
                farmConfig.setAdminPassword(pFarmNode.getAdminPassword()); 
            }
            // A null Tomcat port leaves any stored value unchanged.
            if (pFarmNode.getTomcatPortNumber() != null) {
                farmConfig.setTomcatPort(pFarmNode.getTomcatPortNumber());
            }
            // Adding counts as a heartbeat, so a re-registered node starts with a current time.
            farmConfig.setHeartbeatTime(new Date());
            if(newFarmConfig) {
                mEM.persist(farmConfig);
            }
            t.commit();
        } catch (Exception e) {
            // After a failed commit the transaction may already be inactive, and only an active
            // one can be marked.
            if (t.isActive()){
            	t.setRollbackOnly();
            }
            throw e;
        } finally {
        	// The transaction is still active here only when commit was not reached. Rolling back
        	// leaves no open transaction on the entity manager.
        	if (t.isActive()) {
        		t.rollback();
        	}
        }
        return farmConfig;
    }

    /**
     * delete farm node config
     * 
     * @param pRuntimeName - runtime name
     * @param pServerId - server id
     * 
     * @throws Exception
     *             - if something goes wrong
     */
    public void deleteFarmConfig(String pRuntimeName, String pServerId) throws NotFoundException, Exception {
        final String M = "deleteFarmConfig";
        sLogger.entering(sClassName, M);

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        try {
            // A missing entry is not an error. The delete then does nothing.
            FarmConfigEntity farmConfig = getFarmConfig(pRuntimeName, pServerId);
            if (farmConfig != null) {
                mEM.remove(farmConfig);
            }
            t.commit();
        } catch (Exception e) {
        	if (t.isActive()) {
        	    t.setRollbackOnly();
        	}
            throw e;
        } finally {
        	// Rollback runs in finally, and only while the transaction is still active.
        	if (t.isActive()) {
        	    t.rollback();
        	}
        }
    }

    /**
     * set node status in database
     * 
     * @param pFarmNode
     * @param pStatus
     * @throws Exception
     * @throws NotFoundException 
     */
    public void setNodeStatus(FarmNode pFarmNode, FarmNodeStatus pStatus) throws Exception {
        final String M = "setStatus";
        sLogger.entering(sClassName, M);

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        try {
        	FarmConfigEntity farmConfig = getFarmConfig(pFarmNode.getRuntime(), pFarmNode.getServerID());
        	// Unlike delete, a missing node is an error here, and the exception path rolls the
        	// transaction back.
        	if (farmConfig == null) {
        		throw new NotFoundException(Messages.Keys.farmNodeNotFound, new Object[] { pFarmNode.getServerID(), pFarmNode.getRuntime() });
        	}
        	farmConfig.setStatus(pStatus);
        	t.commit();
        } catch (Exception e) {
        	if (t.isActive()) {
        		t.setRollbackOnly();
        	}
            throw e;
        } finally {
        	if (t.isActive()) {
        		t.rollback();
        	}
        }
    }

    /**
     * Returns the number of farm config objects in the config store
     * 
     * @return the number of all farm configs in the config store
     */
    public int getNumberOfAllFarmConfigs() {
        sLogger.entering(sClassName, "getNumberOfAllFarmConfigs");

        // Counts by loading every entity rather than by a COUNT query.
        List<FarmConfigEntity> l = getAllFarmConfigs();
        return (l == null) ? 0 : l.size();
    }

    /**
     * Returns all farm config objects in the config store
     * 
     * @return a list of all farm configs in the config store
     */
    public List<FarmConfigEntity> getAllFarmConfigs() {
        sLogger.entering(sClassName, "getAllFarmConfigs");

        String select = "SELECT f FROM FarmConfigEntity f";
        Query q = mEM.createQuery(select);

        return q.getResultList();
    }
    
    /**
     * Returns list of alive FarmConfigEntity in the config store.
     * 
     * @return a list of farm configs with status == ALIVE.
     */
    public List<FarmConfigEntity> getAliveFarmConfigs() {
        sLogger.entering(sClassName, "getAllFarmConfigs");

        // Status is bound as the enum constant and compared in its stored form.
        String select = "SELECT f FROM FarmConfigEntity f WHERE f.status = ?1";
        Query q = mEM.createQuery(select);
        q.setParameter(1, FarmNodeStatus.ALIVE);

        return q.getResultList();
    }   

    /**
     * Returns the number of farm config objects that match the filter criteria.
     * 
     * @param pRuntimeName
     *            - name of the runtime
     * @return the number of matching farm config objects
     */
    public int getNumberOfFarmConfigsByRuntime(String pRuntimeName) {
        sLogger.entering(sClassName, "getNumberOfFarmConfigsByRuntime", new Object[] { pRuntimeName });

        List<FarmConfigEntity> l = getFarmConfigsByRuntime(pRuntimeName);
        return (l == null) ? 0 : l.size();
    }

    /**
     * Returns all farm config objects that match the filter criteria.
     * 
     * @param pRuntimeName
     *            - name of the runtime
     * @return a list of farm config objects
     */
    public List<FarmConfigEntity> getFarmConfigsByRuntime(String pRuntimeName) {
        sLogger.entering(sClassName, "getFarmConfigsByRuntime", new Object[] { pRuntimeName });

        // f.pk.projectName holds what this API calls the runtime name.
        String select = "SELECT f FROM FarmConfigEntity f WHERE f.pk.projectName = ?1";
        Query q = mEM.createQuery(select);
        q.setParameter(1, pRuntimeName);

        return q.getResultList();
    }

    /**
     * Returns the number of farm config objects that match the filter criteria.
     * 
     * @param pServerId
     *            - server id
     * @return the number of matching farm config objects
     */
    public int getNumberOfFarmConfigsByServerId(String pServerId) {
        sLogger.entering(sClassName, "getNumberOfFarmConfigsByServerId", new Object[] { pServerId });

        List<FarmConfigEntity> l = getFarmConfigsByServerId(pServerId);
        return (l == null) ? 0 : l.size();
    }

    /**
     * Returns all farm config objects that match the filter criteria.
     * 
     * @param pServerId
     *            - server id
     * @return a list of farm config objects
     */
    public List<FarmConfigEntity> getFarmConfigsByServerId(String pServerId) {
        sLogger.entering(sClassName, "getFarmConfigsByRuntime", new Object[] { pServerId });

        String select = "SELECT f FROM FarmConfigEntity f WHERE f.pk.serverId = ?1";
        Query q = mEM.createQuery(select);
        q.setParameter(1, pServerId);

        return q.getResultList();
    }

    /**
     * Returns a single farm config object
     * 
     * @param pRuntimeName
     *            name of the runtime
     * @param pServerID
     *            server id
     * 
     * @return a farm config entity, or null if none matches
     */
    public FarmConfigEntity getFarmConfig(String pRuntimeName, String pServerID) {
        sLogger.entering(sClassName, "getFarmConfig", new Object[] { pRuntimeName });

        // Runtime name and server id together are the key fields, so both must match.
        String select = "SELECT f FROM FarmConfigEntity f WHERE f.pk.projectName = ?1 and f.pk.serverId = ?2";
        Query q = mEM.createQuery(select);
        q.setParameter(1, pRuntimeName);
        q.setParameter(2, pServerID);

        FarmConfigEntity farmConfig = null;
        try {
            farmConfig = (FarmConfigEntity) q.getSingleResult();
        } catch (NoResultException e) {
            // nothing to do ...
        }
        return farmConfig;
    }
        
    /**
     * Method to convert FarmConfigEntity objects to FarmNode objects.
     *
     * @param farmCfgEntities
     * @return the converted farm nodes
     */
    public static FarmNode[] convertFarmConfigEntities(List<FarmConfigEntity> farmCfgEntities) {
        List<FarmNode> farmNodes = new ArrayList<FarmNode>();
        if (farmCfgEntities != null){
            for (FarmConfigEntity entity : farmCfgEntities) {
                // The stored server type is upper-cased before valueOf, so it must match a
                // SupportedRuntimes constant apart from case. Any other value throws
                // IllegalArgumentException and stops the whole conversion. The password becomes a
                // String through toString, and null stays null.
                farmNodes.add(new FarmNode(entity.getRuntimeName(), entity.getServerID(), RuntimeDetector.SupportedRuntimes.valueOf(entity.getAppServerType().toUpperCase()),
                                entity.getHost(), entity.getPort(), entity.getAdminUser(), (entity.getAdminPassword() != null) ? entity.getAdminPassword().toString() : null, entity.getTomcatPort()));
            }
        }
        // A null or empty input yields an empty array, never null.
        return farmNodes.toArray(new FarmNode[0]);
    }
    
    /**
     * Will update farm node's heartbeat time in persistence.
     * 
     * @param pRuntimeName
     * @param pServerId
     * @throws NotFoundException 
     */
    public void heartBeat(String pRuntimeName, String pServerId) throws NotFoundException {
        EntityTransaction t = mEM.getTransaction();
        t.begin();
        try {
            FarmConfigEntity entity = getFarmConfig(pRuntimeName, pServerId);
            if (entity == null) {
                throw new NotFoundException(Messages.Keys.farmNodeNotFound, new Object[] {pServerId, pRuntimeName });
            }
            entity.setHeartbeatTime(new Date());
            t.commit();
        } catch (NotFoundException e) {
            t.setRollbackOnly();
            throw e;
        } finally {
            // Ends any transaction still open, so a failed heartbeat never leaves one active.
            if (t.isActive()) {
                t.rollback();
            }
        }
    }
}
