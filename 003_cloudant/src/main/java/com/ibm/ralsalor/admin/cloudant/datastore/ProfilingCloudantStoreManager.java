/*
 * Adds timing output around the CloudantStoreManager data store calls that it overrides. Each
 * override takes a wall-clock start time in milliseconds and delegates to the same superclass
 * method with unchanged arguments. It then hands a label and the start time to printExecutionTime,
 * which writes one line to standard output, and returns the superclass result as it came. The only
 * shared state is the static NumberFormat: it is set up once in a static initializer and used
 * under the class lock. Instances hold no fields of their own beyond what the superclass keeps.
 */
package com.ibm.ralsalor.admin.cloudant.datastore;

import com.cloudant.client.api.CloudantClient;
import com.cloudant.client.api.Database;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.Expectation;
import com.ibm.ralsalor.admin.datastore.Page;
import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;
import com.ibm.ralsalor.admin.entity.AdapterEntity;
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
import com.ralsalor.common.type.BeaconTriggerAssociationModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * This variant of {@link CloudantStoreManager} prints to STDOUT the number of seconds 
 * each data store API call takes during method execution.
 */
class ProfilingCloudantStoreManager extends CloudantStoreManager {

	/**
	 * Passes the database, client, options and thread pool straight to the superclass, so this
	 * variant is built exactly like the plain manager and differs only in the timing lines it
	 * prints.
	 */
	ProfilingCloudantStoreManager(Database pDatabase, CloudantClient pClient,
		CloudantOptions pOptions, ExecutorService pThreadPool) {
		super(pDatabase, pClient, pOptions, pThreadPool);
	}

	/**
	 * Shared by every instance and every thread. It is created in the static block below before
	 * any instance can exist. DecimalFormat is not synchronized, so every use goes through the
	 * synchronized printExecutionTime.
	 */
	private static NumberFormat fmt;
	static {
		// Locale.US fixes the decimal point and grouping separator no matter what the default
		// locale is. For example, 1234567 ms prints as "1,234.567" rather than using a comma as
		// the decimal mark.
		fmt = DecimalFormat.getNumberInstance(Locale.US);
		// Caps output at three decimals, which matches millisecond resolution. Multiplying by
		// 1.e-3 can yield values such as 1.2340000000000002 for 1234 ms, and this cap prints them
		// as "1.234". Trailing zeros are dropped, so 1500 ms prints "1.5" and 0 ms prints "0".
		fmt.setMaximumFractionDigits(3);
	}

	/**
	 * Prints the number of seconds a method takes to execute
	 * 
	 * @param pMethodName The name of the method
	 * @param pStartTime The start time in milliseconds
	 */
	private static synchronized void printExecutionTime(String pMethodName, long pStartTime) {
		// The elapsed milliseconds are converted to seconds by multiplying the long by 1.e-3 as a
		// double. For a start time 2345 ms ago this prints "Method getProject took 2.345 sec." The
		// static synchronized modifier locks on the class, so concurrent callers cannot interleave
		// inside the shared formatter.
		System.out.println("Method " + pMethodName + " took " + fmt.format((System.currentTimeMillis() - pStartTime) * 1.e-3) + " sec.");
	}

	@Override
	void ensureFullCommit() throws SystemException {
		// Each override follows the same three steps. It takes the start time before delegating
		// and prints after super returns. If super throws, no line is printed for that call and
		// the exception reaches the caller unchanged.
		long start = System.currentTimeMillis();
		// Any overridden method that the superclass calls from inside this one is dispatched to
		// this class as well. Such nested calls print their own lines before this one, and their
		// time is also included in this total.
		super.ensureFullCommit();
		printExecutionTime("ensureFullCommit", start);
	}

	@Override
	void commitOrFlushBulk(BulkTransaction t, boolean flush) throws SystemException {
		// Both the commit case and the flush case are timed under one label, so the printed line
		// does not show which value the flush argument had.
		long start = System.currentTimeMillis();
		super.commitOrFlushBulk(t, flush);
		printExecutionTime("commitOrFlushBulk", start);
	}

	@Override
	public <T extends BaseEntity> T getInitializedEntity(String pDocId,
		Class<T> pEntityClass) {
		long start = System.currentTimeMillis();
		// The result is captured before printing so the reported time covers only the superclass
		// work. The same object is then returned, with no copy made here.
		T rv = super.getInitializedEntity(pDocId, pEntityClass);
		printExecutionTime("getInitializedEntity", start);
		return rv;
	}

	@Override
	public byte[] getAttachment(String pDocId, String pAttachmentName) {
		long start = System.currentTimeMillis();
		// The attachment bytes are returned exactly as the superclass produced them. The printed
		// time therefore covers the superclass work of fetching them.
		byte[] rv = super.getAttachment(pDocId, pAttachmentName);
		printExecutionTime("getAttachment", start);
		return rv;
	}

	@Override
	public void saveAttachment(BaseEntity pEntity, String pAttachmentName,
		byte[] pContent) throws SystemException {
		long start = System.currentTimeMillis();
		// Saving and removing attachments are timed the same way as reads. The SystemException
		// declared by the superclass propagates without being caught here.
		super.saveAttachment(pEntity, pAttachmentName, pContent);
		printExecutionTime("saveAttachment", start);
	}

	@Override
  public void removeAttachment(BaseEntity pEntity, String pAttachmentName)
	throws SystemException {
		long start = System.currentTimeMillis();
		super.removeAttachment(pEntity, pAttachmentName);
		printExecutionTime("removeAttachment", start);
	}

	@Override
  public void refresh(BaseEntity pEntity) {
		long start = System.currentTimeMillis();
	  // A void call is timed just like a value-returning one: start, delegate, print.
	  super.refresh(pEntity);
	  printExecutionTime("refresh", start);
	}

	@Override
  public <T extends BaseEntity> List<T> getCollection(String pOwnerDocId,
    String pPurpose, List<String> pDocIds, Class<T> pClass) {
		long start = System.currentTimeMillis();
	  // The owner id, purpose, id list and class are forwarded untouched. The printed time
	  // therefore reflects whatever lookup the superclass does for that exact list.
	  List<T> rv = super.getCollection(pOwnerDocId, pPurpose, pDocIds, pClass);
	  printExecutionTime("getCollection", start);
	  return rv;
	}

	@Override
  public Integer getCollectionSize(String pOwnerDocId, String pPurpose,
    List<String> pDocIds, Class<?> pClass) {
		long start = System.currentTimeMillis();
	  // Timed separately from getCollection under its own label, so the two calls can be compared
	  // in the output.
	  Integer rv = super.getCollectionSize(pOwnerDocId, pPurpose, pDocIds, pClass);
	  printExecutionTime("getCollectionSize", start);
	  return rv;
	}

	@Override
  public void addAuditEntity(AuditEntity pEntity) throws SystemException {
		long start = System.currentTimeMillis();
	  // Timing wraps the audit write itself. Any exception from super skips the print.
	  super.addAuditEntity(pEntity);
	  printExecutionTime("addAuditEntity", start);
	}

	@Override
  public List<AuditEntity> findAllAuditEntities() {
		long start = System.currentTimeMillis();
	  List<AuditEntity> rv = super.findAllAuditEntities();
	  printExecutionTime("findAllAuditEntities", start);
	  return rv;
	}

	@Override
  public TransactionEntity getTransactionById(String project, Long id,
    Expectation<TransactionEntity> expectation) {
		long start = System.currentTimeMillis();
	  // The Expectation argument is forwarded as is, so whatever the superclass does with it,
	  // including any exception, happens inside the timed span.
	  TransactionEntity rv = super.getTransactionById(project, id, expectation);
	  printExecutionTime("getTransactionById", start);
	  return rv;
	}

	@Override
  public List<TransactionEntity> getTransactions(String pRuntimeName) {
		long start = System.currentTimeMillis();
	  // The list overload is labelled plainly. The paged overload below adds a "/2" suffix so the
	  // two can be told apart in the output.
	  List<TransactionEntity> rv = super.getTransactions(pRuntimeName);
	  printExecutionTime("getTransactions", start);
	  return rv;
	}

	@Override
  public Page<TransactionEntity> getTransactions(String pRuntimeName, SortAndPageInfo pSPInfo) {
	  long start = System.currentTimeMillis();
	  Page<TransactionEntity> rv = super.getTransactions(pRuntimeName, pSPInfo);
	  // The "/2" suffix marks the overload that takes SortAndPageInfo. The same convention is used
	  // for getFailedTransactions, getAdapters and getApplications.
	  printExecutionTime("getTransactions/2", start);
	  return rv;
	}

	@Override
  public List<TransactionEntity> getFailedTransactions(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  List<TransactionEntity> rv = super.getFailedTransactions(pRuntimeName);
	  printExecutionTime("getFailedTransactions", start);
	  return rv;
	}

	@Override
  public Page<TransactionEntity> getFailedTransactions(String pRuntimeName,
    SortAndPageInfo pSPInfo) {
	  long start = System.currentTimeMillis();
	  Page<TransactionEntity> rv = super.getFailedTransactions(pRuntimeName, pSPInfo);
	  // Paged failed-transaction lookup; the suffix keeps its line distinct from the list form
	  // above.
	  printExecutionTime("getFailedTransactions/2", start);
	  return rv;
	}

	@Override
  public TransactionEntity getLatestSynchronizeTransaction(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  TransactionEntity rv = super.getLatestSynchronizeTransaction(pRuntimeName);
	  printExecutionTime("getLatestSynchronizeTransaction", start);
	  return rv;
	}

	@Override
  public FarmConfigEntity getFarmConfig(String pRuntimeName, String pServerID,
    Expectation<FarmConfigEntity> expectation) {
	  long start = System.currentTimeMillis();
	  // The runtime name, server id and Expectation pass through unchanged.
	  FarmConfigEntity rv = super.getFarmConfig(pRuntimeName, pServerID, expectation);
	  printExecutionTime("getFarmConfig", start);
	  return rv;
	}

	@Override
  public List<FarmConfigEntity> getAllFarmConfigs() {
	  long start = System.currentTimeMillis();
	  List<FarmConfigEntity> rv = super.getAllFarmConfigs();
	  printExecutionTime("getAllFarmConfigs", start);
	  return rv;
	}

	@Override
  public List<FarmConfigEntity> getAliveFarmConfigs() {
	  long start = System.currentTimeMillis();
	  // Timed under its own label, so its line can be compared with the getAllFarmConfigs line
	  // above.
	  List<FarmConfigEntity> rv = super.getAliveFarmConfigs();
	  printExecutionTime("getAliveFarmConfigs", start);
	  return rv;
	}

	@Override
  public List<FarmConfigEntity> getFarmConfigsByRuntime(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  List<FarmConfigEntity> rv = super.getFarmConfigsByRuntime(pRuntimeName);
	  printExecutionTime("getFarmConfigsByRuntime", start);
	  return rv;
	}

	@Override
  public List<FarmConfigEntity> getFarmConfigsByServerId(String pServerId) {
	  long start = System.currentTimeMillis();
	  List<FarmConfigEntity> rv = super.getFarmConfigsByServerId(pServerId);
	  printExecutionTime("getFarmConfigsByServerId", start);
	  return rv;
	}

	@Override
  public ProjectEntity getProject(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  // Single-project lookup by runtime name; the result, possibly null if the superclass returns
	  // null, is handed back untouched.
	  ProjectEntity rv = super.getProject(pRuntimeName);
	  printExecutionTime("getProject", start);
	  return rv;
	}

	@Override
  public List<ProjectEntity> getAllProjects() {
	  long start = System.currentTimeMillis();
	  List<ProjectEntity> rv = super.getAllProjects();
	  printExecutionTime("getAllProjects", start);
	  return rv;
	}

	@Override
  public AdapterEntity getAdapter(String pRuntimeName, String pName,
    Expectation<AdapterEntity> expectation) {
	  long start = System.currentTimeMillis();
	  AdapterEntity rv = super.getAdapter(pRuntimeName, pName, expectation);
	  printExecutionTime("getAdapter", start);
	  return rv;
	}

	@Override
  public List<AdapterEntity> getAdapters(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  List<AdapterEntity> rv = super.getAdapters(pRuntimeName);
	  printExecutionTime("getAdapters", start);
	  return rv;
	}

	@Override
  public int getNumberOfAdapters(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  // The primitive int from super is returned as is.
	  int rv = super.getNumberOfAdapters(pRuntimeName);
	  printExecutionTime("getNumberOfAdapters", start);
	  return rv;
	}

	@Override
  public Page<AdapterEntity> getAdapters(String pRuntimeName,
    SortAndPageInfo pSPInfo) {
	  long start = System.currentTimeMillis();
	  Page<AdapterEntity> rv = super.getAdapters(pRuntimeName, pSPInfo);
	  // Paged adapter listing, labelled "getAdapters/2" to separate it from the plain list
	  // overload.
	  printExecutionTime("getAdapters/2", start);
	  return rv;
	}

	@Override
  public PushEnvironmentEntity getPushEnvironment(String pRuntimeName,
    String pPushEnvironmentName, Expectation<PushEnvironmentEntity> expectation) {
	  long start = System.currentTimeMillis();
	  // All three arguments, including the Expectation, are forwarded in their original order.
	  PushEnvironmentEntity rv = super.getPushEnvironment(pRuntimeName,
	  	pPushEnvironmentName, expectation);
	  printExecutionTime("getPushEnvironment", start);
	  return rv;
	}

	@Override
  public PushTagEntity getPushTag(String pRuntimeName, String pApplicationName,
    String pTagName, Expectation<PushTagEntity> expectation) {
	  long start = System.currentTimeMillis();
	  PushTagEntity rv = super.getPushTag(pRuntimeName, pApplicationName,
	  	pTagName, expectation);
	  printExecutionTime("getPushTag", start);
	  return rv;
	}

	@Override
  public Collection<PushTagEntity> getPushTags(String pRuntimeName, String pApplicationName) {
	  long start = System.currentTimeMillis();
	  // The Collection is returned as the superclass built it. Only its retrieval is timed, not
	  // any later iteration by the caller.
	  Collection<PushTagEntity> rv = super.getPushTags(pRuntimeName, pApplicationName);
	  printExecutionTime("getPushTags", start);
	  return rv;
	}

	@Override
  public ApplicationEntity getApplication(String pRuntimeName, String pName,
    Expectation<ApplicationEntity> expectation) {
	  long start = System.currentTimeMillis();
	  ApplicationEntity rv = super.getApplication(pRuntimeName, pName, expectation);
	  printExecutionTime("getApplication", start);
	  return rv;
	}

	@Override
  public List<ApplicationEntity> getApplications(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  List<ApplicationEntity> rv = super.getApplications(pRuntimeName);
	  printExecutionTime("getApplications", start);
	  return rv;
	}

	@Override
  public int getNumberOfApplications(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  // Counting is timed apart from listing, so the two costs show up as separate lines.
	  int rv = super.getNumberOfApplications(pRuntimeName);
	  printExecutionTime("getNumberOfApplications", start);
	  return rv;
	}

	@Override
  public Page<ApplicationEntity> getApplications(String pRuntimeName,
    SortAndPageInfo pSPInfo) {
	  long start = System.currentTimeMillis();
	  Page<ApplicationEntity> rv = super.getApplications(pRuntimeName, pSPInfo);
	  // Paged application listing, with the "/2" suffix.
	  printExecutionTime("getApplications/2", start);
	  return rv;
	}

	@Override
  public List<ApplicationEnvironmentEntity> getAllApplicationEnvironments(
    String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  List<ApplicationEnvironmentEntity> rv = super.getAllApplicationEnvironments(pRuntimeName);
	  printExecutionTime("getAllApplicationEnvironments", start);
	  return rv;
	}

	@Override
  public BeaconEntity getBeacon(String uuid, int major, int minor,
    Expectation<BeaconEntity> expectation) {
	  long start = System.currentTimeMillis();
	  // The uuid, major and minor values are forwarded unchanged, so the timing is for that exact
	  // lookup.
	  BeaconEntity rv = super.getBeacon(uuid, major, minor, expectation);
	  printExecutionTime("getBeacon", start);
	  return rv;
	}

	@Override
  public List<BeaconEntity> getBeacons(String uuid, int major, int minor) {
	  long start = System.currentTimeMillis();
	  List<BeaconEntity> rv = super.getBeacons(uuid, major, minor);
	  printExecutionTime("getBeacons", start);
	  return rv;
	}

	@Override
  public BeaconTriggerEntity getBeaconTrigger(String runtimeName,
    String triggerName, Expectation<BeaconTriggerEntity> expectation) {
	  long start = System.currentTimeMillis();
	  // Same timing wrapper as the other Expectation-based single lookups.
	  BeaconTriggerEntity rv = super.getBeaconTrigger(runtimeName, triggerName, expectation);
	  printExecutionTime("getBeaconTrigger", start);
	  return rv;
	}

	@Override
  public List<BeaconTriggerEntity> getBeaconTriggers(String runtimeName) {
	  long start = System.currentTimeMillis();
	  List<BeaconTriggerEntity> rv = super.getBeaconTriggers(runtimeName);
	  printExecutionTime("getBeaconTriggers", start);
	  return rv;
	}

	@Override
  public BeaconTriggerAssociationEntity getBeaconTriggerAssociation(
    DataStoreManager.PrimaryKey applicationKey, String runtimeName, String triggerName,
    String uuid, int major, int minor,
    Expectation<BeaconTriggerAssociationEntity> expectation) {
	  long start = System.currentTimeMillis();
	  // All seven arguments are passed through in the same order they arrive. The printed label is
	  // the method name without any suffix.
	  BeaconTriggerAssociationEntity rv = super.getBeaconTriggerAssociation(applicationKey, runtimeName,
	  	triggerName, uuid, major, minor, expectation);
	  printExecutionTime("getBeaconTriggerAssociation", start);
	  return rv;
	}

	@Override
  public List<BeaconTriggerAssociationModel> getBeaconTriggerAssociationModels(
    DataStoreManager.PrimaryKey applicationKey, String runtimeName, String triggerName,
    String uuid, int major, int minor) {
	  long start = System.currentTimeMillis();
	  // This returns model objects rather than entities, but the wrapping is identical: start,
	  // delegate, print, return.
	  List<BeaconTriggerAssociationModel> rv = super.getBeaconTriggerAssociationModels(applicationKey, runtimeName,
	  	triggerName, uuid, major, minor);
	  printExecutionTime("getBeaconTriggerAssociationModels", start);
	  return rv;
	}

	@Override
  public List<ClientConfigProfileEntity> getAllConfigProfiles(String pRuntimeName) {
	  long start = System.currentTimeMillis();
	  List<ClientConfigProfileEntity> rv = super.getAllConfigProfiles(pRuntimeName);
	  printExecutionTime("getAllConfigProfiles", start);
	  return rv;
	}

	@Override
  public ClientConfigProfileEntity getConfigProfileById(String pRuntimeName,
    long pProfileId, Expectation<ClientConfigProfileEntity> expectation) {
	  long start = System.currentTimeMillis();
	  // The long profile id and the Expectation go through unchanged. The print follows only a
	  // normal return from super.
	  ClientConfigProfileEntity rv = super.getConfigProfileById(pRuntimeName, pProfileId, expectation);
	  printExecutionTime("getConfigProfileById", start);
	  return rv;
	}

}
