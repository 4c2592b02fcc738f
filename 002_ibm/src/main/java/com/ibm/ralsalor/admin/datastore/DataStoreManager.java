/*
 * Provides a storage-neutral data layer for the admin service. Subclasses supply the primitives:
 * transaction handling, persist, remove, merge, find and the typed lookups. The concrete methods
 * here build project, application, adapter, farm node, admin node, transaction, audit and config
 * profile operations from those primitives. Most writes follow the same order: getTransaction,
 * begin, change or persist entities, commit, then rollbackIfNotComplete in a finally block so an
 * exception does not leave a begun transaction open. Paged reads fetch the whole list from the
 * subclass and sort and page it in memory through DataUtil.
 */
package com.ibm.ralsalor.admin.datastore;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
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
import com.ibm.ralsalor.admin.entity.FarmNodeStatus;
import com.ibm.ralsalor.admin.entity.ProjectEntity;
import com.ibm.ralsalor.admin.entity.PushEnvironmentEntity;
import com.ibm.ralsalor.admin.entity.PushTagEntity;
import com.ibm.ralsalor.admin.entity.TransactionEntity;
import com.ibm.ralsalor.admin.entity.TransactionStatus;
import com.ibm.ralsalor.admin.entity.TransactionType;
import com.ralsalor.common.server.farm.FarmNode;
import com.ralsalor.common.server.farm.FarmNodesFactory;
import com.ralsalor.common.type.BeaconTriggerAssociationModel;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

public abstract class DataStoreManager {

	private static final Logger sLogger = Logger.getLogger(DataStoreManager.class.getName());
	private static final String sourceClass = DataStoreManager.class.getName();
	/**
	 * Per-instance verbosity for debugMessage; the default 0 means no message asked at level 1 or
	 * above is printed until setDebugLevel raises it.
	 */
	private int debugLevel = 0;
	public static final int LAZY_LOADING_DEBUG_LEVEL = 1;
	public static final int MAX_DSM_DEBUG_LEVEL = 1;
	private static final String DEBUG_PREFIX = "                (DEBUG) ";
	public int getDebugLevel() {
		return debugLevel;
	}
	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}
	/**
	 * Prints to standard output, not the logger, when the instance level is at least the message
	 * level; for example, with setDebugLevel(1), a call at LAZY_LOADING_DEBUG_LEVEL prints, and a
	 * call at level 2 does not.
	 */
	public void debugMessage(int debugLevel, String msg)  { 
		if (this.debugLevel >= debugLevel) System.out.println(DEBUG_PREFIX +msg);
	}
	public abstract void close();           

	/**
	 * Every concrete write below obtains its transaction handle here and passes the same object to
	 * begin, commit and rollbackIfNotComplete, so the handle type is owned entirely by the
	 * subclass.
	 */
	public abstract Object getTransaction();
	public abstract void begin( Object pTransaction );
	public abstract void commit( Object pTransaction ) throws SystemException;
	/**
	 * Always called from a finally block after commit, so for a committed transaction it is
	 * expected to do nothing and only roll back when commit was never reached.
	 */
	public abstract void rollbackIfNotComplete( Object pTransaction );
	public abstract void flush() throws SystemException;

	public abstract void persist( BaseEntity pEntity );
	public abstract void remove( BaseEntity pEntity );
	public abstract void refresh( BaseEntity pEntity );
	public abstract <T extends BaseEntity> T merge( T pEntity );
	public abstract <T extends BaseEntity> T find(Class<T> entityClass, PrimaryKey pPrimaryKey);
	/**
	 * Wraps both identity forms of the entity so a backend can read whichever key it uses; it
	 * throws for FarmConfigEntity through the constructor.
	 */
	public PrimaryKey getPrimaryKey(BaseEntity pEntity) {
		return new PrimaryKey(pEntity);
	}

	/**
	 * Carries a Cloudant document id and a JPA numeric id side by side; either may be null
	 * depending on which store populated the entity.
	 */
	public static class PrimaryKey {

		private String cloudantDocId = null;
		private Long jpaPrimaryKey = null;

		PrimaryKey(BaseEntity pEntity) {
			if (pEntity instanceof FarmConfigEntity) {
				// PrimaryKey is not supported for FarmConfigEntity
				throw new RuntimeException("Internal error: PrimaryKey" + " not suitable for " + pEntity.getClass());
			}
			// Both ids are copied as they are at construction time, so a key built before an
			// entity is persisted keeps whatever ids were then set.
			this.cloudantDocId = pEntity.getDocId();
			this.jpaPrimaryKey = pEntity.getId();
		}

		public Long getJPAPrimaryKey() {
			return jpaPrimaryKey;
		}

		public String getCloudantPrimaryKey() {
			return cloudantDocId;
		}

	};

	public abstract boolean isManaged(BaseEntity pEntity);
	/**
	 * Returns true for an empty list and stops at the first entity the subclass reports as
	 * unmanaged.
	 */
	public boolean isAllManaged(List<? extends BaseEntity> pEntities) {
		for (BaseEntity e : pEntities) {
			if (!isManaged(e)) return false;
		}
		return true;
	}

	public <T extends BaseEntity> List<T> getCollection(String pOwnerDocId, String pPurpose, List<String> pDocIds, Class<T> pClass) {
		return null;
	}
	/**
	 * Counts only the given id list, without loading any entity: null gives 0, and three ids give
	 * 3 even if some of them no longer resolve.
	 */
	public Integer getCollectionSize(String pOwnerDocId, String pPurpose, List<String> pDocIds, Class<?> pClass) {
		return pDocIds==null ? new Integer(0) : new Integer(pDocIds.size());
	}
	public abstract <T extends BaseEntity> T getInitializedEntity(String pDocId, Class<T> pClass);
	public abstract byte[] getAttachment(String pOwnerDocId, String pAttachmentName);
	public abstract void saveAttachment(BaseEntity pEntity, String pAttachmentName, byte[] pAttachmentData) throws SystemException;
	public abstract void removeAttachment(BaseEntity pEntity, String pAttachmentName) throws SystemException;

	/**
	 * Writes the audit record in its own short transaction, separate from any operation being
	 * audited.
	 */
	public void addAuditEntity(AuditEntity pEntity) throws SystemException {

		Object t = getTransaction();
		try {
			begin(t);
			persist(pEntity);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	public abstract List<AuditEntity> findAllAuditEntities();

	/**
	 * Extends the audit entity with the given fields and merges it in its own transaction.
	 * @throws SystemException 
	 * 
	 * @param pEntity -
	 *            the audit entity to modify
	 * @param fields - 
	 *            the fields to add to the audit entity
	 */
	public void modifyAuditEntityByExtend(AuditEntity pEntity,LinkedHashMap<String, String> fields) throws SystemException{
		Object t = getTransaction();
		try {
			begin(t);
			// The audit entity is changed before merge so the merged state carries the new fields;
			// if merge or commit throws, the finally block rolls the transaction back.
			pEntity.auditExtend(fields);
			merge(pEntity);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	public void modifyAuditEntityBySuccess(AuditEntity pEntity) throws SystemException{
		Object t = getTransaction();
		try {
			begin(t);
			// Marks the audit as ended successfully and then merges it, in the same pattern as the
			// extend variant.
			pEntity.auditEndSuccess();
			merge(pEntity);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	public void modifyAuditEntityByFailure(AuditEntity pEntity, String errorCode, String errorMessage) throws SystemException {
		Object t = getTransaction();
		try {
			begin(t);
			// Records the error code and message on the audit before merging, so the failure
			// details are stored in the same commit.
			pEntity.auditEndFail(errorCode, errorMessage);
			merge(pEntity);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	public TransactionEntity addTransaction(String runtimeName, TransactionType type, TransactionStatus status, Date timeCreated, Date timeUpdated, String userName,
			String appServerId, String description) throws NotFoundException, SystemException {
		final String sourceMethod = "addTransaction";
		sLogger.entering(sourceClass, sourceMethod);
		// The project lookup runs before the transaction begins, so a missing project throws
		// NotFoundException without opening any transaction.
		ProjectEntity project = getProject(runtimeName);
		if (project == null) {
			throw new NotFoundException(Messages.Keys.projectNotFound, new Object[] {runtimeName});
		}
		Object t = getTransaction();
		begin(t);
		try {
			TransactionEntity entity = new TransactionEntity();
			// The subclass assigns the id inside the open transaction and before any field is set,
			// so the id can depend on the transaction handle.
			updateTransactionId(t, entity);
			entity.setType(type);
			entity.setStatus(status);
			entity.setTimeCreated(timeCreated);
			entity.setTimeUpdated(timeUpdated);
			entity.setUserName(userName);
			entity.setAppServerId(appServerId);
			entity.setDescription(description);
			entity.setProject(project);
			// The project's transaction list may be null on a fresh project, so it is created
			// before the new entry is added; both sides of the link are set before persist.
			if (project.getTransactions() == null) {
				project.setTransactions(new ArrayList<TransactionEntity>());
			}
			project.getTransactions().add(entity);
			persist(entity);
			commit(t);
			return entity;
		} finally {
			rollbackIfNotComplete(t);
		}
	}
	public abstract TransactionEntity getTransactionById(String pRuntimeName, Long pRuntimeId, Expectation<TransactionEntity> expectation);
	public abstract void updateTransactionId(Object tx, TransactionEntity pEntity);
	public abstract List<TransactionEntity> getTransactions(String pRuntimeName);
	/**
	 * Loads every transaction of the runtime and sorts and pages the list in memory, limited to
	 * the fields in TransactionEntity.SORTABLE_FIELDS.
	 */
	public Page<TransactionEntity> getTransactions(String pRuntimeName, SortAndPageInfo pSPInfo) {
		List<TransactionEntity> list = getTransactions(pRuntimeName);
		return DataUtil.applySortAndPage(list, TransactionEntity.class, TransactionEntity.SORTABLE_FIELDS, pSPInfo);
	}
	public abstract List<TransactionEntity> getFailedTransactions(String pRuntimeName);
	public Page<TransactionEntity> getFailedTransactions(String pRuntimeName, SortAndPageInfo pSPInfo) {
		List<TransactionEntity> list = getFailedTransactions(pRuntimeName);
		return DataUtil.applySortAndPage(list, TransactionEntity.class, TransactionEntity.SORTABLE_FIELDS, pSPInfo);
	}
	public abstract TransactionEntity getLatestSynchronizeTransaction(String pRuntimeName);
	public abstract FarmConfigEntity getFarmConfig(String runtimeName, String serverId, Expectation<FarmConfigEntity> pExpectation);

	/**
	 * Registers a farm node or re-registers an existing one. A DEAD entry is reused and revived.
	 * An ALIVE entry is reused only when pOverwrite is true; otherwise ConflictException is
	 * thrown.
	 */
	public FarmConfigEntity addFarmConfig(FarmNode pFarmNode, boolean pOverwrite) throws ConflictException, Exception {
		final String sourceMethod = "addFarmConfig";
		sLogger.entering(sourceClass, sourceMethod);
		Object t = getTransaction();
		begin(t);
		FarmConfigEntity farmConfig = null;
		try {
			farmConfig = getFarmConfig(pFarmNode.getRuntime(), pFarmNode.getServerID(), Expectation.<FarmConfigEntity>none());
			// Example: an existing entry with status DEAD and pOverwrite false passes this check
			// and is switched back to ALIVE below; the same entry while ALIVE would throw.
			if ((farmConfig != null) && ( ! pOverwrite) && (farmConfig.getStatus()==FarmNodeStatus.ALIVE)) {
				throw new ConflictException(Messages.Keys.duplicateFarmConfig, new Object[] {pFarmNode.getRuntime(), pFarmNode.getServerID()});
			}
			boolean newFarmConfig = (farmConfig == null);
			if (newFarmConfig) {
				farmConfig = new FarmConfigEntity(pFarmNode.getRuntime(), pFarmNode.getServerID());
			}
			farmConfig.setStatus(FarmNodeStatus.ALIVE);
			farmConfig.setAppServerType(pFarmNode.getServerType().toString());
			farmConfig.setHost(pFarmNode.getHost());
			farmConfig.setPort(pFarmNode.getJmxPortNumber());

			// The admin credentials may be null.
			if ((pFarmNode.getAdminUser() != null) && (pFarmNode.getAdminPassword() != null)) {
				farmConfig.setAdminUser(pFarmNode.getAdminUser());
				farmConfig.setAdminPassword(pFarmNode.getAdminPassword());
			}
			// A null Tomcat port likewise leaves the previous value of a reused entry in place.
			if(pFarmNode.getTomcatPortNumber() != null)
				farmConfig.setTomcatPort(pFarmNode.getTomcatPortNumber());

			// Registration counts as a heartbeat, so the node starts with a fresh heartbeat time.
			farmConfig.setHeartbeatTime(new Date());
			// Only a new entity is persisted; a reused one was returned by getFarmConfig and is
			// only changed in place before commit.
			if (newFarmConfig) persist(farmConfig);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
		return farmConfig;
	}

	public void deleteFarmConfig(String pRuntimeName, String pServerId) throws NotFoundException, Exception {
		final String sourceMethod = "deleteFarmConfig";
		sLogger.entering(sourceClass, sourceMethod);
		Object t = getTransaction();
		begin(t);
		try {
			// The lookup passes the isNotNull expectation, and a null result is still skipped, so
			// the commit runs with nothing removed.
			FarmConfigEntity farmConfig = getFarmConfig(pRuntimeName, pServerId, Expectation.<FarmConfigEntity>isNotNull());
			if (farmConfig != null) remove(farmConfig);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	public void setNodeStatus(FarmNode pFarmNode, FarmNodeStatus pStatus) throws Exception  {	
		final String sourceMethod = "setNodeStatus";
		sLogger.entering(sourceClass, sourceMethod);
		Object t = getTransaction();
		begin(t);
		try {
			// Unlike deleteFarmConfig, a null result here becomes NotFoundException, naming the
			// server id first and the runtime second.
			FarmConfigEntity farmConfig = getFarmConfig(pFarmNode.getRuntime(), pFarmNode.getServerID(), Expectation.<FarmConfigEntity>isNotNull());
			if (farmConfig == null) {
				throw new NotFoundException(Messages.Keys.farmNodeNotFound, new Object[] {pFarmNode.getServerID(), pFarmNode.getRuntime()});
			}	
			farmConfig.setStatus(pStatus);

			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}


	public abstract List<FarmConfigEntity> getAllFarmConfigs();
	/**
	 * Filters the full farm config list in memory; nodes in any other status are left out.
	 */
	public List<FarmConfigEntity> getAliveFarmConfigs() {
		ArrayList<FarmConfigEntity> list = new ArrayList<FarmConfigEntity>();
		for (FarmConfigEntity fc : getAllFarmConfigs()) {
			if (fc.getStatus()==FarmNodeStatus.ALIVE) {
				list.add(fc);
			}
		}
		return list;
	}
	/**
	 * Matches the runtime name against each config's project name; pRuntimeName must not be null,
	 * because equals is called on it.
	 */
	public List<FarmConfigEntity> getFarmConfigsByRuntime(String pRuntimeName) {
		ArrayList<FarmConfigEntity> list = new ArrayList<FarmConfigEntity>();
		for (FarmConfigEntity fc : getAllFarmConfigs()) {
			if (pRuntimeName.equals(fc.getProjectName())) {
				list.add(fc);
			}
		}
		return list;
	}
	public abstract List<FarmConfigEntity> getFarmConfigsByServerId(String pServerId);
	/**
	 * Stamps the current time on an existing farm config; a missing config throws
	 * NotFoundException and the transaction is rolled back by the finally block.
	 */
	public void heartBeat(final String pRuntimeName, final String pServerId) throws NotFoundException, SystemException {
		Object t = getTransaction();
		begin(t);
		try {
			FarmConfigEntity entity = getFarmConfig(pRuntimeName, pServerId, Expectation.<FarmConfigEntity>isNotNull()); 
			if (entity == null) {
				throw new NotFoundException(Messages.Keys.farmNodeNotFound, new Object[] {pServerId, pRuntimeName});
			}
			entity.setHeartbeatTime(new Date());
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	public abstract ProjectEntity getProject(String pRuntimeName);
	public abstract List<ProjectEntity> getAllProjects();
	public ProjectEntity addProject(String pRuntimeName) throws ConflictException, SystemException {
		final String sourceMethod = "addProject";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName});
		// The duplicate check runs before and outside the transaction that persists the new
		// project.
		if (getProject(pRuntimeName) != null) {
			throw new ConflictException(Messages.Keys.duplicateProject, new Object[] {pRuntimeName});
		}
		Object t = getTransaction();
		try {
			begin(t);
			// The project is created with a null first constructor argument, and the stored entity
			// is returned after commit.
			ProjectEntity entity = new ProjectEntity(null, pRuntimeName);
			persist(entity);
			commit(t);
			return entity;
		} finally {
			rollbackIfNotComplete(t);
		}
	}
	/**
	 * Deleting a runtime that does not exist is a silent no-op, not an error.
	 */
	public void deleteProject(String pRuntimeName) throws SystemException {
		final String sourceMethod = "deleteProject";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName});
		Object t = getTransaction();
		try {
			// The project is looked up before begin; on the early return the finally block still
			// calls rollbackIfNotComplete on the handle that was never begun.
			ProjectEntity entity = getProject(pRuntimeName);
			if (entity == null) return;
			begin(t);	
			// All dependents are unlinked or removed in the same transaction before the project
			// itself, so one failure rolls the whole deletion back.
			unlinkApplications(entity);
			unlinkAdapters(entity);
			unlinkFarmConfigs(entity);
			unlinkBeaconTriggers(entity);
			unlinkClientConfigProfiles(entity);
			remove(entity);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}
	private void unlinkApplications(ProjectEntity pEntity) {
		sLogger.entering(sourceClass, "unlinkApplications", new Object[] {pEntity});
		// The loop walks a copy, since a lazy collection is refilled in place by the setter below.
		Collection<ApplicationEntity> applications = new ArrayList<ApplicationEntity>(pEntity.getApplications());
		pEntity.setApplications(new ArrayList<ApplicationEntity>());
		for (ApplicationEntity app : applications) {
			// An application is deleted only when removeProject returns true for it; otherwise
			// only the link to this project is dropped.
			if (app.removeProject(pEntity)) remove(app);
		}
	}
	private void unlinkAdapters(ProjectEntity pEntity) {
		final String sourceMethod = "unlinkAdapters";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pEntity});
		// Walks a copy, as unlinkApplications does, because the project's adapter list is replaced
		// just below.
		Collection<AdapterEntity> adapters = new ArrayList<AdapterEntity>(pEntity.getAdapters());
		pEntity.setAdapters(new ArrayList<AdapterEntity>());
		for (AdapterEntity adapter : adapters) {
			if (adapter.removeProject(pEntity)) remove(adapter);
		}
	}
	private void unlinkFarmConfigs(ProjectEntity pEntity) {
		final String sourceMethod = "unlinkFarmConfigs";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pEntity});
		// Farm configs are found by runtime name, not through the project entity, and each one is
		// removed outright.
		Collection<FarmConfigEntity> farmConfigs = getFarmConfigsByRuntime(pEntity.getName());
		for (FarmConfigEntity farmConfig : farmConfigs) {
			remove(farmConfig);
		}
	}
	private void unlinkBeaconTriggers(ProjectEntity pEntity) {
		final String sourceMethod = "unlinkBeaconTriggers";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pEntity});
		// Beacon triggers of the runtime are removed outright, with no unlinking step.
		Collection<BeaconTriggerEntity> beaconTriggers = getBeaconTriggers(pEntity.getName());
		for (BeaconTriggerEntity beaconTrigger : beaconTriggers) {
			remove(beaconTrigger);
		}
	}
	private void unlinkClientConfigProfiles(ProjectEntity pEntity) {
		final String sourceMethod = "unlinkClientConfigProfiles";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pEntity});
		// Every client config profile of the runtime is removed outright.
		Collection<ClientConfigProfileEntity> profiles = getAllConfigProfiles(pEntity.getName());
		for (ClientConfigProfileEntity profile : profiles) {
			remove(profile);
		}
	}

	// Checks for any uncompleted synchronizes for a given project
	public abstract boolean isSynchronizing(String pRuntimeName);

	public abstract AdapterEntity getAdapter(String pRuntimeName, String pAdapterName, Expectation<AdapterEntity> pExpectation);
	public abstract List<AdapterEntity> getAdapters(String pRuntimeName);
	
	/**
	 * Loads the full adapter list of the runtime only to take its size.
	 */
	public int getNumberOfAdapters(String pRuntimeName){
		final String sourceMethod = "getNumberOfAdapters";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName});
		List<AdapterEntity> list = getAdapters(pRuntimeName);
		return list.size();
	}
	/**
	 * In-memory sort and page over the whole adapter list, restricted to
	 * AdapterEntity.SORTABLE_FIELDS.
	 */
	public Page<AdapterEntity> getAdapters(String pRuntimeName, SortAndPageInfo spInfo) {
		List<AdapterEntity> list = getAdapters(pRuntimeName);
		return DataUtil.applySortAndPage(list, AdapterEntity.class, AdapterEntity.SORTABLE_FIELDS, spInfo);		
	}

	/**
	 * Both the missing-project check and the duplicate-name check run before the transaction, so
	 * either failure throws before any write begins.
	 */
	public AdapterEntity addAdapter(String runtimeName, String name, Date deployTime, String platformVersion, String resourceHash, Serializable resource) throws NotFoundException, ConflictException, Exception {
		final String sourceMethod = "addAdapter";
		sLogger.entering(sourceClass, sourceMethod);		
		ProjectEntity project = getProject(runtimeName);
		if (project == null) {
			throw new NotFoundException(Messages.Keys.projectNotFound, new Object[] {runtimeName});
		}
		if (getAdapter(runtimeName, name, Expectation.<AdapterEntity>isNull()) != null) {
			throw new ConflictException(Messages.Keys.duplicateAdapter, new Object[] {name, runtimeName});
		}
		Object t = getTransaction();
		begin(t);
		try {
			// The new adapter gets a null first argument and an empty byte array as its last
			// constructor argument.
			AdapterEntity adapter  = new AdapterEntity(null, name, deployTime, platformVersion, resourceHash, resource, new byte[0]);		
			// The link is kept on both sides: the project's adapter list, created if null, and a
			// new one-element project list on the adapter.
			Collection<AdapterEntity> coll = project.getAdapters();
			if (coll == null) {
				coll = new ArrayList<AdapterEntity>();
				project.setAdapters(coll);
			}
			coll.add(adapter);
			Collection<ProjectEntity> coll2 = new ArrayList<ProjectEntity>();
			coll2.add(project);
			adapter.setProjects(coll2);
			// The new adapter is persisted and the owning project merged, so both sides of the
			// link are written in the same commit.
			persist( adapter );
			merge( project );
			commit(t);
			return adapter;
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	public void deleteAdapter(String runtimeName, String adapterName) throws Exception {
		final String sourceMethod = "deleteAdapter";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {runtimeName, adapterName});
		ProjectEntity project = getProject(runtimeName);
		if (project == null) {
			throw new NotFoundException(Messages.Keys.projectNotFound, new Object[] {runtimeName});
		}
		AdapterEntity adapter = null;
		// Linear search by exact name that stops at the first match; a project whose adapter list
		// is null would fail here with NullPointerException.
		for (AdapterEntity ada : project.getAdapters()) {
			if (ada.getName().equals(adapterName)) {
				adapter = ada;
				break;
			}
		}
		if (adapter == null) {
			throw new NotFoundException(Messages.Keys.adapterNotFoundInProject, new Object[] {runtimeName, adapterName});
		}
		Object t = getTransaction();
		begin(t);
		try {
			// The adapter entity itself is removed only when removeProject returns true; the
			// project is merged either way so its changed list is saved.
			if (adapter.removeProject(project)) remove(adapter);
			merge(project);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	/* Mobile push notifications */	

	/**
	 * Creates a push environment with the given name and platform. When an application is given, the
	 * push environment name must belong to that application, and the push environment is added to it.
	 * 
	 * @param pName used as the push environment name 
	 * @param pPlatform environment platform
	 * @param pApplication parent application entity
	 * @return a new push environment for the application and platform
	 */
	public PushEnvironmentEntity createPushEnvironment(String pName, String pPlatform, ApplicationEntity pApplication){
		// Builds the entity without persisting it and without a transaction of its own; only the
		// application, when one is given, is merged here.
		PushEnvironmentEntity pushEnv = new PushEnvironmentEntity();
		pushEnv.setName(pName);
		pushEnv.setPlatform(pPlatform);
		pushEnv.setApplication(pApplication);
		// Below is relevant only when pushEnv is within an application
		if(pApplication != null){
			// Make sure deployable name is correct
			String applicationName = GeneralUtil.getAppIdFromDeployableName(pName);
			if ( !DataUtil.isEqual(applicationName, pApplication.getName()) ) {
				throw new IllegalStateException("Illegal push environment name " + pName+", should start with "+pApplication.getName());
			}
			if(pApplication.getPushEnvironments()==null){
				pApplication.setPushEnvironments(new ArrayList<PushEnvironmentEntity>());
			}
			// The push environments list is created if it is null, so the first environment of an
			// application can be added.
			pApplication.getPushEnvironments().add(pushEnv);
			merge(pApplication);
		}
		return pushEnv;
	}
	public abstract PushEnvironmentEntity getPushEnvironment(String runtimeName, String pushEnvironmentName, Expectation<PushEnvironmentEntity> expectation);
	/**
	 * Builds the deployable name from the application, environment and version and delegates to
	 * the single-name lookup; the environment string must be accepted by Environment.get.
	 */
	public PushEnvironmentEntity getPushEnvironment(String runtimeName, String applicationName, String environment, String version, Expectation<PushEnvironmentEntity> expectation) {
		final String sourceMethod = "getPushEnvironment";
		sLogger.entering(sourceClass, sourceMethod);		
		// Build the deployable name of the push environment
		String pushEnvironmentName = GeneralUtil.getDeployableName(applicationName, Environment.get(environment), version, false);
		return getPushEnvironment(runtimeName, pushEnvironmentName, expectation);
	}
	
	public abstract PushTagEntity getPushTag(String runtimeName, String applicationName, String tagName, Expectation<PushTagEntity> expectation);
	public Collection<PushTagEntity> getPushTags(String runtimeName, String applicationName) {
		// The application is dereferenced right after the lookup, so the result depends on the
		// isNotNull expectation handling a missing application.
		ApplicationEntity app = getApplication(runtimeName, applicationName, Expectation.<ApplicationEntity>isNotNull());		
		return app.getPushTags();
	}

	public abstract ApplicationEntity getApplication(String pRuntimeName, String pApplicationName, Expectation<ApplicationEntity> expectation);
	public abstract List<ApplicationEntity> getApplications(String pRuntimeName);
	
	/**
	 * Loads the full application list of the runtime only to count it.
	 */
	public int getNumberOfApplications(String pRuntimeName){
		final String sourceMethod = "getNumberOfApplications";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName});
		List<ApplicationEntity> list = getApplications(pRuntimeName);
		return list.size();
	}
	
	/**
	 * In-memory sort and page over the whole application list, restricted to
	 * ApplicationEntity.SORTABLE_FIELDS.
	 */
	public Page<ApplicationEntity> getApplications(String pRuntimeName, SortAndPageInfo spInfo) {
		List<ApplicationEntity> list = getApplications(pRuntimeName);
		return DataUtil.applySortAndPage(list, ApplicationEntity.class, ApplicationEntity.SORTABLE_FIELDS, spInfo);		
	}

	public ApplicationEntity addApplication(String runtimeName, String name, String displayName, String description, Serializable thumbnail, String platformVersion) throws NotFoundException, ConflictException, SystemException {
		final String sourceMethod = "addApplication";
		sLogger.entering(sourceClass, sourceMethod);
		ProjectEntity project = getProject(runtimeName);
		if (project == null) {
			throw new NotFoundException(Messages.Keys.projectNotFound, new Object[] {runtimeName});
		}
		// Duplicate detection uses the isNull expectation, and a non-null result is turned into
		// ConflictException before any transaction is opened.
		ApplicationEntity application = getApplication(runtimeName, name, Expectation.<ApplicationEntity>isNull());
		if (application != null) {
			throw new ConflictException(Messages.Keys.duplicateApplicationInProject, new Object[] {runtimeName, name});
		}
		Object t = getTransaction();
		begin(t);
		try {
			// Linked the same way as addAdapter: the application is added to the project's list,
			// created if null, and gets a one-element project list.
			application  = new ApplicationEntity(null, name, displayName, description, thumbnail, platformVersion);			
			Collection<ApplicationEntity> coll = project.getApplications();
			if (coll == null) {
				coll = new ArrayList<ApplicationEntity>();
				project.setApplications(coll);
			}
			coll.add(application);
			Collection<ProjectEntity> coll2 = new ArrayList<ProjectEntity>();
			coll2.add(project);
			application.setProjects(coll2);
			persist(application);
			merge(project);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
		// Returned after the finally block, so the caller gets the same entity object that was
		// persisted.
		return application;
	}

	public void deleteApplication(String runtimeName, String applicationName) throws NotFoundException, SystemException {
		final String sourceMethod = "deleteApplication";
		sLogger.entering(sourceClass, sourceMethod);
		ProjectEntity project = getProject(runtimeName);
		if (project == null) {
			throw new NotFoundException(Messages.Keys.projectNotFound, new Object[] {runtimeName});
		}
		ApplicationEntity application = null;
		// Finds the application by exact name in the project's own list and keeps the first match.
		for (ApplicationEntity app : project.getApplications()) {
			if (app.getName().equals(applicationName)) {
				application = app;
				break;
			}
		}
		if (application == null) {
			throw new NotFoundException(Messages.Keys.applicationNotFoundInProject, new Object[] {runtimeName, applicationName});
		}
		Object t = getTransaction();
		begin(t);
		try {
			// Deletes the application only when removeProject returns true; the project is merged
			// in every case to save the shortened list.
			if (application.removeProject(project)) remove(application);
			merge(project);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
	}

	/**
	 * Returns the latest deploy time among the application's environments, or null when it has
	 * none. Example: deploy times of the 1st, 5th and 3rd of a month give the 5th.
	 */
	public Date getApplicationLastModifiedDate(String pRuntimeName, String pApplicationName) {
		Date result = null;
		ApplicationEntity app = getApplication(pRuntimeName, pApplicationName, Expectation.<ApplicationEntity>isNotNull());
		if (app == null) return null;
		for (ApplicationEnvironmentEntity env : app.getApplicationEnvironments()) {
			Date deployTime = env.getDeployTime();
			// The first environment seeds the result, and a later one replaces it only if strictly
			// after; a null deploy time on any environment after the first would throw here.
			if (result == null || deployTime.after(result)) {
				result = deployTime;
			}
		}
		return result;
	}

	public ApplicationEnvironmentEntity getApplicationEnvironment(String pRuntimeName, String pApplicationName, String pEnvironment, String pVersion) {
		final String sourceMethod = "getApplicationEnvironment";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName, pApplicationName, pEnvironment, pVersion});
		try {
			// Takes the first of the filtered environments in list order; null when no environment
			// matches.
			List<ApplicationEnvironmentEntity> list = getApplicationEnvironments(pRuntimeName, pApplicationName, pEnvironment, pVersion);
			ApplicationEnvironmentEntity result = null;
			if (list != null && list.size() > 0)
				result = list.get(0);

			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}

	public List<ApplicationEnvironmentEntity> getApplicationEnvironments(String pRuntimeName, String pApplicationName, String pEnvironment, String pVersion) {
		final String sourceMethod = "getApplicationEnvironments";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName, pApplicationName, pEnvironment, pVersion});
		
		try {
			// Returns all of the application's environments that pass both filters; a null filter
			// argument matches any value.
			ApplicationEntity appEntity = getApplication(pRuntimeName, pApplicationName, Expectation.<ApplicationEntity>isNotNull());
			List<ApplicationEnvironmentEntity> result;
			if (appEntity != null) {
				result = new ArrayList<ApplicationEnvironmentEntity>();
				for(ApplicationEnvironmentEntity env : appEntity.getApplicationEnvironments()) {
					boolean ok = true;
					// Example: pEnvironment set to one environment and pVersion null keeps every
					// version of that environment; setting both keeps only exact matches on both.
					if (pEnvironment != null && ! pEnvironment.equals(env.getEnvironment())) ok = false;
					if (pVersion != null && ! pVersion.equals(env.getVersion())) ok = false;
					if (ok) result.add(env);
				}
			} else {
				// A missing application yields the shared immutable empty list, so callers must
				// not add to the result.
				result = Collections.emptyList();
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e; 
		}
	}
	
	/**
	 * Counts with the same two filters as getApplicationEnvironments but without building a list;
	 * a missing application gives 0.
	 */
	public int getNumberOfApplicationEnvironments(String pRuntimeName, String pApplicationName, String pEnvironment, String pVersion){
		final String sourceMethod = "getNumberOfApplicationEnvironments";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName, pApplicationName, pEnvironment, pVersion});
		try {
			int result = 0;
			// This lookup passes Expectation.none(), not isNotNull, and relies on the null check
			// below to return 0.
			ApplicationEntity appEntity = getApplication(pRuntimeName, pApplicationName, Expectation.<ApplicationEntity>none());
			if (appEntity != null) {
				for(ApplicationEnvironmentEntity env : appEntity.getApplicationEnvironments()) {
					boolean ok = true;
					if (pEnvironment != null && ! pEnvironment.equals(env.getEnvironment())) ok = false;
					if (pVersion != null && ! pVersion.equals(env.getVersion())) ok = false;
					if (ok) result ++;
				}
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e; 
		}
	}
	

	/**
	 * Concatenates the environments of every application in the runtime, in application order,
	 * with no filtering.
	 */
	public List<ApplicationEnvironmentEntity> getAllApplicationEnvironments(String pRuntimeName) {
		final String sourceMethod = "getAllApplicationEnvironments";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pRuntimeName});
		
		try{
			List<ApplicationEnvironmentEntity> result = new ArrayList<ApplicationEnvironmentEntity>();
			List<ApplicationEntity> apps = getApplications(pRuntimeName);
			for (ApplicationEntity a : apps)
				result.addAll(a.getApplicationEnvironments());
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e; 
		}
	}	
	

	public abstract BeaconEntity getBeacon(String pBeaconRegion, int pBeaconMajor, int pBeaconMinor, Expectation<BeaconEntity> expectation);
	public abstract List<BeaconEntity> getBeacons(String pBeaconRegion, int pBeaconMajor, int pBeaconMinor);

	public abstract BeaconTriggerEntity getBeaconTrigger(String pRuntimeName, String triggerName, Expectation<BeaconTriggerEntity> expectation);
	public abstract List<BeaconTriggerEntity> getBeaconTriggers(String pRuntimeName);

	public abstract BeaconTriggerAssociationEntity getBeaconTriggerAssociation(PrimaryKey pRuntimeKey, String pBeaconRegion, String pBeaconProximityUuid,
			String pApplicationVersionId, int pBeaconMinor, int pBeaconMajor, Expectation<BeaconTriggerAssociationEntity> expectation);
	public abstract List<BeaconTriggerAssociationModel> getBeaconTriggerAssociationModels(PrimaryKey pRuntimeKey, String pBeaconRegion, String pBeaconProximityUuid,
			String pApplicationVersionId, int pBeaconMinor, int pBeaconMajor);

	public abstract ClientConfigProfileEntity createConfigProfile();
	public ClientConfigProfileEntity addConfigProfile(String runtimeName, ClientConfigProfileEntity entity) throws NotFoundException, SystemException {
		Object t = getTransaction();
		begin(t);
		try {
			ProjectEntity project = getProject(runtimeName);
			if (project == null) {
				throw new NotFoundException(Messages.Keys.projectNotFound, new Object[] {runtimeName});
			}
			entity.setProject(project);
			persist(entity);
			commit(t);
		} finally {
			rollbackIfNotComplete(t);
		}
		return entity;
	}

	public abstract List<ClientConfigProfileEntity> getAllConfigProfiles(String pRuntimeName);

	/**
	 * Returns one more than the highest existing priority, so a new profile ranks after all
	 * others. Example: priorities 3 and 7 give 8; no profiles give 0.
	 */
	public int getNextPriorityNumber(String pRuntimeName) {
		List<ClientConfigProfileEntity> profiles = getAllConfigProfiles(pRuntimeName);
		int prio = Integer.MIN_VALUE;
		for(ClientConfigProfileEntity p : profiles) {
			prio = Math.max(p.getPriority(), prio);
		}
		// Integer.MIN_VALUE is the marker for an empty list; a profile whose priority is exactly
		// that value is also treated as empty.
		if (prio == Integer.MIN_VALUE) return 0;
		return prio + 1;
	}
	public abstract ClientConfigProfileEntity getConfigProfileById(String runtimeName, long profileId, Expectation<ClientConfigProfileEntity> pExpectation);

	/**
	 * Creates or refreshes the admin node record and always marks it ALIVE, so a node earlier
	 * flagged DEAD comes back on restart.
	 */
	public void addOrUpdateAdminNode(String pMbeanObjectName) throws SystemException {
		final String sourceMethod = "addOrUpdateAdminNode";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pMbeanObjectName});
		try {
			Date now = new Date();
			final long threeMinutesInMillis = 3 * 60 * 1000;
			
			// The heartbeat is set three minutes ahead of now, which gives a starting node that
			// long of extra margin before the timeout check in getAliveAdminNodes can flag it.
			Date in3minutes = new Date(System.currentTimeMillis() + threeMinutesInMillis);
			Object t = getTransaction();
			try {
				begin(t);
				AdminNodeEntity node = getAdminNode(pMbeanObjectName);
				if (node == null) {
					node = new AdminNodeEntity();
					node.setMbeanObjectName(pMbeanObjectName);
					node.setStartTime(now);
					node.setHeartbeatTime(in3minutes);
					node.setStatus(FarmNodeStatus.ALIVE);
					persist(node);
				} else {
					// An existing node gets a new start time as well, so the start time reflects
					// the latest call, not the first one.
					node.setStartTime(now);
					node.setHeartbeatTime(in3minutes);
					node.setStatus(FarmNodeStatus.ALIVE);
				}
				commit(t);
			} finally {
				rollbackIfNotComplete(t);
			}
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		} catch (SystemException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		} finally {
			sLogger.exiting(sourceClass, sourceMethod);
		}
	}

	/**
	 * Records a heartbeat and returns whether the node is still ALIVE. It returns false for an
	 * unknown node and for one flagged DEAD, and in the DEAD case the heartbeat time is still
	 * updated.
	 */
	public boolean updateAdminNodeHeartBeat(String pMbeanObjectName) throws SystemException {
		final String sourceMethod = "updateAdminNodeHeartBeat";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pMbeanObjectName});
		try {
			boolean result = false;
			// The lookup runs outside the transaction, and no transaction is opened at all for an
			// unknown node.
			AdminNodeEntity node = getAdminNode(pMbeanObjectName);
			if (node != null) {
				Object t = getTransaction();
				try {
					begin(t);
					node.setHeartbeatTime(new Date());
					result = (node.getStatus() == FarmNodeStatus.ALIVE);
					commit(t);
				} finally {
					rollbackIfNotComplete(t);
				}
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		} catch (SystemException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}

	/**
	 * Removing an unknown admin node is a silent no-op; the exit log entry is still written by the
	 * outer finally block.
	 */
	public void removeAdminNode(String pMbeanObjectName) throws SystemException {
		final String sourceMethod = "removeAdminNode";
		sLogger.entering(sourceClass, sourceMethod, new Object[] {pMbeanObjectName});
		try {
			AdminNodeEntity node = getAdminNode(pMbeanObjectName);
			if (node == null) return;
			Object t = getTransaction();
			try {
				begin(t);
				remove(node);
				commit(t);
			} finally {
				rollbackIfNotComplete(t);
			}
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		} catch (SystemException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		} finally {
			sLogger.exiting(sourceClass, sourceMethod);
		}
	}

	/**
	 * Returns the ALIVE nodes whose heartbeat plus the farm timeout has not passed, and as a side
	 * effect marks expired nodes DEAD and commits that change.
	 */
	public List<AdminNodeEntity> getAliveAdminNodes() throws SystemException {
		final String sourceMethod = "getAliveAdminNodes";
		sLogger.entering(sourceClass, sourceMethod);
		try {
			List<AdminNodeEntity> list = getAllAdminNodes();
			int timeout = FarmNodesFactory.getHeartBeatTimeout(); // in seconds
			sLogger.finest("Admin node member heartbeat timeout is " + timeout + " seconds (approx " + Math.floor(timeout/60) +" minutes)");
			Calendar now = Calendar.getInstance();
			// A single Calendar is reused for every node; setTime resets it to each node's
			// heartbeat before the timeout is added.
			Calendar heartbeatPlusTimeout = Calendar.getInstance();
			ArrayList<AdminNodeEntity> result = new ArrayList<AdminNodeEntity>();
			Object t = getTransaction();
			try {
				begin(t);
				for (AdminNodeEntity node : list) {
					if (node.getStatus() == FarmNodeStatus.ALIVE) {
						String mbeanObjectName = node.getMbeanObjectName();
						Date heartbeatTime = node.getHeartbeatTime();
						heartbeatPlusTimeout.setTime(heartbeatTime);
						// Adding the timeout to the SECOND field relies on the lenient default
						// Calendar to carry over. Example: heartbeat 10:00:50 with a 90 second
						// timeout sets second 140, which normalizes to 10:02:20.
						heartbeatPlusTimeout.set(Calendar.SECOND, heartbeatPlusTimeout.get(Calendar.SECOND) + timeout);
						sLogger.finer("Checking heartbeat timeout for admin node " + mbeanObjectName + " now: " + now.getTime().toString() + " versus heartbeat + timeout: " + heartbeatPlusTimeout.getTime().toString());  
						// A node is expired only when now is strictly after heartbeat plus
						// timeout; exactly at the limit it still counts as alive.
						if (now.after(heartbeatPlusTimeout)) {
							node.setStatus(FarmNodeStatus.DEAD);
							sLogger.fine("Admin node member " + mbeanObjectName + " heartbeat timeout reached. It has been flagged as unavailable.");
						} else {
							result.add(node);
						}
					}
				}
				// The commit stores the DEAD flags set in the loop; nodes already DEAD are neither
				// returned nor changed.
				commit(t);
			} finally {
				rollbackIfNotComplete(t);
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		} catch (SystemException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}
	public abstract AdminNodeEntity getAdminNode(String pMbeanObjectName);	
	public abstract List<AdminNodeEntity> getAllAdminNodes();

}
