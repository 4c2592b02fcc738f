/*
 * Adapts the DataStoreManager contract to JPA by routing storage work to one EntityManager
 * supplied at construction. Generic entity operations (persist, merge, remove, refresh, find,
 * flush) and transaction control go straight to that EntityManager. Entity-specific queries go to
 * per-entity helper objects, which are created on first use and share the same EntityManager.
 * Paged lookups take a page from a helper and, when paging is requested, a total from a second
 * count query, then wrap both with DataUtil.getPage. Callers get a transaction from getTransaction
 * and pass that same object back to begin, commit and rollbackIfNotComplete.
 */
package com.ibm.ralsalor.admin.jpa.datastore;

import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.DataUtil;
import com.ibm.ralsalor.admin.datastore.Expectation;
import com.ibm.ralsalor.admin.datastore.Page;
import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;
import com.ibm.ralsalor.admin.entity.AdapterEntity;
import com.ibm.ralsalor.admin.entity.AdminNodeEntity;
import com.ibm.ralsalor.admin.entity.ApplicationEntity;
import com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity;
import com.ibm.ralsalor.admin.entity.AuditEntity;
import com.ibm.ralsalor.admin.entity.BaseEntity;
import com.ibm.ralsalor.admin.entity.BeaconEntity;
import com.ibm.ralsalor.admin.entity.BeaconTriggerAssociationEntity;
import com.ibm.ralsalor.admin.entity.BeaconTriggerEntity;
import com.ibm.ralsalor.admin.entity.ClientConfigProfileEntity;
import com.ibm.ralsalor.admin.entity.FarmConfigEntity;
import com.ibm.ralsalor.admin.entity.ProjectEntity;
import com.ibm.ralsalor.admin.entity.PushEnvironmentEntity;
import com.ibm.ralsalor.admin.entity.PushTagEntity;
import com.ibm.ralsalor.admin.entity.TransactionEntity;
import com.ibm.ralsalor.admin.jpa.helper.AdapterEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.ApplicationEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.ApplicationEnvironmentEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.BeaconEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.BeaconTriggerAssociationEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.BeaconTriggerEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.ClientConfigProfileEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.FarmConfigEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.ProjectEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.PushEnvironmentEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.PushTagEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.TransactionEntityHelper;
import com.ralsalor.common.type.BeaconTriggerAssociationModel;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

/**
 * One instance owns the lifetime of its EntityManager: after close is called, every method that
 * touches the EntityManager, directly or through a helper, works on a closed EntityManager, which
 * JPA rejects.
 */
public class JPAStoreManager extends DataStoreManager {

    /**
     * Used only by the traced lookups (getTransactionById, getAdminNode, getAllAdminNodes);
     * entering, exiting and throwing log at FINER, so these records appear only when that level is
     * enabled.
     */
    private static final Logger sLogger = Logger.getLogger(JPAStoreManager.class.getName());
    /**
     * Passed as the source class to each logger call so the trace records name this class.
     */
    private static final String sourceClass = JPAStoreManager.class.getName();
    /**
     * Shared by every operation here and by every helper created below; this class receives it
     * ready-made and only closes it.
     */
    private final EntityManager entityManager;
    /**
     * Each helper field starts null and is filled by its getter on first use, so entity types that
     * are never queried cost nothing; code must go through the getter, because the field may still
     * be null.
     */
    private ApplicationEntityHelper applicationHelper = null;
    private ApplicationEnvironmentEntityHelper appEnvHelper = null;
    private AdapterEntityHelper adapterHelper = null;
    private BeaconEntityHelper beaconHelper = null;
    private BeaconTriggerEntityHelper beaconTriggerHelper = null;
    private BeaconTriggerAssociationEntityHelper beaconTriggerAssociationHelper = null;
    private ClientConfigProfileEntityHelper clientConfigProfileHelper = null;
    private FarmConfigEntityHelper farmConfigHelper = null;
    private PushEnvironmentEntityHelper pushEnvironmentHelper = null;
    private ProjectEntityHelper projectHelper = null;
    private PushTagEntityHelper pushTagHelper = null;
    private TransactionEntityHelper transactionHelper = null;
    
    /**
     * The EntityManager is stored as given, without checks, and is the only state set at
     * construction.
     */
    public JPAStoreManager(EntityManager pEntityManager) {
        entityManager = pEntityManager;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#close()
     */
    @Override
    public void close() {
        // The helpers hold this same EntityManager, so they cannot be reused after this either.
        entityManager.close();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#getTransaction()
     */
    @Override
    public Object getTransaction() {
        // Returned as Object so callers stay independent of JPA; the value is the EntityManager's
        // own EntityTransaction and must be passed back unchanged to begin, commit and
        // rollbackIfNotComplete.
        return entityManager.getTransaction();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#begin(java.lang.Object)
     */
    @Override
    public void begin(Object pTransaction) {
        // The cast throws ClassCastException if the caller passes anything other than the object
        // from getTransaction; commit and rollbackIfNotComplete rely on the same cast.
        EntityTransaction t = (EntityTransaction) pTransaction;
        t.begin();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#commit(java.lang.Object)
     */
    @Override
    public void commit(Object pTransaction) {
        EntityTransaction t = (EntityTransaction) pTransaction;
        t.commit();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#rollbackIfNotComplete(java.lang.Object)
     */
    @Override
    public void rollbackIfNotComplete(Object pTransaction) {
        EntityTransaction t = (EntityTransaction) pTransaction;
        // JPA throws IllegalStateException when rolling back a transaction that is not active, so
        // the check lets this run after a successful commit (no longer active) as well as after a
        // failure, for example from a finally block.
        if (t.isActive()) {
            t.rollback();
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#flush()
     */
    @Override
    public void flush() {
        // Pushes pending inserts, updates and deletes to the database without committing; JPA
        // requires an active transaction for this.
        entityManager.flush();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#persist(com.ibm.ralsalor.admin.entity.BaseEntity)
     */
    @Override
    public void persist(BaseEntity pEntity) {
        // The entity becomes managed; its insert is written at the next flush or at commit.
        entityManager.persist(pEntity);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#remove(com.ibm.ralsalor.admin.entity.BaseEntity)
     */
    @Override
    public void remove(BaseEntity pEntity) {
        // JPA removes only managed entities; a detached instance must first be merged or looked
        // up, and the returned managed copy passed here.
        entityManager.remove(pEntity);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#refresh(com.ibm.ralsalor.admin.entity.BaseEntity)
     */
    @Override
    public void refresh(BaseEntity pEntity) {
    	// Overwrites the entity's in-memory state with the current database row, discarding
    	// changes to it that were not flushed.
    	entityManager.refresh(pEntity);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#merge(com.ibm.ralsalor.admin.entity.BaseEntity)
     */
    @Override
    public <T extends BaseEntity> T merge(T pEntity) {
        // JPA copies the state onto a managed instance and returns that instance; callers must
        // continue with the return value, since a detached argument stays detached.
        return entityManager.merge(pEntity);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#find(java.lang.Class, com.ibm.ralsalor.admin.datastore.DataStoreManager.PrimaryKey)
     */
    @Override
    public <T extends BaseEntity> T find(Class<T> pEntityClass, DataStoreManager.PrimaryKey pPrimaryKey) {
        // The store-neutral PrimaryKey gives its JPA form here; find returns null when no row has
        // that key.
        Object key = pPrimaryKey.getJPAPrimaryKey();
        return entityManager.find(pEntityClass, key);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#isManaged(com.ibm.ralsalor.admin.entity.BaseEntity)
     */
    @Override
    public boolean isManaged(BaseEntity pEntity) {
        // True only for instances in the current persistence context, not for detached copies that
        // carry the same key.
        return entityManager.contains(pEntity);
    }

    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#getInitializedEntity(java.lang.String, java.lang.Class)
     */
    @Override
    public <T extends BaseEntity> T getInitializedEntity(String pDocId, Class<T> pEntityClass) {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#getAttachment(java.lang.String, java.lang.String)
     */
    @Override
    public byte[] getAttachment(String pDocId, String pAttachmentName) {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#saveAttachment(com.ibm.ralsalor.admin.entity.BaseEntity, java.lang.String, byte[])
     */
    @Override
    public void saveAttachment(BaseEntity pEntity, String pAttachmentName, byte[] pContent) {
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ralsalor.admin.datastore.DataStoreManager#removeAttachment(com.ibm.ralsalor.admin.entity.BaseEntity, java.lang.String)
     */
    @Override
    public void removeAttachment(BaseEntity pEntity, String pAttachmentName) {
    }
    
    /**
     * The pattern used by every helper getter below: build the helper on first call with the
     * shared EntityManager, then return the cached instance for the life of this manager.
     */
    private ApplicationEntityHelper getApplicationHelper() {
        if (applicationHelper == null) {
            applicationHelper = new ApplicationEntityHelper(entityManager);
        }
        return applicationHelper;
    }
    
    private ApplicationEnvironmentEntityHelper getAppEnvHelper() {
        if (appEnvHelper == null) {
            appEnvHelper = new ApplicationEnvironmentEntityHelper(entityManager);
        }
        return appEnvHelper;
    }
    
    private AdapterEntityHelper getAdapterHelper() {
        if (adapterHelper == null) {
            adapterHelper = new AdapterEntityHelper(entityManager);
        }
        return adapterHelper;
    }
    
    private BeaconEntityHelper getBeaconHelper() {
        if (beaconHelper == null) {
            beaconHelper = new BeaconEntityHelper(entityManager);
        }
        return beaconHelper;
    }
    
    private BeaconTriggerEntityHelper getBeaconTriggerHelper() {
        if (beaconTriggerHelper == null) {
            beaconTriggerHelper = new BeaconTriggerEntityHelper(entityManager);
        }
        return beaconTriggerHelper;
    }
    
    private BeaconTriggerAssociationEntityHelper getBeaconTriggerAssociationHelper() {
        if (beaconTriggerAssociationHelper == null) {
            beaconTriggerAssociationHelper = new BeaconTriggerAssociationEntityHelper(entityManager);
        }
        return beaconTriggerAssociationHelper;
    }
    
    private ClientConfigProfileEntityHelper getClientConfigProfileHelper() {
        if (clientConfigProfileHelper == null) {
            clientConfigProfileHelper = new ClientConfigProfileEntityHelper(entityManager);
        }
        return clientConfigProfileHelper;
    }
    
    private FarmConfigEntityHelper getFarmConfigHelper() {
        if (farmConfigHelper == null) {
            farmConfigHelper = new FarmConfigEntityHelper(entityManager);
        }
        return farmConfigHelper;
    }
    
    private PushEnvironmentEntityHelper getPushEnvironmentHelper() {
        if (pushEnvironmentHelper == null) {
            pushEnvironmentHelper = new PushEnvironmentEntityHelper(entityManager);
        }
        return pushEnvironmentHelper;
    }
    
    private ProjectEntityHelper getProjectHelper() {
        if (projectHelper == null) {
            projectHelper = new ProjectEntityHelper(entityManager);
        }
        return projectHelper;
    }
    
    private PushTagEntityHelper getPushTagHelper() {
        if (pushTagHelper == null) {
            pushTagHelper = new PushTagEntityHelper(entityManager);
        }
        return pushTagHelper;
    }
    
    private TransactionEntityHelper getTransactionHelper() {
        if (transactionHelper == null) {
            transactionHelper = new TransactionEntityHelper(entityManager);
        }
        return transactionHelper;
    }

    @Override
    public List<AuditEntity> findAllAuditEntities() {
        // Runs a named query defined for the entity; the unchecked assignment relies on that query
        // selecting AuditEntity rows.
        Query q = entityManager.createNamedQuery("AuditEntity.findAllAuditEntities");
        @SuppressWarnings("unchecked")
        List<AuditEntity> result = q.getResultList();
        return result;
    }

    @Override
    public TransactionEntity getTransactionById(String project, Long id, Expectation<TransactionEntity> expectation) {
        String sourceMethod = "getTransactionById";
        // Entering, exiting and throwing records bracket the lookup, and a RuntimeException is
        // logged and rethrown unchanged; the expectation argument is not consulted either.
        sLogger.entering(sourceClass, sourceMethod, new Object[] {project, id });
        try {
            // The lookup is by id only; project is not used
            TransactionEntity result = entityManager.find(TransactionEntity.class, id);
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
        
    }

    @Override
    public void updateTransactionId(Object pDataStoreTransaction, TransactionEntity pEntity) {
    }

    @Override
    public List<TransactionEntity> getTransactions(String pRuntimeName) {
        // Passing null sort-and-page info asks the helper for the whole list with no paging.
        return getTransactionHelper().getTransactions(pRuntimeName, null);
    }

    @Override
    public Page<TransactionEntity> getTransactions(String pRuntimeName, SortAndPageInfo pSPInfo) {
        List<TransactionEntity> list = getTransactionHelper().getTransactions(pRuntimeName, pSPInfo);
        // Total-count rule, repeated by every paged getter here: with no info, or with both
        // pageSize and offset at most zero, the list is already the full result, so its size is
        // the total. Otherwise the list is only one page, and a count query runs with
        // getNoPagingInfo(). Example: pageSize 10, offset 20 over 57 rows gives a page of up to 10
        // and a count of 57. pageSize 0 with offset 5 still runs the count, because the query is
        // skipped only when both are non-positive.
        int totalCount = (pSPInfo == null || (pSPInfo.pageSize <= 0 && pSPInfo.offset <= 0)) ? list.size() : getTransactionHelper().getTransactionsCount(pRuntimeName, pSPInfo.getNoPagingInfo());
        return DataUtil.getPage(list, totalCount, pSPInfo);
    }

    @Override
    public List<TransactionEntity> getFailedTransactions(String pRuntimeName) {
        return getTransactionHelper().getFailedTransactions(pRuntimeName, null);
    }

    @Override
    public Page<TransactionEntity> getFailedTransactions(String pRuntimeName, SortAndPageInfo pSPInfo) {
        List<TransactionEntity> list = getTransactionHelper().getFailedTransactions(pRuntimeName, pSPInfo);
        // Same total-count rule as the paged getTransactions, using the failed-transactions count
        // for the paged case.
        int totalCount = (pSPInfo == null || (pSPInfo.pageSize <= 0 && pSPInfo.offset <= 0)) ? list.size() : getTransactionHelper().getFailedTransactionsCount(pRuntimeName, pSPInfo.getNoPagingInfo());
        return DataUtil.getPage(list, totalCount, pSPInfo);
    }

    @Override
    public TransactionEntity getLatestSynchronizeTransaction(String pRuntimeName) {
        return getTransactionHelper().getLatestSynchronizeTransaction(pRuntimeName);
    }

    @Override
    public FarmConfigEntity getFarmConfig(String pRuntimeName, String pServerID, final Expectation<FarmConfigEntity> expectation) {
        // Here and in the other single-entity getters below, the expectation argument is not
        // passed on; the helper looks the entity up by the remaining arguments alone.
        return getFarmConfigHelper().getFarmConfig(pRuntimeName, pServerID);
    }

    @Override
    public List<FarmConfigEntity> getAllFarmConfigs() {
        return getFarmConfigHelper().getAllFarmConfigs();
    }

    @Override
    public List<FarmConfigEntity> getAliveFarmConfigs() {
        return getFarmConfigHelper().getAliveFarmConfigs();
    }

    @Override
    public List<FarmConfigEntity> getFarmConfigsByRuntime(String pRuntimeName) {
        return getFarmConfigHelper().getFarmConfigsByRuntime(pRuntimeName);
    }

    @Override
    public List<FarmConfigEntity> getFarmConfigsByServerId(String pServerId) {
        return getFarmConfigHelper().getFarmConfigsByServerId(pServerId);
    }

    @Override
    public ProjectEntity getProject(String pRuntimeName) {
        return getProjectHelper().getProject(pRuntimeName);
    }

    @Override
    public List<ProjectEntity> getAllProjects() {
        return getProjectHelper().getAllProjects();
    }
    
    @Override
    public boolean isSynchronizing(String pRuntimeName) {
        return getProjectHelper().isSynchronizing(pRuntimeName);
    }

    @Override
    public AdapterEntity getAdapter(String pRuntimeName, String pName, final Expectation<AdapterEntity> expectation) {
        return getAdapterHelper().getAdapter(pRuntimeName, pName);
    }

    @Override
    public List<AdapterEntity> getAdapters(String pRuntimeName) {
        return getAdapterHelper().getAdapters(pRuntimeName);
    }

    @Override
    public Page<AdapterEntity> getAdapters(String pRuntimeName, SortAndPageInfo spInfo) {
        List<AdapterEntity> list = getAdapterHelper().getAdapters(pRuntimeName, spInfo);
        // Same total-count rule as the paged getTransactions; a null spInfo gives list.size() and
        // skips the count query.
        int totalCount = (spInfo == null || (spInfo.pageSize <= 0 && spInfo.offset <= 0)) ? list.size() : getAdapterHelper().getAdaptersCount(pRuntimeName, spInfo.getNoPagingInfo());
        return DataUtil.getPage(list, totalCount, spInfo);
    }

    @Override
    public PushEnvironmentEntity getPushEnvironment(String runtimeName, String pushEnvironmentName, final Expectation<PushEnvironmentEntity> expectation) {
        return getPushEnvironmentHelper().getPushEnvironment(runtimeName, pushEnvironmentName);
    }

    @Override
    public PushTagEntity getPushTag(final String runtimeName, final String applicationName, final String tagName, final Expectation<PushTagEntity> expectation) {
        return getPushTagHelper().getPushTag(runtimeName, applicationName, tagName);
    }

    @Override
    public Collection<PushTagEntity> getPushTags(String runtimeName, String applicationName) {
        return getPushTagHelper().getPushTags(runtimeName, applicationName);
    }

    @Override
    public ApplicationEntity getApplication(String pRuntimeName, String name, final Expectation<ApplicationEntity> expectation) {
        return getApplicationHelper().getApplication(pRuntimeName, name);
    }

    @Override
    public List<ApplicationEntity> getApplications(String pRuntimeName) {
        return getApplicationHelper().getApplications(pRuntimeName);
    }

    @Override
    public Page<ApplicationEntity> getApplications(String pRuntimeName, SortAndPageInfo spInfo) {
        List<ApplicationEntity> list = getApplicationHelper().getApplications(pRuntimeName, spInfo);
        // Same total-count rule; with paging requested, the application count comes from a second
        // query, not from the page itself.
        int totalCount = (spInfo == null || (spInfo.pageSize <= 0 && spInfo.offset <= 0)) ? list.size() : getApplicationHelper().getApplicationsCount(pRuntimeName, spInfo.getNoPagingInfo());
        return DataUtil.getPage(list, totalCount, spInfo);
    }
    
    @Override
	public Date getApplicationLastModifiedDate(String runtimeName, String applicationName) {
		return getApplicationHelper().getApplicationLastModifiedDate(runtimeName, applicationName);
	}

    @Override
    public List<ApplicationEnvironmentEntity> getAllApplicationEnvironments(String runtimeName) {
        return getAppEnvHelper().getAllApplicationEnvironments(runtimeName);
    }

    @Override
    public BeaconEntity getBeacon(String uuid, int major, int minor, final Expectation<BeaconEntity> expectation) {
        return getBeaconHelper().getBeacon(uuid, major, minor);
    }

    @Override
    public List<BeaconEntity> getBeacons(String uuid, int major, int minor) {
        return getBeaconHelper().getBeacons(uuid, major, minor);
    }

    @Override
    public BeaconTriggerEntity getBeaconTrigger(String runtimeName, String triggerName, final Expectation<BeaconTriggerEntity> expectation) {
        return getBeaconTriggerHelper().getBeaconTrigger(runtimeName, triggerName);
    }

    @Override
    public List<BeaconTriggerEntity> getBeaconTriggers(String runtimeName) {
        return getBeaconTriggerHelper().getBeaconTriggers(runtimeName);
    }

    @Override
    public BeaconTriggerAssociationEntity getBeaconTriggerAssociation(PrimaryKey applicationKey, String runtimeName,
            String triggerName, String uuid, int major, int minor, final Expectation<BeaconTriggerAssociationEntity> expectation) {
        // runtimeName is not passed to the helper; the association is found by application key,
        // trigger name and the beacon's uuid, major and minor.
        return getBeaconTriggerAssociationHelper().getBeaconTriggerAssociation(applicationKey, triggerName, uuid, major, minor);
    }

    @Override
    public List<BeaconTriggerAssociationModel> getBeaconTriggerAssociationModels(PrimaryKey applicationKey, String runtimeName,
            String triggerName, String uuid, int major, int minor) {
        // Same arguments as the single lookup above, with runtimeName likewise not passed on; the
        // helper returns model objects rather than entities.
        return getBeaconTriggerAssociationHelper().getBeaconTriggerAssociationModels(applicationKey, triggerName, uuid, major, minor);
    }

    @Override
    public ClientConfigProfileEntity createConfigProfile() {
        // Returns a new unmanaged instance; nothing is stored until it is passed to persist or
        // merge within a transaction.
        return new ClientConfigProfileEntity();
    }
    
    @Override
    public List<ClientConfigProfileEntity> getAllConfigProfiles(String pRuntimeName) {
        return getClientConfigProfileHelper().getAllConfigProfiles(pRuntimeName);
    }

    @Override
    public int getNextPriorityNumber(String pRuntimeName) {
        return getClientConfigProfileHelper().getNextPriorityNumber(pRuntimeName);
    }

    @Override
    public ClientConfigProfileEntity getConfigProfileById(String pRuntime, long profileId, final Expectation<ClientConfigProfileEntity> expectation) {
        // Only profileId reaches the helper, so pRuntime and expectation do not narrow the lookup.
        return getClientConfigProfileHelper().getConfigProfileById(profileId);
    }

    @Override
    public AdminNodeEntity getAdminNode(String pMbeanObjectName) {
        final String sourceMethod = "getAdminNode";
        sLogger.entering(sourceClass, sourceMethod, new Object[]{pMbeanObjectName});
        try {
            // The named query takes the name as positional parameter 1, so its query text must use
            // that position for the name.
            Query query = entityManager.createNamedQuery("AdminNodeEntity.findByName");
            query.setParameter(1, pMbeanObjectName);
            @SuppressWarnings("unchecked")
            List<AdminNodeEntity> list = query.getResultList();
            AdminNodeEntity result = null;
            // When several rows match, the first one in result order is returned; no match gives
            // null rather than an exception.
            if (list != null && list.size() > 0) {
                result = list.get(0);
            }
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }
    
    @Override
    public List<AdminNodeEntity> getAllAdminNodes() {
        final String sourceMethod = "getAllAdminNodes";
        sLogger.entering(sourceClass, sourceMethod);
        try {
            // The query's list is returned as is; JPA's getResultList gives an empty list, not
            // null, when no admin nodes exist.
            Query query = entityManager.createNamedQuery("AdminNodeEntity.findAllAdminNodeEntities");
            @SuppressWarnings("unchecked")
            List<AdminNodeEntity> result = query.getResultList();
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }
}
