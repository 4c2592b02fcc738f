/*
 * Implements the data store on a Cloudant database: entities are read as JSON documents through
 * the Cloudant client, kept in a per-manager cache keyed by document id, and written back in one
 * bulk request when a transaction commits. At setup, registerDesignDocuments creates one JSON
 * index and a design document of generated JavaScript map functions with _count reduces. The query
 * methods then read these views, the _all_docs primary index by id prefix, or single documents by
 * a computed id. Most public reads wrap an Impl method in withTimeout, which can run it on the
 * shared thread pool with this manager set as the thread-local current one. Many also use
 * withRetries, which repeats the read until an Expectation accepts the result. Transactions form a
 * stack linked through BulkTransaction.next: begin pushes, commit and rollback pop, and flush
 * writes without popping.
 */
package com.ibm.ralsalor.admin.cloudant.datastore;

import com.cloudant.client.api.CloudantClient;
import com.cloudant.client.api.Database;
import com.cloudant.client.api.View;
import com.cloudant.client.api.model.DesignDocument;
import com.cloudant.client.api.model.Index;
import com.cloudant.client.api.model.IndexField;
import com.cloudant.client.api.model.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ibm.ralsalor.admin.cloudant.CloudantUtil;
import com.ibm.ralsalor.admin.cloudant.RESTUtil;
import com.ibm.ralsalor.admin.common.util.GeneralUtil;
import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.DataUtil;
import com.ibm.ralsalor.admin.datastore.Expectation;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;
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
import com.ibm.ralsalor.admin.entity.DifferentialDirectUpdateEntity;
import com.ibm.ralsalor.admin.entity.FarmConfigEntity;
import com.ibm.ralsalor.admin.entity.ProjectEntity;
import com.ibm.ralsalor.admin.entity.PushEnvironmentEntity;
import com.ibm.ralsalor.admin.entity.PushTagEntity;
import com.ibm.ralsalor.admin.entity.TransactionEntity;
import com.ibm.ralsalor.admin.entity.TransactionStatus;
import com.ibm.ralsalor.admin.entity.TransactionType;
import com.ralsalor.common.type.BeaconTriggerAssociationModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.lightcouch.CouchDbException;
import org.lightcouch.DesignDocument.MapReduce;
import org.lightcouch.DocumentConflictException;
import org.lightcouch.NoDocumentException;
import org.lightcouch.internal.CouchDbUtil;

public class CloudantStoreManager extends DataStoreManager {
    private static final Logger sLogger = Logger.getLogger(CloudantStoreManager.class.getName());
    private static final String sourceClass = CloudantStoreManager.class.getName();
    
    static {
    	// Only warnings and above are logged by the Cloudant Database class.
    	Logger.getLogger("com.cloudant.client.api.Database").setLevel(Level.WARNING);
    }

    /**
     * Debug level thresholds passed to debugMessage and compared with getDebugLevel(). At
     * TRANSACTION_DEBUG_LEVEL or above, begin also runs debugCheckNothingModified before the new
     * transaction is used.
     */
    public static final int TRANSACTION_DEBUG_LEVEL = 2;
    public static final int RESPONSE_DEBUG_LEVEL = 3;
    public static final int MAX_DEBUG_LEVEL = 3;

    /**
     * Design document ids carry this prefix. ExistingIndex entries and the map/reduce design doc
     * id are built with it, while view queries use the bare design doc names.
     */
    private static final String CLOUDANT_DESIGN_DOC_PREFIX = "_design/";
    
    /**
     * Design doc holding the JSON index created by ensureIndex; getIndexSlice, getIndexRange and
     * getIndexAllResults query views under this name.
     */
    private static final String DESIGN_DOC = "wladmin_design_doc";
    /**
     * Design doc holding every generated map/reduce view. getMapReduceDesignDoc loads or creates
     * it, and the getMapReduce* helpers query under this name.
     */
    private static final String MAP_REDUCE_DESIGN_DOC = "wladmin_mr_design_doc";
    private static final String INDEX_VIEW_SUFFIX = "_index_view";
    private static final String MAP_REDUCE_VIEW_SUFFIX = "_mr_view";
    /**
     * Pieces of generated view names: optional prefix + entity type + one of these infixes + sort
     * key indicator + MAP_REDUCE_VIEW_SUFFIX. For example, prefix "Failed", type "Transaction" and
     * indicator "status" give "FailedTransaction_per_project_sorted_by_status_mr_view", the name
     * getFailedTransactionsImpl queries. Query code rebuilds these names by hand, so any change
     * must match on both the registering and the querying side.
     */
    private static final String PER_PROJECT_SORTED_BY_VIEW = "_per_project_sorted_by_";
    private static final String PER_OWNER_SORTED_BY_VIEW = "_per_owner_sorted_by_";
    private static final String DOCIDS_SORTED_BY_VIEW = "_docids_sorted_by_";

    /**
     * Document field holding the entity type. Every generated map function tests doc.mfpEntityType
     * against a type string to decide which documents enter the view.
     */
    public static final String TYPE = "mfpEntityType";
    public static final String VERSION = "mfpVersion";
    public static final boolean DEBUG = true;

    /**
     * Target of all document, view and bulk operations. The client is used for raw HTTP requests,
     * for its Gson instance and for server-generated uuids.
     */
    private final Database database;
    /**
     * Per-thread current manager. The constructor pushes this manager and keeps the old value in
     * previous, and close restores it, so managers created on one thread must be closed in reverse
     * order. Pool threads used by withTimeout get it set explicitly for the length of a task.
     */
    private static InheritableThreadLocal<CloudantStoreManager> cloudantStoreManager = new InheritableThreadLocal<>();
    private final com.cloudant.client.api.CloudantClient client;

    public static String getMFPServerVersion() {
        return GeneralUtil.getProductVersion();
    }
	
	/**
	 * Supplies the document and attachment timeouts, the retry count and delay, and the
	 * after-write full commit and delay settings.
	 */
	private final CloudantOptions options;
	/**
	 * Executor on which withTimeout runs every task that has a positive timeout.
	 */
	private final ExecutorService threadPool;

	/**
	 * Source of the numeric table ids handed to afterRead and onPersist. It restarts at 0 for each
	 * manager and again on close, so ids are unique only within one manager's open lifetime.
	 */
	private long entityIdCounter = 0;
	/**
	 * Identity map from doc id to the single managed instance of that document; null after close,
	 * which is what isOpen tests. Read paths pass through getInitializedEntity, so repeated reads
	 * of one document return the same object.
	 */
	private HashMap<String,BaseEntity> entityCache = null;
	/**
	 * Top of the stack of open transactions, linked through BulkTransaction.next; null when no
	 * transaction is open.
	 */
	private BulkTransaction bulkTransaction = null;
    /**
     * Thread-local value in force before this manager was constructed, put back by close.
     */
    private CloudantStoreManager previous = null;

    /**
     * Static registry of entity classes whose collection-owner fragment went into the lazy
     * collection view. Only registerMapReduceViews fills it, so the lazy path of getCollection and
     * getCollectionSize throws in a JVM where registerDesignDocuments has not run.
     */
    private static HashSet<Class<?>> classesOccuringInLazyCollections = new HashSet<>();

    private static final String BY_TYPE_INDEX_VIEW_NAME = "mfptype_ascending_index_view";
    private static final String BY_TYPE_AND_NAME_INDEX_VIEW_NAME = "mfptype_name_ascending_index_view";
    private static final String BY_TYPE_AND_ID_AND_AUDIT_TIMESTAMP_INDEX_VIEW_NAME = "mfptype_id_audit_timestamp_ascending_index_view";
    /**
     * Name of the JSON index that registerIndexViews creates, over entity type, beacon uuid and
     * beacon minor. getBeaconsImpl uses it when a uuid and a minor are given without a major.
     */
    private static final String BY_TYPE_AND_UUID_AND_MAJOR = "mfptype_uuid_major_ascending_index_view";
    private static final String BY_TYPE_AND_UUID_AND_MINOR = "mfptype_uuid_minor_ascending_index_view";
    private static final String BY_APPLICATION_AND_BEACON_AND_TRIGGER = "mfptype_application_beacon_trigger_ascending_index_view";
    /**
     * Map/reduce view that emits the _id of each Transaction document whose type is
     * SYNCHRONIZE_RUNTIME; getLatestSynchronizeTransactionImpl reads it in descending id order.
     */
    private static final String SYNCHRONIZE_RUNTIME_TRANSACTIONS_VIEW_NAME = "synchronize_runtime_transactions_mr_view";
    /**
     * Map/reduce view assembled from each registered entity class's collection-owner JavaScript
     * fragment. getCollection and getCollectionSize query it with the exact key [owner doc id,
     * purpose].
     */
    private static final String LAZY_COLLECTION_LOADING_VIEW_NAME = "in_lazy_collection_mr_view";
    private static final String BTA_BY_BEACON_TRIGGER = "beacon_and_trigger";
    /**
     * Sort key indicators for the BeaconTriggerAssociation doc-id views. Each value becomes a view
     * name suffix, and registerMapReduceViews pairs it with the trigger and beacon doc id parts
     * that the view emits after the application field.
     */
    private static final String BTA_BY = "none";
    private static final String BTA_BY_UUID = "uuid";
    private static final String BTA_BY_UUID_MAJOR = "uuid_and_major";
    private static final String BTA_BY_UUID_MINOR = "uuid_and_minor";
    private static final String BTA_BY_UUID_MAJOR_MINOR = "uuid_and_major_and_minor";
    private static final String BTA_BY_TRIGGERNAME = "triggername";
    private static final String BTA_BY_TRIGGERNAME_UUID = "triggername_and_uuid";
    private static final String BTA_BY_TRIGGERNAME_UUID_MAJOR = "triggername_and_uuid_and_major";
    private static final String BTA_BY_TRIGGERNAME_UUID_MINOR = "triggername_and_uuid_and_minor";
    private static final String BTA_BY_TRIGGERNAME_UUID_MAJOR_MINOR = "triggername_and_uuid_and_major_and_minor";
    private static final String BTA_FROM_DOCIDS_BY = "none";
    private static final String BTA_FROM_DOCIDS_BY_UUID = "uuid";
    private static final String BTA_FROM_DOCIDS_BY_UUID_MAJOR = "uuid_and_major";
    private static final String BTA_FROM_DOCIDS_BY_UUID_MINOR = "uuid_and_minor";
    private static final String BTA_FROM_DOCIDS_BY_UUID_MAJOR_MINOR = "uuid_and_major_and_minor";
    private static final String BTA_FROM_DOCIDS_BY_TRIGGERNAME = "triggername";
    private static final String BTA_FROM_DOCIDS_BY_TRIGGERNAME_UUID = "triggername_and_uuid";
    private static final String BTA_FROM_DOCIDS_BY_TRIGGERNAME_UUID_MAJOR = "triggername_and_uuid_and_major";
    private static final String BTA_FROM_DOCIDS_BY_TRIGGERNAME_UUID_MINOR = "triggername_and_uuid_and_minor";
    private static final String BTA_FROM_DOCIDS_BY_TRIGGERNAME_UUID_MAJOR_MINOR = "triggername_and_uuid_and_major_and_minor";

	/**
	 * The new manager becomes the current one for this thread, and for threads this thread later
	 * starts, since the thread-local is inheritable, until close. The cache starts empty and no
	 * transaction is open.
	 */
	CloudantStoreManager(Database pDatabase, CloudantClient pClient, CloudantOptions pOptions, ExecutorService pThreadPool) {
		database = pDatabase;
		client = pClient;
		options = pOptions;
		threadPool = pThreadPool;
		entityIdCounter = 0L;
		entityCache = new HashMap<String,BaseEntity>();
        bulkTransaction = null;
        previous = cloudantStoreManager.get();
        cloudantStoreManager.set(this);
	}
	
	/**
	 * Public route to the package-private constructor. It has the same thread-local side effect,
	 * so the returned manager has to be closed to restore the previous one.
	 */
	public static CloudantStoreManager createStoreManagerForUnitTest(Database pDatabase, CloudantClient pClient, CloudantOptions pOptions, ExecutorService pThreadPool) {
	    return new CloudantStoreManager(pDatabase, pClient, pOptions, pThreadPool);
	}
	
	/**
	 * Returns the manager registered for the calling thread: the most recently constructed and not
	 * yet closed one, or the one withTimeout set for the duration of a pool task.
	 */
	static CloudantStoreManager getCurrentCloudantStoreManager() {
	    return cloudantStoreManager.get();
	}
	
	Database getDatabase() {
	    return database;
	}
	
	Gson getGson() {
	    return client.getGson();
	}
	
    /**
     * Formats one write response for logs, as "id -> rev=..." on success or "id -> error=...,
     * reason=..." when the response carries an error. The reason part appears only when it is
     * non-null.
     */
    private static String responseToString(Response response) {
        StringBuilder buf = new StringBuilder();
        buf.append(response.getId());
        buf.append(" -> ");
        if (response.getError() == null) {
            buf.append("rev="); buf.append(response.getRev());
        } else {
            buf.append("error="); buf.append(response.getError());
            if (response.getReason() != null) {
                buf.append(", reason="); buf.append(response.getReason());
            }
        }
        return buf.toString();
    }
    
	/**
	 * Runs task with a time limit. With a positive timeout the task runs on threadPool and the
	 * caller blocks for up to timeout milliseconds. A zero or negative timeout runs it inline on
	 * the calling thread.
	 */
	private <T> T withTimeout(long timeout, final Callable<T> task) {
	    if (timeout > 0) {
	        Callable<T> taskForSeparateThread = new Callable<T>() {
                @Override
                public T call() throws Exception {
                    // Pool threads do not inherit this manager, so it is set for the task's
                    // duration, and code in the task that calls getCurrentCloudantStoreManager
                    // sees this manager. The finally clears it so a reused pool thread keeps no
                    // reference to it.
                    cloudantStoreManager.set(CloudantStoreManager.this);
                    try {
                        return task.call();
                    } finally {
                        cloudantStoreManager.set(null);
                    }
                }
	        };
            Future<T> future = threadPool.submit(taskForSeparateThread);
            try {
                return future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                // Errors pass through unchanged. Any other failure, a RuntimeException included,
                // reaches the caller wrapped in a new RuntimeException with the original as cause.
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error)cause;
                }
                throw new RuntimeException(cause);
            } catch (InterruptedException e) {
                // The caller thread was interrupted while waiting.
                throw new RejectedExecutionException(e);
            } catch (TimeoutException e) {
                // cancel(true) interrupts the pool thread. The caller gets a RuntimeException that
                // names the limit, e.g. "...within 5000 milliseconds." for a 5000 ms setting.
                future.cancel(true);
                throw new RuntimeException("Cloudant operation did not complete within " + timeout + " milliseconds.");
            }
	    } else {
	        // No timeout: run the task in the calling thread.
	        try {
                return task.call();
            } catch (RuntimeException e) {
                // On the inline path, unchecked exceptions propagate as they are and checked ones
                // are wrapped in RuntimeException, so callers need not declare checked exceptions
                // on either path.
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
	    }
	}
	
	
    // A task for withTimeout that may throw a SystemException.
    interface RunnableWithSystemException { public void run() throws SystemException; };
	
    /**
     * Variant for void tasks that may throw SystemException. A SystemException raised on the pool
     * thread is rethrown as a new SystemException wrapping it, and a timeout becomes a
     * SystemException with the cloudantDatabaseTimeout message key instead of a RuntimeException.
     */
    private void withTimeout(long timeout, final RunnableWithSystemException task) throws SystemException {
        if (timeout > 0) {
            Callable<Object> taskForSeparateThread = new Callable<Object>() {
                @Override
                public Object call() throws SystemException {
                    cloudantStoreManager.set(CloudantStoreManager.this);
                    try {
                        task.run();
                        return null;
                    } finally {
                        cloudantStoreManager.set(null);
                    }
                }
            };
            Future<?> future = threadPool.submit(taskForSeparateThread);
            try {
                future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error)cause;
                }
                if (cause instanceof SystemException) {
                    throw new SystemException(cause);
                }
                throw new RuntimeException(cause);
            } catch (InterruptedException e) {
                // The caller thread was interrupted while waiting.
                throw new RejectedExecutionException(e);
            } catch (TimeoutException e) {
                // cancel(false) does not interrupt the running task, unlike the Callable variant,
                // so an attachment operation already in progress can still complete after the
                // caller has received the timeout exception.
                future.cancel(false);
                throw new SystemException(Messages.Keys.cloudantDatabaseTimeout, timeout);
            }
        } else {
            // No timeout: run the task in the calling thread.
            task.run();
        }
    }
	
	/**
	 * Wraps task in a Callable that repeats it until expectation accepts the result or the retries
	 * run out. The result of the last attempt is returned even when it is not acceptable. With a
	 * retry count of 2 the task runs at most 3 times, sleeping the retry delay between attempts.
	 * Callers put this inside withTimeout, so all attempts and sleeps share one timeout.
	 */
	private <T> Callable<T> withRetries(final Expectation<T> expectation, final Callable<T> task) {
	    return new Callable<T>() {
            @Override
            public T call() throws Exception {
                for(int retryCount = options.getRetryCount(); true; retryCount--) {
                    T result = task.call();
                    // retryCount <= 0 is tested before acceptance, so a retry count of 0 or less
                    // means exactly one call.
                    if (retryCount <= 0 || expectation.acceptable(result)) {
                        return result;
                    }
                    int delay = options.getRetryDelay();
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                }
            }
	    };
	}

    /**
     * Upper bound for range queries: the last key element with a space appended, used as an
     * exclusive end key. For ["p1"] the range runs from ["p1"] up to but not including ["p1 "].
     * Because array keys compare element by element, rows keyed ["p1", anything] fall inside it.
     */
    private static String nextString(String x) {
        return x + ' ';
    }
	
	/**
	 * Issues a raw GET on a view URI whose rows each carry an id and an included doc. Each doc is
	 * deserialized into Tclass with the client's Gson, and row order is kept.
	 */
	private <T> List<T> getQueryResults(URI uri, Class<T> Tclass) {
	    String sourceMethod = "getQueryResults";
	    HttpGet request = new HttpGet(uri);
        request.addHeader("Accept", "application/json");
	    HttpResponse response = client.executeRequest(request);
	    JsonObject resultJson;
	    try {
            resultJson = RESTUtil.getJSONEntityAsJsonObject(response.getEntity(), uri);
        } finally {
            // The response is closed even when reading or parsing the body throws.
            RESTUtil.closeResponse(response);
        }
        JsonArray rows = resultJson.getAsJsonArray("rows");
	    int n = rows.size();
	    
	    // The list of returned ids is built only when FINEST logging is enabled, so the normal
	    // path skips the string work.
	    if (sLogger.isLoggable(Level.FINEST)) {
	        StringBuilder msg = new StringBuilder("Cloudant documents returned by query " + uri + ":");
	        for (int i = 0; i < n; i++) {
	            msg.append("\n  "); msg.append(rows.get(i).getAsJsonObject().get("id").getAsString());   
	        }
	        sLogger.logp(Level.FINEST, sourceClass, sourceMethod, msg.toString());
	    }
	    
	    ArrayList<T> result = new ArrayList<>(n);
	    for (int i = 0; i < n; i++) {
	        result.add(client.getGson().fromJson(rows.get(i).getAsJsonObject().get("doc"), Tclass));
	    }
	    return result;
	}
	
	/**
	 * Runs a prepared View query with the library's own deserialization. viewDescription appears
	 * only in the FINEST log of returned doc ids.
	 */
	private <T extends BaseEntity> List<T> getQueryResults(View view, String viewDescription, Class<T> Tclass) {
        String sourceMethod = "getQueryResults";
        
	    List<T> result = view.query(Tclass);
	    
	    if (sLogger.isLoggable(Level.FINEST)) {
	        StringBuilder msg = new StringBuilder("Cloudant documents returned by query of view " + viewDescription + ":");
	        for (T object : result) {
	            msg.append("\n  "); msg.append(((BaseEntity)object).getDocId());   
	        }
	        sLogger.logp(Level.FINEST, sourceClass, sourceMethod, msg.toString());
	    }
	    
	    return result;
	}
	
    <T> T getObjectById(Class<T> Tclass, String docId) {
        String sourceMethod = "getObjectById";
        
	    // Fetches one document by id. A missing document is logged at FINEST and returned as null
	    // instead of throwing, which lets withRetries with an isNotNull expectation retry the
	    // read.
	    try {
	        return database.find(Tclass, docId);
	    } catch (NoDocumentException e) {
	        sLogger.logp(Level.FINEST, sourceClass, sourceMethod, "Cloudant document not found for id=" + docId);
	        return null;
	    }
	}
	
    <T> T[] getObjectsById(Class<T> Tclass, String[] docIds) {
        String sourceMethod = "getObjectsById";
        
        T result[];
	    int n = docIds.length;
	    // Fetches many documents in one POST to _all_docs with include_docs and a JSON keys body.
	    // The result array has one slot per requested id, in request order, and an id with no
	    // document leaves a null slot. An empty id array returns an empty array without a request.
	    result = (T[])Array.newInstance(Tclass, n);
	    if (n > 0) {
	        URI uri = URI.create(database.getDBUri() + "_all_docs" + "?include_docs=true");
            HttpPost request = new HttpPost(uri);
            request.addHeader("Accept", "application/json");
	        StringBuilder payloadBuf = new StringBuilder();
	        payloadBuf.append("{\"keys\":[");
	        for (int i = 0; i < n; i++) {
	            if (i > 0) {
	                payloadBuf.append(',');
	            }
	            payloadBuf.append('"');
	            // Each id is escaped with encodeForJavaScript before it is put between quotes, so
	            // that quotes or backslashes in an id cannot end the JSON string early.
	            payloadBuf.append(CloudantUtil.encodeForJavaScript(docIds[i]));   
	            payloadBuf.append('"');
	        }
	        payloadBuf.append("]}");
	        String payload = payloadBuf.toString();
	        HttpEntity entity = new StringEntity(payload, ContentType.APPLICATION_JSON);
	        request.setEntity(entity);
	        HttpResponse response = client.executeRequest(request);
	        JsonObject resultJson;
	        try {
                resultJson = RESTUtil.getJSONEntityAsJsonObject(response.getEntity(), uri);
            } finally {
                RESTUtil.closeResponse(response);
            }
	        JsonArray rows = resultJson.getAsJsonArray("rows");
	        for (int i = 0; i < n; i++) {
	            JsonObject row = rows.get(i).getAsJsonObject();
	            // _all_docs returns one row per requested key in request order. Slot i is filled
	            // from row i, and this key check throws if that alignment does not hold.
	            if (! docIds[i].equals(row.get("key").getAsString())) {
	                throw new RuntimeException("unexpected result in getObjectsById, url=" + uri);
	            }
	            JsonElement document = row.get("doc");
	            // Rows for missing ids carry no doc, and a null doc deserializes to null as well,
	            // so such slots stay null.
	            result[i] = (document != null) ? client.getGson().fromJson(document, Tclass) : null;
	            if (result[i] == null) {
	                sLogger.logp(Level.FINEST, sourceClass, sourceMethod, "Cloudant document not found for id=" + docIds[i]);
	            }
	        }
	    }
	    return result;
	}
	
	/**
	 * Same bulk fetch, but slot i is deserialized as Tclasses[i], so one request can mix entity
	 * types. Tclasses must be at least as long as docIds.
	 */
	Object[] getObjectsById(Class<?> Tclasses[], String[] docIds) {
        String sourceMethod = "getObjectsById";
        
	    int n = docIds.length;
	    Object result[] = new Object[n];
	    if (n > 0) {
	        URI uri = URI.create(database.getDBUri() + "_all_docs" + "?include_docs=true");
            HttpPost request = new HttpPost(uri);
            request.addHeader("Accept", "application/json");
	        StringBuilder payloadBuf = new StringBuilder();
	        payloadBuf.append("{\"keys\":[");
	        for (int i = 0; i < n; i++) {
	            if (i > 0) {
	                payloadBuf.append(',');
	            }
	            payloadBuf.append('"');
	            payloadBuf.append(CloudantUtil.encodeForJavaScript(docIds[i]));   
	            payloadBuf.append('"');
	        }
	        payloadBuf.append("]}");
	        String payload = payloadBuf.toString();
	        HttpEntity entity = new StringEntity(payload, ContentType.APPLICATION_JSON);
	        request.setEntity(entity);
            HttpResponse response = client.executeRequest(request);
            JsonObject resultJson;
            try {
                resultJson = RESTUtil.getJSONEntityAsJsonObject(response.getEntity(), uri);
            } finally {
                RESTUtil.closeResponse(response);
            }
	        JsonArray rows = resultJson.getAsJsonArray("rows");
            for (int i = 0; i < n; i++) {
	            JsonObject row = rows.get(i).getAsJsonObject();
	            if (! docIds[i].equals(row.get("key").getAsString())) {
	                throw new RuntimeException("unexpected result in getObjectsById, url=" + uri);
	            }
	            JsonElement document = row.get("doc");
	            result[i] = (document != null) ? (Object)client.getGson().fromJson(document, Tclasses[i]) : null;
	            if (result[i] == null) {
	                sLogger.logp(Level.FINEST, sourceClass, sourceMethod, "Cloudant document not found for id=" + docIds[i]);
	            }
	        }
	    }
	    return result;
	}
	
	/**
	 * Builds an _all_docs range covering every id that starts with prefix: the end key is prefix
	 * with its last character raised by one, and the end is exclusive. For prefix "ab" the range
	 * is "ab" up to but excluding "ac", which takes in "ab" and "abz" but not "ac". prefix must be
	 * non-empty, since its last character is read.
	 */
	private View getIdPrefixView(String prefix) {
	    int n = prefix.length();
	    String startKey = prefix;
	    String endKey = prefix.substring(0, n - 1) + (char)(prefix.charAt(n - 1) + 1);
	    return database.view("_all_docs")
	            .startKey(new Object[] { startKey })
	            .endKey(new Object[] { endKey })
	            .inclusiveEnd(Boolean.FALSE);
	}
	
	/**
	 * Id range for all documents of one entity type, whose ids start with the type name followed
	 * by the separator character U+2016.
	 */
	private View getTypeView(String mfpEntityType) {
	    return getIdPrefixView(mfpEntityType + '\u2016');
	}
	
	/**
	 * Reads and deserializes every document whose id starts with prefix, asking the view to
	 * include the docs in its rows.
	 */
	private <T extends BaseEntity> List<T> getIdPrefixViewResults(Class<T> Tclass, String prefix) {
	    return getQueryResults(
	            getIdPrefixView(prefix).includeDocs(Boolean.valueOf(true)),
	            "[PrimaryIndex prefix=" + prefix + "]",
	            Tclass);
	}
	
	private <T extends BaseEntity> List<T> getTypeViewResults(Class<T> Tclass, String mfpEntityType) {
	    return getIdPrefixViewResults(Tclass, mfpEntityType + '\u2016');
	}
	
	/**
	 * Key for the set of indexes already on the database. Two entries are equal when design doc id
	 * and index name match, and hashCode is consistent with that, so the HashSet lookups in
	 * ensureIndex work.
	 */
	static class ExistingIndex {
	    private final String designDocId;
	    private final String name;
	    public ExistingIndex(String designDocId, String name) {
	        this.designDocId = designDocId;
	        this.name = name;
	    }
	    public String getDesignDocId() { return designDocId; }
	    public String name() { return name; } 
	    public boolean equals(Object other) {
	        if (other instanceof ExistingIndex) { 
    	        ExistingIndex o = (ExistingIndex)other;
    	        return this.designDocId.equals(o.designDocId) && this.name.equals(o.name); 
	        } else {
	            return false;
	        }
	    }
	    public int hashCode() { return designDocId.hashCode() * 31 + name.hashCode(); }
	}
	
	/**
	 * Creates the JSON index viewName in DESIGN_DOC unless the set already lists it. It returns
	 * true whenever creation was attempted, including when createIndex threw one of the two caught
	 * exceptions, which are only printed.
	 */
	private static boolean ensureIndex(
	        String viewName, IndexField[] indexFields, Set<ExistingIndex> existingIndices, Database db) {
	    // Lookups use the full id with the "_design/" prefix, so an entry matches only when
	    // listIndices reported its design doc id in that form.
	    if (! existingIndices.contains(new ExistingIndex(CLOUDANT_DESIGN_DOC_PREFIX + DESIGN_DOC, viewName))) {
	        try {
	            db.createIndex(viewName, DESIGN_DOC, "json", indexFields);
	            existingIndices.add(new ExistingIndex(CLOUDANT_DESIGN_DOC_PREFIX + DESIGN_DOC, viewName));
	        } catch (NoDocumentException ex) {
	            ex.printStackTrace();
	        } catch (DocumentConflictException ex) {
                ex.printStackTrace();
            }
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Reads the existing indexes once, then ensures each required one. Entries without a design
	 * doc id are left out of the set. A NoDocumentException while listing is reported on stderr
	 * and treated as "no indexes yet".
	 */
	private static boolean registerIndexViews(Database db) {
	    // Existing indices are identified by their design doc id and their name.
	    HashSet<ExistingIndex> existingIndices = new HashSet<>();

	    try {
            List<Index> indices = db.listIndices();
            for (Index i : indices) {
                if (i.getDesignDocId() != null) {
                    existingIndices.add(new ExistingIndex(i.getDesignDocId(), i.getName()));
                }
            }
        } catch (NoDocumentException ex) {
            System.err.println("No indices found");
        }
	    
	    // |= rather than || is used so every ensure call runs, even after an earlier one reports a
	    // change.
	    boolean changed = false;
	    
	    changed |= ensureIndex(
	            BY_TYPE_AND_UUID_AND_MINOR, 
	            new IndexField[] {
                    new IndexField("mfpEntityType", IndexField.SortOrder.asc),
	                new IndexField(FieldAccessor.getCloudantAccess(BeaconEntity.class, "uuid"), IndexField.SortOrder.asc),
	                new IndexField(FieldAccessor.getCloudantAccess(BeaconEntity.class, "minor"), IndexField.SortOrder.asc)
	            },
	            existingIndices,
	            db);
	                
	    return changed;
	}
	
	/**
	 * Exact-key query on a view under DESIGN_DOC. The varargs become one JSON array key, e.g.
	 * ("Beacon", "u1", 5) gives ["Beacon","u1",5]. Strings, numbers, booleans, characters and null
	 * are accepted; any other type throws IllegalArgumentException.
	 */
	private View getIndexSlice(String viewName, Object ...key) {
	    JsonArray keyArray = new JsonArray();
	    for (Object k : key) {
	        if (k instanceof String) {
	            keyArray.add(new JsonPrimitive((String)k));
	        } else if (k instanceof Number) {
                keyArray.add(new JsonPrimitive((Number)k));
            } else if (k instanceof Boolean) {
	            keyArray.add(new JsonPrimitive((Boolean)k));
	        } else if (k instanceof Character) {
                keyArray.add(new JsonPrimitive((Character)k));
            } else if (k == null) {
                keyArray.add(JsonNull.INSTANCE);
            } else {
                throw new IllegalArgumentException();
            }
	    }
	    View view = database.view(DESIGN_DOC + "/" + viewName);
	    return view.key(new Object[] { keyArray });
	}
	
	/**
	 * Prefix range on a view under DESIGN_DOC. All elements but the last are fixed in both bounds,
	 * and the last runs from k up to nextString(k), exclusive. At least one key element is
	 * required, since key[n-1] is read.
	 */
	private View getIndexRange(String viewName, String ...key) {
	    JsonArray startKeyArray = new JsonArray();
        JsonArray endKeyArray = new JsonArray();
	    int n = key.length;
	    for (int i = 0; i < n-1; i++) {
	        String k = key[i];
            startKeyArray.add(new JsonPrimitive(k));
            endKeyArray.add(new JsonPrimitive(k));
	    }
	    String k = key[n-1];
        startKeyArray.add(new JsonPrimitive(k));
        endKeyArray.add(new JsonPrimitive(nextString(k)));
	    View view = database.view(DESIGN_DOC + "/" + viewName);
	    return view.startKey(new Object[] { startKeyArray })
	                .endKey(new Object[] { endKeyArray })
	                .inclusiveEnd(false);
	}

	/**
	 * Reads every row of a DESIGN_DOC view with documents included. Reduce is turned off so that
	 * rows come back instead of a single count.
	 */
	private <T extends BaseEntity> List<T> getIndexAllResults(Class<T> Tclass, String viewName) {
	    View view = database.view(DESIGN_DOC + "/" + viewName);
	    return getQueryResults(
	        view.reduce(false).includeDocs(true),
	        "[SecondaryIndex view=" + viewName + "]",
	        Tclass);
	}
	
    /**
     * Runs a Cloudant query by JSON selector through findByIndex, and logs the returned doc ids at
     * FINEST.
     */
    private <T extends BaseEntity> List<T> getImplicitIndexAllResults(Class<T> Tclass, JsonObject selector) {
        String sourceMethod = "getImplicitIndexAllResults";
        
        String selectorString = client.getGson().toJson(selector);
        List<T> result = database.findByIndex(selectorString, Tclass);
        
        if (sLogger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder("Cloudant documents returned by query of index with selector " + selectorString + ":");
            for (T object : result) {
                msg.append("\n  "); msg.append(((BaseEntity)object).getDocId());   
            }
            sLogger.logp(Level.FINEST, sourceClass, sourceMethod, msg.toString());
        }
        
        return result;
    }
	
	/**
	 * Exact-key read of full documents, with the key listed in the log description.
	 */
	private <T extends BaseEntity> List<T> getIndexSliceResults(Class<T> Tclass, String viewName, Object ...key) {
	    View view = getIndexSlice(viewName, key);
	    return getQueryResults(
	        view.reduce(false).includeDocs(true),
	        "[SecondaryIndex view=" + viewName + " slice key=" + Arrays.asList(key) + "]",
            Tclass);
	}
	
	/**
	 * Prefix-range read of full documents; see getIndexRange for how the bounds are formed.
	 */
	private <T extends BaseEntity> List<T> getIndexRangeResults(Class<T> Tclass, String viewName, String ...key) {
        View view = getIndexRange(viewName, key);
        return getQueryResults(
            view.reduce(false).includeDocs(true),
            "[SecondaryIndex view=" + viewName + " range key=" + Arrays.asList(key) + "]",
            Tclass);
    }
	
    /**
     * Adds or updates one map/reduce view in the in-memory view map and reports whether anything
     * changed. Generated functions are compared as text, so any change to the string a generator
     * produces, even whitespace, counts as a change and makes registerMapReduceViews write the
     * design doc back.
     */
    private static boolean ensureMapReduceView(
            String viewName, String mapFunction, String reduceFunction, Map<String, MapReduce> existingViews) {
        MapReduce view = existingViews.get(viewName);
        if (view == null) {
            view = new MapReduce();
            view.setMap(mapFunction);
            view.setReduce(reduceFunction);
            existingViews.put(viewName, view);
            return true;
        }
        if (DataUtil.isEqual(mapFunction, view.getMap()) && DataUtil.isEqual(reduceFunction, view.getReduce())) {
            return false;
        }
        view.setMap(mapFunction);
        view.setReduce(reduceFunction);
        return true;
    }
	
    /**
     * View for one entity type that emits a single field as key with value 1, counted by the
     * built-in _count reduce. For type "Transaction", sort key "_id" and condition c, the map is
     * function(doc){if((doc.mfpEntityType=="Transaction")&&(c)){emit(doc._id, 1);}}.
     */
    private static boolean ensureEntityMapReduceViewByOne(
            String viewName, String entityType, String additionalCondition, String sortKey, Map<String, MapReduce> existingViews) {
        String inViewTest =
                (additionalCondition == null) ?
                        String.format("doc.%s==\"%s\"", TYPE, entityType) :
                        String.format("(doc.%s==\"%s\")&&(%s)", TYPE, entityType, additionalCondition);
        String mapFunction = String.format("function(doc){if(%s){emit(doc.%s, 1);}}", inViewTest, sortKey);
        return ensureMapReduceView(viewName, mapFunction, "_count", existingViews);
    }
    
    /**
     * Like the single-key variant, but emits an array of the listed fields in order; sort keys {a,
     * b} emit [doc.a,doc.b].
     */
    private static boolean ensureEntityMapReduceViewByTuple(
            String viewName, String entityType, String additionalCondition, String[] sortKeys, Map<String, MapReduce> existingViews) {
        String inViewTest =
                (additionalCondition == null) ?
                    String.format("doc.%s==\"%s\"", TYPE, entityType) :
                    String.format("(doc.%s==\"%s\")&&(%s)", TYPE, entityType, additionalCondition);
        StringBuilder tupleExpression = new StringBuilder();
        for (int i = 0; i < sortKeys.length; i++) {
            if (i > 0) {
                tupleExpression.append(',');
            }
            tupleExpression.append("doc." + sortKeys[i]);
        }
        String mapFunction = String.format("function(doc){if(%s){emit([%s],1);}}", inViewTest, tupleExpression.toString());
        return ensureMapReduceView(viewName, mapFunction, "_count", existingViews);
    }
    
    /**
     * Overload with no extra condition and no view name prefix.
     */
    private static boolean ensureEntityMapReduceViewsPerProject(
            String entityType, int projectNameInDocId, Map<String, FieldAccessor> sortableFields, Map<String, MapReduce> existingViews) {
        return ensureEntityMapReduceViewsPerProject(entityType, projectNameInDocId, null, "", sortableFields, existingViews);
    }
    
    /**
     * Registers one per-project view for each sortable field. The map key becomes the view's sort
     * key indicator, and the accessor's cloudantAccess is the document path used in the map
     * function.
     */
    private static boolean ensureEntityMapReduceViewsPerProject(
            String entityType, int projectNameInDocId, String condition, String viewPrefix,
            Map<String, FieldAccessor> sortableFields, Map<String, MapReduce> existingViews) {
        boolean changed = false;
        for (Map.Entry<String, FieldAccessor> e : sortableFields.entrySet()) {
            String sortKeyIndicator = e.getKey();
            FieldAccessor accessor = e.getValue();
            String cloudantAccess = accessor.cloudantAccess;
            changed |= ensureEntityMapReduceViewPerProject(
                    entityType, projectNameInDocId, condition, viewPrefix, sortKeyIndicator, cloudantAccess, existingViews);
        }
        return changed;
    }
    
    /**
     * Per-project view for one sort field. The project name comes from the doc id: the part at
     * index projectNameInDocId after splitting _id on U+2016, so index 1 on an id of the form A,
     * separator, B, separator, C yields B. Documents with a falsy sort field are still emitted,
     * with null in its place, so they stay in per-project listings and counts.
     */
    private static boolean ensureEntityMapReduceViewPerProject(
            String entityType, int projectNameInDocId, String condition, String viewPrefix,
            String sortKeyIndicator, String cloudantAccess, Map<String, MapReduce> existingViews) {
        String viewName = viewPrefix + entityType + PER_PROJECT_SORTED_BY_VIEW + sortKeyIndicator + MAP_REDUCE_VIEW_SUFFIX;
        String inViewTest =
                (condition == null) ?
                    String.format("doc.%s==\"%s\"", TYPE, entityType) :
                    String.format("(doc.%s==\"%s\")&&(%s)", TYPE, entityType, condition);
        String projectNameExpression = "doc._id.split('\\u2016')[" + projectNameInDocId + "]";
        String mapFunction =
                String.format("function(doc){if(%s){if(doc.%s){emit([%s,doc.%s],1);}else{emit([%s,null],1);}}}",
                        inViewTest, cloudantAccess, projectNameExpression, cloudantAccess, projectNameExpression);
        return ensureMapReduceView(viewName, mapFunction, "_count", existingViews);
    }
    
    private static boolean ensureEntityMapReduceViewsPerMultiProject(
            String entityType, String projectAccess, Map<String, FieldAccessor> sortableFields, Map<String, MapReduce> existingViews) {
        return ensureEntityMapReduceViewsPerMultiProject(entityType, projectAccess, null, "", sortableFields, existingViews);
    }
    
    private static boolean ensureEntityMapReduceViewsPerMultiProject(
            String entityType, String projectAccess, String condition, String viewPrefix,
            Map<String, FieldAccessor> sortableFields, Map<String, MapReduce> existingViews) {
        boolean changed = false;
        for (Map.Entry<String, FieldAccessor> e : sortableFields.entrySet()) {
            String sortKeyIndicator = e.getKey();
            FieldAccessor accessor = e.getValue();
            String cloudantAccess = accessor.cloudantAccess;
            changed |= ensureEntityMapReduceViewPerMultiProject(
                    entityType, projectAccess, condition, viewPrefix, sortKeyIndicator, cloudantAccess, existingViews);
        }
        return changed;
    }
    
    /**
     * Per-project view for entities that belong to several projects. It emits one row [project,
     * sort field] per element of the array at projectAccess. Documents missing either the sort
     * field or the project array emit nothing.
     */
    private static boolean ensureEntityMapReduceViewPerMultiProject(
            String entityType, String projectAccess, String condition, String viewPrefix,
            String sortKeyIndicator, String cloudantAccess, Map<String, MapReduce> existingViews) {
        String viewName = viewPrefix + entityType + PER_PROJECT_SORTED_BY_VIEW + sortKeyIndicator + MAP_REDUCE_VIEW_SUFFIX;
        String inViewTest =
                (condition == null) ?
                    String.format("doc.%s==\"%s\"", TYPE, entityType) :
                    String.format("(doc.%s == \"%s\")&&(%s)", TYPE, entityType, condition);
        String mapFunction =
                String.format("function(doc){if(%s){if(doc.%s && doc.%s){for(var i=0;i<doc.%s.length;i++){emit([doc.%s[i],doc.%s],1);}}}}",
                        inViewTest, cloudantAccess, projectAccess, projectAccess, projectAccess, cloudantAccess);
        return ensureMapReduceView(viewName, mapFunction, "_count", existingViews);
    }
    
    /**
     * Per-owner view keyed by [owner, sort key 1, ...]. A document enters only if the owner field
     * and every sort key field are truthy. For type "PushTag", owner path o and key path n with no
     * condition, the map is
     * function(doc){if(doc.mfpEntityType=="PushTag"&&doc.o&&doc.n){emit([doc.o,doc.n],1);}}.
     */
    private static boolean ensureEntityMapReduceViewPerUniqueOwnerByTuple(
            String entityType, String ownerAccess, String condition, String viewPrefix,
            String sortKeysIndicator, String[] sortKeyAccessors, Map<String, MapReduce> existingViews) {
        String viewName = viewPrefix + entityType + PER_OWNER_SORTED_BY_VIEW + sortKeysIndicator + MAP_REDUCE_VIEW_SUFFIX;
        String inViewTest =
                (condition == null) ?
                        String.format("doc.%s==\"%s\"", TYPE, entityType) :
                        String.format("(doc.%s==\"%s\")&&(%s)", TYPE, entityType, condition);
        StringBuilder guardExpression = new StringBuilder();
        for (String sortKeyAccessor : sortKeyAccessors) {
            guardExpression.append("&&doc.");
            guardExpression.append(sortKeyAccessor);
        }
        StringBuilder tupleExpression = new StringBuilder();
        for (String sortKeyAccessor : sortKeyAccessors) {
            tupleExpression.append(",doc.");
            tupleExpression.append(sortKeyAccessor);
        }
        String mapFunction =
                String.format("function(doc){if(%s&&doc.%s%s){emit([doc.%s%s],1);}}", 
                        inViewTest, ownerAccess, guardExpression.toString(), ownerAccess, tupleExpression.toString());
        return ensureMapReduceView(viewName, mapFunction, "_count", existingViews);
    }
    
    /**
     * Overload with no extra condition and no view name prefix.
     */
    private static boolean ensureEntityMapReduceViewsPerUniqueOwnerByOne(
            String entityType, String ownerAccess, Map<String, FieldAccessor> sortableFields, Map<String, MapReduce> existingViews) {
        return ensureEntityMapReduceViewsPerUniqueOwnerByOne(entityType, ownerAccess, null, "", sortableFields, existingViews);
    }
    
    /**
     * Registers one per-owner view for each sortable field, named by the map key.
     */
    private static boolean ensureEntityMapReduceViewsPerUniqueOwnerByOne(
            String entityType, String ownerAccess, String condition, String viewPrefix,
            Map<String, FieldAccessor> sortableFields, Map<String, MapReduce> existingViews) {
        boolean changed = false;
        for (Map.Entry<String, FieldAccessor> e : sortableFields.entrySet()) {
            String sortKeyIndicator = e.getKey();
            FieldAccessor accessor = e.getValue();
            String cloudantAccess = accessor.cloudantAccess;
            changed |= ensureEntityMapReduceViewPerUniqueOwnerByOne(
                    entityType, ownerAccess, condition, viewPrefix, sortKeyIndicator, cloudantAccess, existingViews);
        }
        return changed;
    }
    
    /**
     * Single-key case of the per-owner tuple view.
     */
    private static boolean ensureEntityMapReduceViewPerUniqueOwnerByOne(
            String entityType, String ownerAccess, String condition, String viewPrefix,
            String sortKeyIndicator, String cloudantAccess, Map<String, MapReduce> existingViews) {
        
        return ensureEntityMapReduceViewPerUniqueOwnerByTuple(
                entityType, ownerAccess, condition, viewPrefix,
                sortKeyIndicator, new String[] { cloudantAccess }, existingViews);
    }
    
    /**
     * View whose key combines whole fields with selected parts of fields that hold doc ids. Each
     * field in splitDocIdAccessors is split on U+2016 into a variable g<i>, and splitDocIdParts[i]
     * picks which parts are emitted. An empty part list emits nothing from that field, but the
     * guard still requires the field to be present.
     */
    private static boolean ensureEntityMapReduceViewByTupleOfDocIds(
            String entityType, String condition, String viewPrefix, String sortKeysIndicator,
            String[] wholeDocIdAccessors, String[] splitDocIdAccessors, int[][] splitDocIdParts,
            Map<String, MapReduce> existingViews) {
        
        // The two arrays are parallel: splitDocIdParts[i] lists the parts taken from
        // splitDocIdAccessors[i].
        if (splitDocIdAccessors.length != splitDocIdParts.length) {
            throw new IllegalArgumentException();
        }
        
        String viewName = viewPrefix + entityType + DOCIDS_SORTED_BY_VIEW + sortKeysIndicator + MAP_REDUCE_VIEW_SUFFIX;
        String inViewTest =
                (condition == null) ?
                    String.format("doc.%s==\"%s\"", TYPE, entityType) :
                    String.format("(doc.%s==\"%s\")&&(%s)", TYPE, entityType, condition);
        
        StringBuilder guardExpression = new StringBuilder();
        for (String accessor : wholeDocIdAccessors) {
            guardExpression.append("&&doc.");
            guardExpression.append(accessor);
        }
        for (String accessor : splitDocIdAccessors) {
            guardExpression.append("&&doc.");
            guardExpression.append(accessor);
        }
        
        StringBuilder splitVariableDeclarations = new StringBuilder();
        for (int i = 0; i < splitDocIdAccessors.length; i++) {
            String gensym = "g" + i;
            // A variable is declared only for fields whose parts are used, and the gensym index
            // stays tied to the field's position, so for fields {t, b} with parts {{}, {1, 2}}
            // only g1 exists.
            if (splitDocIdParts[i].length > 0) {
                String accessor = splitDocIdAccessors[i];
                splitVariableDeclarations.append("var ");
                splitVariableDeclarations.append(gensym);
                splitVariableDeclarations.append("=doc." );
                splitVariableDeclarations.append(accessor);
                splitVariableDeclarations.append(".split('\\u2016');");
            }
        }
        
        StringBuilder tupleExpression = new StringBuilder();
        for (String accessor : wholeDocIdAccessors) {
            if (tupleExpression.length() > 0) {
                tupleExpression.append(',');
            }
            tupleExpression.append("doc." + accessor);
        }
        for (int i = 0; i < splitDocIdAccessors.length; i++) {
            String gensym = "g" + i;
            for (int partInDocId : splitDocIdParts[i]) {
                if (tupleExpression.length() > 0) {
                    tupleExpression.append(',');
                }
                tupleExpression.append(gensym + '[' + partInDocId + ']');
            }
        }
        
        // Traced for the uuid-and-major view with application field a, trigger field t and beacon
        // field b:
        // function(doc){if(doc.mfpEntityType=="BeaconTriggerAssociation"&&doc.a&&doc.t&&doc.b){var
        // g1=doc.b.split(U+2016 separator);emit([doc.a,g1[1],g1[2]],1);}}.
        String mapFunction =
                String.format("function(doc){if(%s%s){%semit([%s],1);}}", 
                        inViewTest, guardExpression.toString(), splitVariableDeclarations.toString(), tupleExpression.toString());
        return ensureMapReduceView(viewName, mapFunction, "_count", existingViews);
    }

    /**
     * Loads the map/reduce design doc, or starts a new one with the right id when the database has
     * none. Either way callers get a document with a non-null view map to edit in place.
     */
    private static DesignDocument getMapReduceDesignDoc(Database db) {
	    final String sourceMethod = "getMapReduceDesignDoc";
	    sLogger.entering(sourceClass, sourceMethod);
	    try {
    	    final String name = CLOUDANT_DESIGN_DOC_PREFIX + MAP_REDUCE_DESIGN_DOC;
    	    DesignDocument dd = null;
    	    Map<String, MapReduce> views = null;
    	    try { 
    	        dd = db.design().getFromDb(name);
                views = dd.getViews();
            } catch (NoDocumentException e) {}
    	    if (dd == null) {
    	        dd = new DesignDocument();
    	        dd.setId(name);
    	    }
    	    if (views == null) {
    	        views = new HashMap<>();
    	        dd.setViews(views);
    	    }
    	    return dd;
	    } catch (RuntimeException e) {
	        sLogger.throwing(sourceClass, sourceMethod, e);
	        throw e;
	    } finally {
	        sLogger.exiting(sourceClass, sourceMethod);
	    }
	}
	
    /**
     * Writes the edited design doc to the database. It returns false, after logging at SEVERE,
     * when the response carries an error; a null response counts as success.
     */
    private static boolean syncMapReduceViewsWithDb(Database db, DesignDocument dd) {
	    final String sourceMethod = "syncMapReduceViewsWithDb";
	    sLogger.entering(sourceClass, sourceMethod);
	    try {
	        try {
	            org.lightcouch.Response res = db.design().synchronizeWithDb(dd);
	            boolean ok = (res == null) || (res.getError() == null); // null: the stored design document is already equal
	            if (!ok) {
	                sLogger.severe("Syncing Cloudant design documents failed with error: "
	                        + res.getError() + ". Reason: " + res.getReason());
	            }
	            return ok;
	        } catch (CouchDbException e) {
	            // A "Conflict" error is logged and treated as success; any other error is rethrown.
	            if (e.getMessage().equals("Conflict")) {
	                sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", e);
	                return true;
	            } else {
	                throw e;
	            }
	        }
	    } catch (RuntimeException e) {
	        sLogger.throwing(sourceClass, sourceMethod, e);
	        throw e;
	    } finally {
	        sLogger.exiting(sourceClass, sourceMethod);
	    }
	}
    
    /**
     * Appends one entity class's JavaScript clause to the lazy collection map function and records
     * the class as supported by that view.
     */
    private static void addToLazyCollectionMapFunction(
            StringBuilder pMapFunction, String pJavascriptIfClause, Class<?> pClass) {
        // An if -- else if -- else if ... sequence begins with "function(doc){if(...){...}"
        if (pMapFunction.length() > 20) {
            // Before the first clause the buffer holds only "function(doc){", 14 characters, so
            // the first clause is appended bare. Each later clause is joined with " else ", which
            // makes it an else branch of the clause before it.
            pMapFunction.append(" else ");
        }
        pMapFunction.append(pJavascriptIfClause);
        classesOccuringInLazyCollections.add(pClass);
    }
	
	/**
	 * Builds every generated view in memory and writes the design doc back only when at least one
	 * view was added or changed; a failed write throws. Returns whether a write happened.
	 */
	private static boolean registerMapReduceViews(Database db) {
        DesignDocument dd = getMapReduceDesignDoc(db);
        Map<String, MapReduce> existingViews = dd.getViews();
        sLogger.log(Level.FINER, "Existing views found: " + existingViews);
        boolean changed = false;
        
        // Application and Adapter documents list several projects, so they get multi-project views
        // keyed [project, name]. getByNameForRuntimeImpl and getListForRuntimeImpl query these
        // with a project doc id.
        Map<String, FieldAccessor> sortableAppFields = new HashMap<>();
        sortableAppFields.put("name", ApplicationEntity.SORTABLE_FIELDS.get("name"));
        String appProjectsField = FieldAccessor.getCloudantAccess(ApplicationEntity.class, "projects");
        changed |= ensureEntityMapReduceViewsPerMultiProject("Application", appProjectsField, sortableAppFields, existingViews);
        
        Map<String, FieldAccessor> sortableAdapterFields = new HashMap<>();
        sortableAdapterFields.put("name", AdapterEntity.SORTABLE_FIELDS.get("name"));
        String adapterProjectsField = FieldAccessor.getCloudantAccess(AdapterEntity.class, "projects");
        changed |= ensureEntityMapReduceViewsPerMultiProject("Adapter", adapterProjectsField, sortableAdapterFields, existingViews);
        
        Map<String, FieldAccessor> sortablePushEnvFields = new HashMap<>();
        sortablePushEnvFields.put("name", PushEnvironmentEntity.SORTABLE_FIELDS.get("name"));
        String pushEnvAppField = FieldAccessor.getCloudantAccess(PushEnvironmentEntity.class, "application");
        // PushEnvironment and PushTag views are keyed [application, name] and are read by
        // getByXForY with the application's doc id.
        changed |= ensureEntityMapReduceViewsPerUniqueOwnerByOne("PushEnvironment", pushEnvAppField, sortablePushEnvFields, existingViews);
        
        Map<String, FieldAccessor> sortablePushTagFields = new HashMap<>();
        sortablePushTagFields.put("name", PushTagEntity.SORTABLE_FIELDS.get("name"));
        String pushTagAppField = FieldAccessor.getCloudantAccess(PushTagEntity.class, "application");
        changed |= ensureEntityMapReduceViewsPerUniqueOwnerByOne("PushTag", pushTagAppField, sortablePushTagFields, existingViews);
        
        // BeaconTrigger per-owner view keyed [project, triggerName].
        changed |= ensureEntityMapReduceViewPerUniqueOwnerByOne(
                "BeaconTrigger", FieldAccessor.getCloudantAccess(BeaconTriggerEntity.class, "project"), null, "",
                "triggerName", FieldAccessor.getCloudantAccess(BeaconTriggerEntity.class, "triggerName"),
                existingViews);
        
        String typefield = FieldAccessor.getCloudantAccess(TransactionEntity.class, "type");
        // Only transactions whose type field equals the string form of SYNCHRONIZE_RUNTIME enter
        // this view.
        String tcondition = String.format("doc.%s == \"%s\"", typefield, TransactionType.SYNCHRONIZE_RUNTIME);
        changed |= ensureEntityMapReduceViewByOne(
                SYNCHRONIZE_RUNTIME_TRANSACTIONS_VIEW_NAME, "Transaction", tcondition, "_id", existingViews);
        
        // Transaction views take the project name from doc id part 1, with one view per entry of
        // TransactionEntity.SORTABLE_FIELDS. The paged getTransactions picks among these by
        // orderBy.
        changed |= ensureEntityMapReduceViewsPerProject("Transaction", 1, TransactionEntity.SORTABLE_FIELDS, existingViews);
        
        String statusField = FieldAccessor.getCloudantAccess(TransactionEntity.class, "status");
        // A second set, for failed transactions only, with the prefix "Failed", e.g.
        // "FailedTransaction_per_project_sorted_by_status_mr_view".
        String scondition = String.format("doc.%s == \"%s\"", statusField, TransactionStatus.FAILURE);
        changed |= ensureEntityMapReduceViewsPerProject(
                "Transaction", 1, scondition, "Failed", TransactionEntity.SORTABLE_FIELDS, existingViews);
        
        String applicationField =
                FieldAccessor.getCloudantAccess(BeaconTriggerAssociationEntity.class, "application");
        String beaconField =
                FieldAccessor.getCloudantAccess(BeaconTriggerAssociationEntity.class, "beacon");
    	String triggerField =
                FieldAccessor.getCloudantAccess(BeaconTriggerAssociationEntity.class, "trigger");
        // Ten BeaconTriggerAssociation views follow, one per filter combination in
        // getBeaconTriggerAssociationModelsImpl. Every key starts with the application field. The
        // int arrays choose trigger doc id part 2 and beacon doc id parts 1, 2 and 3, and the
        // query side fills those positions with the trigger name, the dashless uuid, and the
        // four-digit hex major and minor.
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { {}, {} },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_UUID, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { {}, { 1 } },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_UUID_MAJOR, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { {}, { 1, 2 } },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_UUID_MINOR, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { {}, { 1, 3 } },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_UUID_MAJOR_MINOR, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { {}, { 1, 2, 3 } },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_TRIGGERNAME, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { { 2 }, {} },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_TRIGGERNAME_UUID, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { { 2 }, { 1 } },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_TRIGGERNAME_UUID_MAJOR, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { { 2 }, { 1, 2 } },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_TRIGGERNAME_UUID_MINOR, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { { 2 }, { 1, 3 } },
                existingViews);
                
        changed |= ensureEntityMapReduceViewByTupleOfDocIds(
                "BeaconTriggerAssociation", null, "", 
                BTA_BY_TRIGGERNAME_UUID_MAJOR_MINOR, 
                new String[] { applicationField }, 
                new String[] { triggerField, beaconField },
                new int[][] { { 2 }, { 1, 2, 3 } },
                existingViews);
        
        // Map function of the lazy collection loading view.
        StringBuilder mapFunction = new StringBuilder();
        
        // The lazy collection view is a single map function that chains each class's clause.
        mapFunction.append("function(doc){");

        addToLazyCollectionMapFunction(mapFunction,
                AdapterEntity.getCollectionOwnerMapReduceJavaScriptFragment(), AdapterEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                ApplicationEntity.getCollectionOwnerMapReduceJavaScriptFragment(), ApplicationEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                ApplicationEnvironmentEntity.getCollectionOwnerMapReduceJavaScriptFragment(), ApplicationEnvironmentEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                BeaconTriggerAssociationEntity.getCollectionOwnerMapReduceJavaScriptFragment(), BeaconTriggerAssociationEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                BeaconTriggerEntity.getCollectionOwnerMapReduceJavaScriptFragment(), BeaconTriggerEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                DifferentialDirectUpdateEntity.getCollectionOwnerMapReduceJavaScriptFragment(), DifferentialDirectUpdateEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                PushEnvironmentEntity.getCollectionOwnerMapReduceJavaScriptFragment(), PushEnvironmentEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                PushTagEntity.getCollectionOwnerMapReduceJavaScriptFragment(), PushTagEntity.class);
        addToLazyCollectionMapFunction(mapFunction,
                TransactionEntity.getCollectionOwnerMapReduceJavaScriptFragment(), TransactionEntity.class);
        
        mapFunction.append("}");
        
        // The lazy view counts rows with _count, which getCollectionSize reads.
        changed |= ensureMapReduceView(LAZY_COLLECTION_LOADING_VIEW_NAME, mapFunction.toString(), "_count", existingViews);
        
        // The design doc is written only after all views are collected, so any number of changes
        // costs one write.
        if (changed) {
            if (! syncMapReduceViewsWithDb(db, dd)) {
                throw new RuntimeException("Failed to update Map/Reduce views in Cloudant");
            }
        }
        
        return changed;
    }
	
	/**
	 * Same exact-key query as getIndexSlice, but on a view under the map/reduce design doc.
	 */
	private View getMapReduceSlice(String viewName, Object ...key) {
        JsonArray keyArray = new JsonArray();
        for (Object k : key) {
            if (k instanceof String) {
                keyArray.add(new JsonPrimitive((String)k));
            } else if (k instanceof Number) {
                keyArray.add(new JsonPrimitive((Number)k));
            } else if (k instanceof Boolean) {
                keyArray.add(new JsonPrimitive((Boolean)k));
            } else if (k instanceof Character) {
                keyArray.add(new JsonPrimitive((Character)k));
            } else if (k == null) {
                keyArray.add(JsonNull.INSTANCE);
            } else {
                throw new IllegalArgumentException();
            }
        }
        View view = database.view(MAP_REDUCE_DESIGN_DOC + "/" + viewName);
        return view.key(new Object[] { keyArray });
    }
	
	/**
	 * Same prefix range as getIndexRange, but on a view under the map/reduce design doc.
	 */
	private View getMapReduceRange(String viewName, String ...key) {
        JsonArray startKeyArray = new JsonArray();
        JsonArray endKeyArray = new JsonArray();
        int n = key.length;
        for (int i = 0; i < n-1; i++) {
            String k = key[i];
            startKeyArray.add(new JsonPrimitive(k));
            endKeyArray.add(new JsonPrimitive(k));
        }
        String k = key[n-1];
        startKeyArray.add(new JsonPrimitive(k));
        endKeyArray.add(new JsonPrimitive(nextString(k)));
        View view = database.view(MAP_REDUCE_DESIGN_DOC + "/" + viewName);
        return view.startKey(new Object[] { startKeyArray })
                   .endKey(new Object[] { endKeyArray })
                   .inclusiveEnd(false);
    }
	
	/**
	 * Reads every row of a map/reduce view with documents included and reduce turned off.
	 */
	private <T extends BaseEntity> List<T> getMapReduceAllResults(Class<T> Tclass, String viewName) {
        View view = database.view(MAP_REDUCE_DESIGN_DOC + "/" + viewName);
        return getQueryResults(
            view.reduce(false).includeDocs(true),
            "[MapReduceView view=" + viewName + "]",
            Tclass);
    }
    
    /**
     * Exact-key read of full documents from a map/reduce view.
     */
    private <T extends BaseEntity> List<T> getMapReduceSliceResults(Class<T> Tclass, String viewName, Object ...key) {
        View view = getMapReduceSlice(viewName, key);
        return getQueryResults(
            view.reduce(false).includeDocs(true),
            "[MapReduceView view=" + viewName + " slice key=" + Arrays.asList(key) + "]",
            Tclass);
    }
    
    /**
     * Prefix-range read of full documents from a map/reduce view.
     */
    private <T extends BaseEntity> List<T> getMapReduceRangeResults(Class<T> Tclass, String viewName, String ...key) {
        View view = getMapReduceRange(viewName, key);
        return getQueryResults(
                view.reduce(false).includeDocs(true),
            "[MapReduceView view=" + viewName + " range key=" + Arrays.asList(key) + "]",
            Tclass);
    }

	/**
	 * Setup entry point, run against a Database before managers use its views. It registers the
	 * JSON index and the map/reduce views. If anything changed, it optionally forces a full commit
	 * and then waits the configured delay; an interrupt during that wait is ignored.
	 */
	static void registerDesignDocuments(Database db, CloudantOptions options) {
	    boolean changed = false;
	    changed |= registerIndexViews(db);
	    changed |= registerMapReduceViews(db);
	    if (changed) {
    	    if (options.isAfterWriteFullCommit()) {
                db.ensureFullCommit();
            }
    	    if (options.getAfterWriteDelay() > 0) {
    	        try { Thread.sleep((long)options.getAfterWriteDelay()); } catch (InterruptedException e) {}
    	    }
	    }
	}
	
    /**
     * POSTs to the database's _ensure_full_commit endpoint. An HTTP status of 400 or more becomes
     * a SystemException carrying the reason phrase, and the response is closed in every case.
     */
    void ensureFullCommit() throws SystemException {
        HttpPost request = new HttpPost(database.getDBUri() + "_ensure_full_commit");
        request.addHeader("Accept", "application/json");
        HttpResponse response = client.executeRequest(request);
        try {
            if (response.getStatusLine().getStatusCode() >= 400) {
                throw new SystemException(Messages.Keys.cloudantDatabaseError, "failed in full commit", response.getStatusLine().getReasonPhrase());
            }
        } finally {
            RESTUtil.closeResponse(response);
        }
	}
	
    /**
     * Called after each successful write: a full commit if configured, then the configured delay,
     * with interrupts during the delay ignored.
     */
    private void afterWrite() throws SystemException {
        if (options.isAfterWriteFullCommit()) {
            ensureFullCommit();
        }
        if (options.getAfterWriteDelay() > 0) {
            try { Thread.sleep((long)options.getAfterWriteDelay()); } catch (InterruptedException e) {}
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Transaction implementation

    class BulkTransaction {
        /**
         * Transaction stack link to the transaction that was current before this one, restored
         * when this one commits or rolls back. Entities queued through add are written together by
         * commitOrFlushBulk.
         */
        BulkTransaction next;
        // The contents of toUpdate list is set to null after a successful commit or rollback.
        List<BaseEntity> toUpdate;
        /**
         * Doc ids already queued. A second object with the same id is ignored, so the first queued
         * instance is the one written. The set is not cleared on flush.
         */
        HashSet<String> documentIds;
        boolean autoDetectUpdates; // true to call prepareForWrite on all objects in entity cache
        int debugId; // a unique identifier of this transaction, for logging
        /**
         * Each construction takes the next debug id from a static counter, including transactions
         * that getTransaction creates but nobody begins.
         */
        BulkTransaction(BulkTransaction next, boolean auto) {
            this.next = next;
            toUpdate = new ArrayList<>();
            documentIds = new HashSet<>();
            autoDetectUpdates = auto;
            debugId = debugTransactionCounter++;
        }
        void add(BaseEntity e) {
            debugMessage(TRANSACTION_DEBUG_LEVEL, "Add to transaction " + debugId + ": " + e.toString());
            if (e.getDocId() == null) {
                // A new object that did not receive an id yet. Always add it to the bulk-update list.
                toUpdate.add(e);      
            } else {
                if (!documentIds.contains(e.getDocId())) {
                    // No other object with that id is currently being updated. Add it to the bulk-update list.
                    toUpdate.add(e);
                    documentIds.add(e.getDocId());
                }
            }
        }
    }
    private static int debugTransactionCounter = 0;
    
    /**
     * Guard for persist, remove and merge, which queue work in the current transaction or depend
     * on it.
     */
    private void checkTransactionOpen() {
        if (bulkTransaction == null) {
            throw new RuntimeException("Internal error: no transaction is currently open.");
        }
    }
    
    /**
     * Pushes a new transaction on top of the current one and returns it.
     */
    private BulkTransaction startBulk(boolean autoDetectUpdates) {
        checkOpen();
        bulkTransaction = new BulkTransaction(bulkTransaction, autoDetectUpdates);
        debugMessage(TRANSACTION_DEBUG_LEVEL, "Start transaction " + bulkTransaction.debugId);
        return bulkTransaction;
    }
    
    /**
     * Undoes a transaction. It calls onRollback on every cached entity when the transaction
     * auto-detects updates, otherwise only on the entities it queued, then marks it finished and
     * pops it. A transaction already committed or rolled back, or a call with no open transaction,
     * returns without effect; rolling back one that is not on top throws.
     */
    private void rollbackBulk(BulkTransaction t) {
        String sourceMethod = "rollbackBulk";
        
        checkOpen();
        debugMessage(CloudantStoreManager.TRANSACTION_DEBUG_LEVEL, "Rollback transaction " + t.debugId);
        
        if (t.toUpdate == null) {
            // Already committed or rolled back.
            return;
        }
        if (bulkTransaction == null) {
            // rollback without a prior begin
            return;
        }
        if (t != bulkTransaction) {
            throw new RuntimeException("Internal error: startBulk/commitBulk nesting error");
        }
        if (bulkTransaction == null) {
            throw new RuntimeException("Internal error: commitBulk without startBulk");
        }
        
        if (sLogger.isLoggable(Level.FINEST)) {
            // At FINEST a Throwable is attached so the log shows the calling stack.
            sLogger.logp(Level.FINE, sourceClass, sourceMethod, "Starting rollback", new Throwable());
        } else {
            sLogger.logp(Level.FINE, sourceClass, sourceMethod, "Starting rollback");
        }
        if (t.autoDetectUpdates) {
            for (BaseEntity e : entityCache.values()) {
                sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Doing rollback on " + e.getClass().getName() + '@' + e.hashCode());
                e.onRollback(this);
            }
        } else {
            for (BaseEntity e : t.toUpdate) {
                sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Doing rollback on " + e.getClass().getName() + '@' + e.hashCode());
                e.onRollback(this);
            }
        }
        sLogger.logp(Level.FINE, sourceClass, sourceMethod, "Finished rollback");
        
        t.toUpdate = null; // prevent further rollbacks
        bulkTransaction = t.next;
    }
    
    /**
     * Writes a transaction's queued entities in one bulk request. With flush false this is a
     * commit: the transaction is finished and popped. With flush true it stays current with an
     * empty list, so more work can be queued and committed later.
     */
    void commitOrFlushBulk(BulkTransaction t, boolean flush) throws SystemException {
        String sourceMethod = "commitOrFlushBulk";
        
        checkOpen();
        debugMessage(TRANSACTION_DEBUG_LEVEL, "Commit transaction " + t.debugId);
        
        if (t.toUpdate == null) {
            // The transaction was already committed or rolled back.
            throw new RuntimeException("Internal error: commitBulk of inactive transaction");
        }
        if (t != bulkTransaction) {
            throw new RuntimeException("Internal error: startBulk/commitBulk nesting error");
        }
        if (bulkTransaction == null) {
            throw new RuntimeException("Internal error: commitBulk without startBulk");
        }

        // Auto-detecting transactions first ask every cached entity whether it needs writing, and
        // the ones that do are queued.
        if (t.autoDetectUpdates) {
            autoDetectUpdates();
        }

        try {
            if (sLogger.isLoggable(Level.FINEST)) {
                StringBuilder msg = new StringBuilder("Starting bulk update of objects:");
                for (BaseEntity e : t.toUpdate) {
                    msg.append("\n  "); msg.append(e.getClass().getName() + '@' + e.hashCode()); msg.append(" = "); msg.append(e.toString());
                }
                sLogger.logp(Level.FINEST, sourceClass, sourceMethod, msg.toString());
            }
            List<Response> responses = doBulkUpdate(t);
            // The bulk request must return one response per updated document, in the same order.
            if (responses.size() != t.toUpdate.size()) {
                throw new RuntimeException("Internal error: bulk request returned different number of responses: "
                        + responses.size() + " responses for " + t.toUpdate.size() + " updates");
            }
            // Responses are matched to entities by position, so every id is checked before any
            // revision is applied.
            int n = t.toUpdate.size();
            for (int i = 0; i < n; i++) {
                String docId = t.toUpdate.get(i).getDocId();
                Response response = responses.get(i);
                if (!docId.equals(response.getId())) {
                    throw new RuntimeException("Internal error: bulk request returned different document id: expected " + docId + ", got " + response.getId());
                }
            }
            if (sLogger.isLoggable(Level.FINEST)) {
                StringBuilder msg = new StringBuilder("Cloudant documents bulk update:");
                for (Response response : responses) {
                    msg.append("\n  "); msg.append(responseToString(response));
                }
                sLogger.logp(Level.FINEST, sourceClass, sourceMethod, msg.toString());
            }
            // Revisions are applied before errors are checked, so entities whose writes succeeded
            // carry their new revision even when another entity in the same request failed and
            // checkResponseError throws.
            updateDocRev(t.toUpdate, responses);
            checkResponseError(t.toUpdate, responses);
            // Deleted entities leave the cache only after their deletion was written without
            // error.
            removeDeletedFromCache(t.toUpdate);
            if (flush) {
                t.toUpdate = new ArrayList<>();
            } else {
                t.toUpdate = null; // prevent further commits and rollbacks
                bulkTransaction = t.next;
            }
        } catch (NoDocumentException ex) {
            // Library not-found and conflict exceptions reach the caller as SystemException.
            throw new SystemException(ex);
        } catch (DocumentConflictException ex) {
            throw new SystemException(ex);
        }
        // afterWrite runs only when the whole commit or flush succeeded.
        afterWrite();
    }
    
    /**
     * Bulk write under the document operation timeout.
     */
    private List<Response> doBulkUpdate(final BulkTransaction t) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<Response>>() {
            @Override
            public List<Response> call() throws Exception {
                return doBulkUpdateImpl(t);
            }
        });
    }
    
    private List<Response> doBulkUpdateImpl(BulkTransaction t) {
        return database.bulk(t.toUpdate);
    }
    
    /**
     * Error responses carry no revision, so the entity's revision is then left as it was.
     */
    private void updateDocRev(BaseEntity pEntity, Response pResponse) {
        debugMessage(3, "update doc revision for " + pEntity + " with " + pResponse.getRev());
        if (pResponse.getRev() != null) {
            pEntity.setDocRev(pResponse.getRev());
        }
    }

    /**
     * Pairs entities and responses by position, stopping at the shorter list.
     */
    private void updateDocRev(List<BaseEntity> pEntities, List<Response> pResponses) {
        int n = Math.min(pEntities.size(), pResponses.size());
        for (int i = 0; i < n; i++) {
            BaseEntity e = pEntities.get(i);
            Response r = pResponses.get(i);
            updateDocRev(e, r);
        }
    }
    
    /**
     * Throws a SystemException for a response with an error, adding the entity's id and current
     * revision to the reason when the entity is known. A null reason becomes empty before that
     * suffix is added.
     */
    private void checkResponseError(BaseEntity pEntity, Response pResponse) throws SystemException {
        debugMessage(3, "receive " + pResponse);
        String error = pResponse.getError();
        if (error != null) {
            String reason = pResponse.getReason();
            if (reason == null) {
                reason = "";
            }
            if (pEntity != null) {
                reason = reason + " At id=" + pEntity.getDocId() + " rev=" + pEntity.getDocRev();
            }
            throw new SystemException(Messages.Keys.cloudantDatabaseError, error, reason);
        }
    }
    
    /**
     * Checks responses in order and throws on the first error. Responses past the end of the
     * entity list are checked without an entity.
     */
    private void checkResponseError(List<BaseEntity> pEntities, List<Response> pResponses) throws SystemException {
        int i = 0;
        for (Response r: pResponses) {
            BaseEntity e = null;
            if (pEntities != null && i < pEntities.size()) {
                e = pEntities.get(i);
            }
            checkResponseError(e, r);
            i++;
        }
    }
    
    /**
     * Marks the entity deleted and queues it, so the bulk write sends a deletion; this needs an
     * open transaction. Null is ignored.
     */
    private void removeEntity(BaseEntity pEntity) {
        if (pEntity == null) {
            return;
        }
        pEntity.setDeleted(true);
        bulkTransaction.add(pEntity);
    }
    
    private void removeEntities(List<BaseEntity> pEntities) {
        if (pEntities == null) {
            return;
        }
        for (BaseEntity e : pEntities) {
            removeEntity(e);
        }
    }
    
    /**
     * Queues the entity in the current transaction; null is ignored.
     */
    private void update(BaseEntity pEntity) {
        if (pEntity == null) {
            return;
        }
        bulkTransaction.add(pEntity);
    }
    
    private void update(List<BaseEntity> pEntities) {
        if (pEntities == null) {
            return;
        }
        for (BaseEntity e : pEntities) {
            update(e);
        }
    }
    
    /**
     * Returns the next counter value, so the first id in a manager is 1, then 2, and so on.
     */
    private Long nextFreeEntityId(String pMfpEntityType) {
        return new Long(++entityIdCounter);
    }
    
    /*
     * Creates an object of an entity class without populating its fields from a database object.
     * Its doc id is marked as uninitialized.
     */
    public <T extends BaseEntity> T getUninitializedEntityPlaceholder(String pDocId, Class<T> pEntityClass) {
        // Requires a public no-argument constructor. The doc id is the given id prefixed with
        // "UNINITIALIZED ", so "p1" becomes "UNINITIALIZED p1".
        try {
            Constructor<T> c = pEntityClass.getConstructor();
            T result = c.newInstance();
            result.setDocId("UNINITIALIZED " + pDocId);
            return result;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Internal error: no empty constructor for " + pEntityClass.getSimpleName(), e);
        } catch (Exception e) {
            throw new RuntimeException("Internal error: unable to allocate object " + pEntityClass.getSimpleName(), e);
        }
    }
    
    /*
     * Returns a fully initialized entity object with a given document id. Entity objects are reused if they are
     * referenced again. Returns null for a null or empty id; throws if the document is not found.
     * Calls afterRead on the entity objects that are read for the first time.
     */
    public <T extends BaseEntity> T getInitializedEntity(String pDocId, final Class<T> pEntityClass) {
        // Optimization: Do not call the database for null ids.
        if (pDocId == null || pDocId.length() == 0) {
            return null;
        }
        
        // The cache is consulted before any database call, and a cached object of pEntityClass or
        // a subclass of it is accepted.
        if (entityCache == null) {
            throw new RuntimeException("Internal error: access to data store after it is closed.");
        }
        
        // Check if I already have this object in the cache
        BaseEntity e = entityCache.get(pDocId);
        if (e != null) {
            if (! pEntityClass.isAssignableFrom(e.getClass())) {
                // doc id mismatch: the id belongs to another type
                throw new RuntimeException("Internal error: doc id mismatch. Have object of type " + e.getClass().getName() +
                        " in cache but expect object of type " + pEntityClass.getName());
            }
            return (T) e;
        }
        
        // Read the object from the database
        final String docId = pDocId;
        
        // Reads with retries until the document appears or the retries run out, all within one
        // document timeout. getObjectById returns null for a missing document, so the isNotNull
        // expectation drives the retries. The entity is then cached with checkCacheFirst false,
        // since the lookup above already missed.
        T entity = withTimeout(options.getDocumentOperationTimeout(), withRetries(Expectation.<T>isNotNull(), new Callable<T>() {
            @Override
            public T call() throws Exception {
                return getObjectById(pEntityClass, docId);
            }
        }));
        if (entity != null) {
            return getInitializedEntity(entity, false);
        } else {
            throw new RuntimeException("Another document references the document with id '" + pDocId + "', but this document does not exist in the database.");
        }
    }
    
    private <T extends BaseEntity> T getInitializedEntity(T pEntity) {
        return getInitializedEntity(pEntity, true);
    }
    
    // checkCacheFirst is false when the entity was just read for a doc id that is not in the cache
    private <T extends BaseEntity> T getInitializedEntity(T pEntity, boolean checkCacheFirst) {
        if (entityCache == null) {
            throw new RuntimeException("Internal error: access to data store after it is closed.");
        }

        // When the cache already holds an object of exactly the same class for this id, the
        // freshly read pEntity is dropped in its favour. An object of any other class under the
        // same id throws.
        if (checkCacheFirst) {        
            String docId = pEntity.getDocId();
            if (docId == null) {
                throw new RuntimeException("Internal error: doc id cannot be null when reading from DB");
            }

            // Check if I already have this object in the cache
            BaseEntity e = entityCache.get(docId);
            if (e != null) {
                if (e.getClass() == pEntity.getClass()) {
                    return (T) e; // Keep the version which has changes that were not yet persisted in the database
                }
                
                // doc id mismatch: the id belongs to another type
                throw new RuntimeException("Internal error: doc id mismatch. Have object of type " + e.getClass().getName() + 
                      " in cache but expect object of type " + pEntity.getClass().getName());
            }
        }
        
        // A new entity gets the next table id and enters the cache under its doc id before
        // afterRead runs, so a lookup of that id made from afterRead finds it.
        long tableId = nextFreeEntityId(pEntity.getMfpEntityType());
        entityCache.put(pEntity.getDocId(), pEntity);
        pEntity.afterRead(this, tableId);
        return pEntity;
    }
    
    // This is called on a list of entities which have just been read from DB, to compute their ids and make the cache coherent.
    <T extends BaseEntity> List<T> getInitializedEntities(List<T> pEntities) {
        // The result keeps input order, with each element replaced by the cached instance when one
        // exists.
        ArrayList<T> result = new ArrayList<>();
        for (T e : pEntities) {
            result.add(getInitializedEntity(e));
        }
        return result;
    }
    
    private void removeFromCache(BaseEntity pEntity) {
        // Forgets the managed instance for this entity's doc id.
        entityCache.remove(pEntity.getDocId());
    }
    
    private void removeDeletedFromCache(List<BaseEntity> pEntities) {
        // Only entities marked deleted are dropped from the cache; the others stay managed.
        for (BaseEntity e : pEntities) {
            if (e.isDeleted()) {
                removeFromCache(e);
            }
        }
    }
    
    /**
     * Queues every cached entity whose prepareForWrite reports a pending change.
     */
    private void autoDetectUpdates() throws SystemException {
        for (BaseEntity current : entityCache.values()) {
            if (current.prepareForWrite(this)) {
                update(current);
            }
        }
    }
    
    /**
     * Debug check run by begin: the new transaction must start with nothing queued, and, if its
     * list is empty, no cached entity may report pending changes. Otherwise it throws, listing the
     * dirty entities.
     */
    private void debugCheckNothingModified() {
        if (bulkTransaction == null) {
            // no transaction is open
            return;
        }
        if (bulkTransaction.toUpdate == null) {
            // the only open transaction was committed or rolled back
            return;
        }

        if (bulkTransaction.toUpdate.size() == 0) {
            // Check whether any object in the cache needs to be written.
            try {
                // Dirty cache entries are queued into the current transaction, so the size check
                // below catches them.
                autoDetectUpdates();
            } catch (SystemException ex) {
                throw new RuntimeException(ex);
            }
        }
        
        if (bulkTransaction.toUpdate.size() != 0) {
            StringBuilder b = new StringBuilder();
            boolean first = true;
            for (BaseEntity be : bulkTransaction.toUpdate) {
                if (!first) {
                    b.append(", ");
                }
                b.append(be.toString());
                first = false;
            }
            throw new RuntimeException(
                    "Update list is not empty at the beginning of a transaction. A previous commit or collback was not completed. Dirty entities: " + b.toString());
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Attachments handling
    
	public byte[] getAttachment(final String pDocId, final String pAttachmentName) {
        // Returns the attachment bytes under the attachment timeout, or null when they cannot be
        // read, since getAttachmentImpl turns every exception into null.
        return withTimeout(options.getAttachmentOperationTimeout(), new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                return getAttachmentImpl(pDocId, pAttachmentName);
            }
        });
	}
	
	private byte[] getAttachmentImpl(String pDocId, String pAttachmentName) {
	    String sourceMethod = "getAttachmentImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { pDocId, pAttachmentName });
        try {
            byte[] result;
            try {
                // Fetches "docId/attachmentName" as a stream, which try-with-resources closes
                // after it is fully read.
                try (InputStream in = database.find(pDocId + "/" + pAttachmentName)) {
                    sLogger.logp(Level.FINEST, sourceClass, sourceMethod, "Found attachment " + pDocId + "/" + pAttachmentName);
                    result = getBytes(in);
                }
            } catch (Exception ex) {
                sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", ex);
                result = null;
            }
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
	}
	
	/**
	 * Copies the whole stream into memory, reading up to 16384 bytes at a time until end of
	 * stream.
	 */
	private static byte[] getBytes(InputStream pInputStream) throws IOException
	{
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    byte[] data = new byte[16384];
	    int nRead;
	    while ((nRead = pInputStream.read(data, 0, data.length)) != -1) {
	        buffer.write(data, 0, nRead);
	    }
	    buffer.flush();
	    return buffer.toByteArray();
	}

	public void saveAttachment(final BaseEntity pEntity, final String pAttachmentName, final byte[] pContent) throws SystemException {
        // Saves under the attachment timeout; a SystemException from the pool thread arrives
        // wrapped in a new SystemException.
        withTimeout(options.getAttachmentOperationTimeout(), new RunnableWithSystemException() {
            @Override
            public void run() throws SystemException {
                saveAttachmentImpl(pEntity, pAttachmentName, pContent);
            }
        });
    }
	
	private void saveAttachmentImpl(BaseEntity pEntity, String pAttachmentName, byte[] pContent) throws SystemException {
	    String sourceMethod = "saveAttachmentImpl";
	    sLogger.entering(sourceClass, sourceMethod, new Object[] {pEntity, pAttachmentName, pContent});
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(pContent);

		try {
	        // The upload names the entity's current revision, so the entity must carry the latest
	        // revision for the save to be accepted.
	        final Response response = database.saveAttachment(bytesIn, pAttachmentName, "application/octet-stream", pEntity.getDocId(), pEntity.getDocRev());
	        sLogger.logp(Level.FINEST, sourceClass, sourceMethod, "Cloudant attachment save " + responseToString(response));
	        checkResponseError(pEntity, response);
	        // Read the document at the new revision to copy its rev and attachment stubs.
	        BaseEntity aux = database.find(pEntity.getClass(), pEntity.getDocId(), response.getRev());
	        pEntity.setDocRev(aux.getDocRev());
	        pEntity.setAttachmentStubs(aux.getAttachmentStubs());
	    }
	    catch (DocumentConflictException e) {
	        sLogger.throwing(sourceClass, sourceMethod, e);
	        throw e;
	    }
	    catch (CouchDbException ex) {
	        // Reached for library errors other than DocumentConflictException, which the previous
	        // catch rethrows unchanged; these leave as a NoDocumentException wrapping the
	        // original.
	        NoDocumentException e = new NoDocumentException(ex);
	        sLogger.throwing(sourceClass, sourceMethod, e);
	        throw e;
	    }
	    catch (RuntimeException e) {
	        sLogger.throwing(sourceClass, sourceMethod, e);
	        throw e;
	    }
	    catch (SystemException e) {
	        sLogger.throwing(sourceClass, sourceMethod, e);
	        throw e;
	    }
	    finally {
	        sLogger.exiting(sourceClass, sourceMethod);
	    }
	    // Reached only when the save succeeded, since every catch above rethrows.
	    waitAfterAttachmentOperation(pEntity);
        afterWrite();
	}
	
	public void removeAttachment(final BaseEntity pEntity, final String pAttachmentName) throws SystemException {
        // Removes under the attachment timeout, with the same exception wrapping as
        // saveAttachment.
        withTimeout(options.getAttachmentOperationTimeout(), new RunnableWithSystemException() {
            @Override
            public void run() throws SystemException {
                removeAttachmentImpl(pEntity, pAttachmentName);
            }
        });
    }
	
	/**
	 * Gson target for the JSON body of the attachment DELETE response.
	 */
	static class AttachmentDeleteResponse {
	    boolean ok;
	    String id;
	    String rev;
	}
	
	private void removeAttachmentImpl(BaseEntity pEntity, String pAttachmentName) throws SystemException {
        String sourceMethod = "removeAttachmentImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] {pEntity, pAttachmentName});
        
	    try
	    {
	        // The DELETE names the entity's current revision in the rev query parameter; the URI
	        // is built from the database path.
	        String uri = database.getDBUri().getPath() + pEntity.getDocId() + "/" + pAttachmentName + "?rev=" + pEntity.getDocRev();
	        HttpDelete request = new HttpDelete(uri);
	        HttpResponse r = client.executeRequest(request);
	        AttachmentDeleteResponse res = CouchDbUtil.getResponse(r, AttachmentDeleteResponse.class, client.getGson());
	        sLogger.logp(Level.FINEST, sourceClass, sourceMethod, "Cloudant attachment deletion " + uri + " -> ok=" + res.ok);
	        	        
	        // On success the document is read again at the revision the DELETE reported, and the
	        // entity takes over that revision and the attachment stubs.
	        if (res.ok) {
	            // Read the document at the new revision to copy its rev and attachment stubs.
	            BaseEntity aux = database.find(pEntity.getClass(), pEntity.getDocId(), res.rev);
	            pEntity.setDocRev(aux.getDocRev());
	            pEntity.setAttachmentStubs(aux.getAttachmentStubs());
	        } else {
	            // A response without ok becomes a SystemException with an empty error and reason.
	            SystemException cause = new SystemException(Messages.Keys.cloudantDatabaseError, "", "");
	            throw cause;
	        }
	    } catch (DocumentConflictException e) {
	        sLogger.throwing(sourceClass, sourceMethod, e);
	        throw e;
	    } catch (CouchDbException ex) {
            NoDocumentException e = new NoDocumentException(ex);
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        } catch (SystemException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        } finally {
            sLogger.exiting(sourceClass, sourceMethod);
	    }
	    waitAfterAttachmentOperation(pEntity);
        afterWrite();
    }
	
	/*
	 * After an attachment operation, performs a dummy update of the document. If the update fails,
	 * waits a second, re-reads the current revision from the database and tries again, up to three times.
	 */
	private void waitAfterAttachmentOperation(BaseEntity pEntity) {
	    // Up to three attempts. Each flips the stabilizer field and updates the document; success
	    // stores the new revision and returns. A failure waits one second and reloads the revision
	    // from the raw document before the next attempt. After three failures it returns without
	    // error, and an interrupt sets the thread's interrupt flag again and returns.
	    String sourceMethod = "waitAfterAttachmentOperation";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { pEntity });
	    try {
            for (int i = 0; i < 3; i++) {
                try {
                    pEntity.flipAttachmentStabilizer();
                    Response response = database.update(pEntity);
                    sLogger.logp(Level.FINEST, sourceClass, sourceMethod, "Cloudant document update " + responseToString(response));
                    if (response.getRev() != null) {
                        pEntity.setDocRev(response.getRev());
                    }
                    // The update succeeded.
                    return;
                } catch (CouchDbException ex) {
                    sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Dummy update operation after attachment operation failed but the exception got consumed.", ex);
                    
                    // Get the latest revision from the raw document.
                    Thread.sleep(1000);
                    String revision = getRevision(database.find(pEntity.getDocId()));
                    if (revision != null) {
                        pEntity.setDocRev(revision);
                    } else {
                        sLogger.logp(Level.FINER, sourceClass, sourceMethod, "null revision in document obtained from database.find");
                    }
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        } finally {
            sLogger.exiting(sourceClass, sourceMethod);
        }
	}
	
	
	/**
	 * Extracts the first _rev value by scanning text rather than parsing JSON. For
	 * {"_id":"x","_rev":"3-ab"} it finds "_rev":, moves to the next quote and returns the text up
	 * to the following quote, "3-ab". It returns null if no _rev appears, if nothing follows the
	 * opening quote, or on any exception, and the stream is always closed.
	 */
	private static String getRevision(InputStream pInputStream) {
	    try (InputStream in = pInputStream) {
    	    byte[] bytes = getBytes(in);
    	    String s = new String(bytes, "UTF-8");
    	    int idx = s.indexOf("\"_rev\":");
    	    if (idx < 0) {
    	        return null;
    	    }
    	    // 7 is the length of "_rev":, so idx now points just past the colon.
    	    idx += 7;
    	    int n = s.length();
    	    while (idx < n && s.charAt(idx) != '"') {
    	        idx++;
    	    }
    	    if (++idx >= n) {
                return null;
            }
    	    int start = idx;
    	    while (idx < n && s.charAt(idx) != '"') {
                idx++;
            }
    	    int end = idx;
    	    return s.substring(start, end);
	    } catch (Exception ex) {
	        return null;
	    }
	}
	
    //////////////////////////////////////////////////////////////////////////////////////////////
    // The API
    
    public void close() {
        // Closing drops the cache, so isOpen becomes false and later calls that check openness
        // throw. It also restores the thread-local manager that was current at construction. The
        // transaction stack is left unchanged.
        entityIdCounter = 0L;
        entityCache = null;
        cloudantStoreManager.set(previous);
    }
    
    public boolean isOpen() {
        return entityCache != null;
    }
    
    private void checkOpen() {
        if (!isOpen()) {
            throw new RuntimeException("Internal error: access to CloudantStoreManager after it was closed");
        }
    }

    /*
     * If a transaction is active, returns the active transaction object. Otherwise, returns a new
     * transaction that is not yet begun. 
     */
    public Object getTransaction() {
        checkOpen();
        if (bulkTransaction == null) {
            // A new transaction is not on the stack until begin. It auto-detects updates, so its
            // commit writes whatever cached entities report as changed.
            return new BulkTransaction(null, true); // auto-detect updates
        } else {
            return bulkTransaction;
        }
    }

    /*
     * Makes the given transaction the current one. Commit or rollback restores the previous one.
     */
    public void begin(Object pTransaction) {
        checkOpen();
        BulkTransaction t = (BulkTransaction)pTransaction;
        debugMessage(TRANSACTION_DEBUG_LEVEL, "Begin transaction " + t.debugId);
        // Beginning the current transaction again throws; beginning any other pushes it on top of
        // the current one.
        if (t != bulkTransaction) {
            t.next = bulkTransaction;
            bulkTransaction = t;
            // The dirty check runs only at TRANSACTION_DEBUG_LEVEL or above.
            if (getDebugLevel() >= TRANSACTION_DEBUG_LEVEL) {
                debugCheckNothingModified();
            }
        } else {
            throw new RuntimeException("Internal error: Double begin on same transaction.");
        }
    }
    
    public void commit(Object pTransaction) throws SystemException {
        // The given transaction must be the current one, otherwise commitOrFlushBulk throws a
        // nesting error.
        commitOrFlushBulk((BulkTransaction)pTransaction, false);
    }
    
    public void rollbackIfNotComplete(Object pTransaction) {
        // Has no effect after a commit or an earlier rollback, so it can be called unconditionally
        // once the work is done.
        rollbackBulk((BulkTransaction)pTransaction);
    }

    public void flush() throws SystemException {
        // Writes the current transaction's queued entities while keeping it open; an open
        // transaction is required.
        commitOrFlushBulk(bulkTransaction, true);
    }
    
    public void persist(BaseEntity pEntity) {
        // Gives a new entity its table id and a doc id computed from that id and one
        // server-generated uuid, then makes it the managed instance for that id. The entity must
        // not have a doc id yet, and a transaction must be open.
        assert(pEntity.getDocId() == null);
        checkOpen();
        checkTransactionOpen();
        Long id = nextFreeEntityId(pEntity.getMfpEntityType());
        pEntity.onPersist(this, id, pEntity.computeDocId(id, client.uuids(1).get(0)));
        entityCache.put(pEntity.getDocId(), pEntity); // Tell the entity cache that this is the new version of the entity
    }
    
    public void remove(BaseEntity pEntity) {
        // Deletes the entity together with the dependents prepareForDelete returns. All are queued
        // as deletions in the current transaction and leave the cache after a successful commit.
        assert(pEntity.getDocId() != null);
        checkOpen();
        checkTransactionOpen();
        List<BaseEntity> removeAlso = pEntity.prepareForDelete(this);
        removeEntity(pEntity);
        removeEntities(removeAlso);
    }

    public void refresh(final BaseEntity pEntity) {
        // Reloads the entity's document with retries and copies the fresh state into pEntity; the
        // cache is not changed. The fresh copy keeps its own table id when it has one, otherwise
        // it takes pEntity's, so a fresh copy with no id and pEntity id 7 is initialized with 7.
        final String docId = pEntity.getDocId();
        assert(docId != null);
        checkOpen();
        BaseEntity aux = withTimeout(options.getDocumentOperationTimeout(), withRetries(Expectation.<BaseEntity>isNotNull(), new Callable<BaseEntity>() {
            @Override
            public BaseEntity call() throws Exception {
                return getObjectById(pEntity.getClass(), docId);
            }
        }));
        if (aux == null) {
            throw new RuntimeException("Document with id=" + docId + " was not found in the database.");
        }
        Long id = aux.getId();
        if (id == null) {
            id = pEntity.getId();
        }
        aux.afterRead(this, id);
        pEntity.copyFromOnRefresh(this, aux);
    }

    public <T extends BaseEntity> T merge(T pEntity) {

        // Returns the managed instance for pEntity's doc id, copying pEntity's attributes into it
        // when they are different objects. getInitializedEntity returns null only for a null or
        // empty id, in which case pEntity is persisted; a missing document makes it throw instead.
        assert(pEntity.getDocId() != null);

        checkOpen();
        checkTransactionOpen();

        // Get a handle to the entity as it is kept in the store
        T managedEntity = getInitializedEntity(pEntity.getDocId(), (Class<T>)pEntity.getClass());
        if (managedEntity == pEntity) {
            return pEntity;
        }

        if (managedEntity == null) {
            // Merge of an entity which is not in the store degrades to persist.
            managedEntity = pEntity;
            persist(managedEntity);
        } else {
            // Copy the attributes of the given entity into the managed instance.
            managedEntity.copyFromOnMerge(this, pEntity);
        }
        
        return managedEntity;
    }

    public <T extends BaseEntity> T find(Class<T> pEntityClass, PrimaryKey pPrimaryKey) {
        // Looks up by the Cloudant form of the primary key, reusing the cached instance when there
        // is one.
        checkOpen();
        String docId = pPrimaryKey.getCloudantPrimaryKey();
        return getInitializedEntity(docId, pEntityClass);
    }
    
    public boolean isManaged(BaseEntity pEntity) {
        // True only when this exact object is the cached instance for its id; an equal copy gives
        // false.
        checkOpen();
        if (pEntity.getDocId() == null) {
            return false;
        } else {
            return entityCache.get(pEntity.getDocId()) == pEntity;
        }
    }
    
    /* 
     * Loads the elements of a collection, either from the given doc ids or, for a lazily loaded
     * collection, from the lazy collection loading view.
     */
    public <T extends BaseEntity> List<T> getCollection(final String pOwnerDocId, final String pPurpose,
                                                        final List<String> pDocIds, final Class<T> pClass) {
        // The eager path applies when pDocIds is given, or when owner or purpose is null; without
        // ids it returns an empty list. Otherwise the collection is loaded lazily from the view.
        if (pDocIds != null || pOwnerDocId == null || pPurpose == null) {
            // Load or initialize each entity.
            List<T> elements = new ArrayList<>();
            if (pDocIds != null) {
                final int n = pDocIds.size();
                if (n > 0) {
                    // One bulk fetch covers all ids, and a missing element throws. elements is
                    // filled in the pool task and read after the task completes; Future.get makes
                    // those writes visible to the caller.
                    withTimeout(options.getDocumentOperationTimeout(), new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            T[] objects = getObjectsById(pClass, pDocIds.toArray(new String[n]));
                            for (int i = 0; i < n; i++) {
                                T obj = objects[i];
                                if (obj == null) {
                                    throw new RuntimeException("Another document references the document with id '" + pDocIds.get(i) + "', but this document does not exist in the database.");
                                }
                                obj = getInitializedEntity(obj);
                                elements.add(obj);
                            }
                            return null;
                        }
                    });
                }
            }
            return elements;
        } else {
            // The lazy view knows only classes registered by registerMapReduceViews, so any other
            // class is refused before querying.
            if (! classesOccuringInLazyCollections.contains(pClass)) {
                throw new RuntimeException(
                        "Suboptimal programming: The class " + pClass + " was not registered in view " + LAZY_COLLECTION_LOADING_VIEW_NAME + 
                        ". Loading collections would be slow.");
            }
            return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<T>>() {
                @Override
                public List<T> call() throws Exception {
                    // Exact key [owner doc id, purpose] on the lazy collection view, with results
                    // passed through the cache.
                    List<T> elements = getMapReduceSliceResults(pClass, LAZY_COLLECTION_LOADING_VIEW_NAME, pOwnerDocId, pPurpose);
                    return getInitializedEntities(elements);
                }
            });
        }
    }

    public Integer getCollectionSize(final String pOwnerDocId, final String pPurpose,
                                     final List<String> pDocIds, final Class<?> pClass) {
        // Eager case: the size of the id list, or 0 without one, with no database call. Lazy case:
        // the _count reduce of the same slice getCollection reads.
        if (pDocIds != null || pOwnerDocId == null || pPurpose == null) {
            return new Integer(pDocIds != null ? pDocIds.size() : 0);
        } else {
            if (! classesOccuringInLazyCollections.contains(pClass)) {
                throw new RuntimeException(
                        "Suboptimal programming: The class " + pClass + " was not registered in view " + LAZY_COLLECTION_LOADING_VIEW_NAME + 
                        ". Loading collections would be slow.");
            }
            return withTimeout(options.getDocumentOperationTimeout(), new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    try {
                        // reduce(true) with queryForInt reads the single _count value for the key;
                        // a NoDocumentException counts as 0.
                        int size = getMapReduceSlice(LAZY_COLLECTION_LOADING_VIEW_NAME, pOwnerDocId, pPurpose).reduce(true).queryForInt();
                        return new Integer(size);
                    } catch(NoDocumentException ex) {
                        return new Integer(0);
                    }
                }
            });
        }
    }
    
    @Override
    public void addAuditEntity(AuditEntity pEntity) throws SystemException {
        super.addAuditEntity(pEntity);
    }

    private static final boolean findAllAuditEntities_SORTED = true;
    private static final boolean findAllAuditEntities_USES_INDEX_SLICE = false;
    private static final boolean findAllAuditEntities_USES_INDEX_ALL = false;
    public List<AuditEntity> findAllAuditEntities() {
        // Every audit document, found by the "Audit" type prefix and returned in doc id order.
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<AuditEntity>>() {
            @Override
            public List<AuditEntity> call() throws Exception {
                return findAllAuditEntitiesImpl();
            }
        });
    }
    
    private List<AuditEntity> findAllAuditEntitiesImpl() {
        List<AuditEntity> result = getTypeViewResults(AuditEntity.class, "Audit");
        return getInitializedEntities(result);
    }

    public TransactionEntity getTransactionById(
            final String project, final Long id, Expectation<TransactionEntity> expectation) {
        // Fetches a project's transaction by numeric id, retrying until the expectation accepts
        // the result.
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<TransactionEntity>() {
                    @Override
                    public TransactionEntity call() throws Exception {
                        return getTransactionByIdImpl(project, id);
                    }
                }));
    }
        
    private TransactionEntity getTransactionByIdImpl(String project, Long id) {
        String sourceMethod = "getTransactionByIdImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { project, id });
        // View keyed [project, id], where the project comes from transaction doc id part 1 and id
        // is passed as a Long. The first row is used; no match or a NoDocumentException gives
        // null.
        final String viewName = "Transaction" + PER_PROJECT_SORTED_BY_VIEW + "id" + MAP_REDUCE_VIEW_SUFFIX;
        try {
            List<TransactionEntity> entities = getMapReduceSliceResults(TransactionEntity.class, viewName, project, id);
            if (entities.size() <= 0) {
                return null;
            }
            return getInitializedEntity(entities.get(0));
        } catch (NoDocumentException ex) {
            sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", ex);
            return null;
        }
    }
    
    public void updateTransactionId(Object pDataStoreTransaction, TransactionEntity pEntity) {
        // A PREPARING transaction gets an id above the project's highest active id and raises that
        // mark: with no id and highest 41 it gets 42, while with id 50 it keeps 50 and the project
        // records 50. Any other status takes the current time in milliseconds.
        if (pEntity.getStatus() == TransactionStatus.PREPARING) {
            // The id must be above the highest active transaction id of the project.
            ProjectEntity project = pEntity.getProject();
            long id = (pEntity.getId() == null) ? 0L : pEntity.getId().longValue();
            id = Math.max(id, project.getHighestActiveTransactionId() + 1L);
            pEntity.setId(id);
            project.setHighestActiveTransactionId(id);
        } else {
            // Otherwise the current time is used as id.
            pEntity.setId(new Long(System.currentTimeMillis()));
        }
    }
    
    public List<TransactionEntity> getTransactions(String pRuntimeName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<TransactionEntity>>() {
            @Override
            public List<TransactionEntity> call() throws Exception {
                return getTransactionsImpl(pRuntimeName);
            }
        });
    }
    
    private List<TransactionEntity> getTransactionsImpl(String pRuntimeName) {
        // Every transaction of a runtime, by doc id prefix, in doc id order.
        String prefix = TransactionEntity.computeDocIdPrefix(pRuntimeName);
        return getInitializedEntities(getQueryResults(
                getIdPrefixView(prefix).includeDocs(Boolean.valueOf(true)),
                "[PrimaryIndex prefix=" + prefix + "]",
                TransactionEntity.class));
    }

    @Override
    public Page<TransactionEntity> getTransactions(
            final String pRuntimeName, final SortAndPageInfo pSPInfo) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<Page<TransactionEntity>>() {
            @Override
            public Page<TransactionEntity> call() throws Exception {
                return getTransactionsImpl(pRuntimeName, pSPInfo);
            }
        });
    }

    private Page<TransactionEntity> getTransactionsImpl(String pRuntimeName, SortAndPageInfo pSPInfo) {
        // View paging needs a positive page size and an orderBy; otherwise the superclass handles
        // the request. orderBy "id" selects
        // "wladmin_mr_design_doc/Transaction_per_project_sorted_by_id_mr_view", and a value that
        // is not a key of TransactionEntity.SORTABLE_FIELDS names a view that
        // registerMapReduceViews does not create. A bookmark, when present, is used instead of the
        // offset.
        if (pSPInfo != null && pSPInfo.pageSize > 0 && pSPInfo.orderBy != null) {
            String sortKeyIndicator = pSPInfo.orderBy;
            String bookmark = pSPInfo.bookmark;
            String viewName = "Transaction"
                    + PER_PROJECT_SORTED_BY_VIEW + sortKeyIndicator + MAP_REDUCE_VIEW_SUFFIX;
            String fullViewName = MAP_REDUCE_DESIGN_DOC + "/" + viewName;
            Class<?> typeOfKey = Object.class; // the sort field's own JSON type: numbers for "id", strings for the others
            CloudantPagingHelper helper = new CloudantPagingHelper(this, fullViewName, pSPInfo.ascending, pRuntimeName, typeOfKey);
            if (bookmark == null) {
                return helper.getPage(pSPInfo.offset, pSPInfo.pageSize, TransactionEntity.class);
            } else {
                return helper.getPage(bookmark, pSPInfo.pageSize, TransactionEntity.class);
            }
        } else {
            return super.getTransactions(pRuntimeName, pSPInfo);
        }
    }

    public List<TransactionEntity> getFailedTransactions(final String pRuntimeName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<TransactionEntity>>() {
            @Override
            public List<TransactionEntity> call() throws Exception {
                return getFailedTransactionsImpl(pRuntimeName);
            }
        });
    }

    private List<TransactionEntity> getFailedTransactionsImpl(String pRuntimeName) {
        // Range [runtime] on the failed-transaction status view: every failed transaction of the
        // runtime, ordered by status.
        String viewName = "FailedTransaction" + PER_PROJECT_SORTED_BY_VIEW + "status" + MAP_REDUCE_VIEW_SUFFIX;
        return getInitializedEntities(getMapReduceRangeResults(TransactionEntity.class, viewName, pRuntimeName));
    }

    @Override
    public Page<TransactionEntity> getFailedTransactions(
            final String pRuntimeName, final SortAndPageInfo pSPInfo) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<Page<TransactionEntity>>() {
            @Override
            public Page<TransactionEntity> call() throws Exception {
                return getFailedTransactionsImpl(pRuntimeName, pSPInfo);
            }
        });
    }

    private Page<TransactionEntity> getFailedTransactionsImpl(String pRuntimeName, SortAndPageInfo pSPInfo) {
        // Same paging scheme as getTransactionsImpl, on the "FailedTransaction" views.
        if (pSPInfo != null && pSPInfo.pageSize > 0 && pSPInfo.orderBy != null) {
            String sortKeyIndicator = pSPInfo.orderBy;
            String bookmark = pSPInfo.bookmark;
            String viewName = "FailedTransaction"
                    + PER_PROJECT_SORTED_BY_VIEW + sortKeyIndicator + MAP_REDUCE_VIEW_SUFFIX;
            String fullViewName = MAP_REDUCE_DESIGN_DOC + "/" + viewName;
            Class<?> typeOfKey = Object.class; // the sort field's own JSON type: numbers for "id", strings for the others
            CloudantPagingHelper helper = new CloudantPagingHelper(this, fullViewName, pSPInfo.ascending, pRuntimeName, typeOfKey);
            if (bookmark == null) {
                return helper.getPage(pSPInfo.offset, pSPInfo.pageSize, TransactionEntity.class);
            } else {
                return helper.getPage(bookmark, pSPInfo.pageSize, TransactionEntity.class);
            }
        } else {
            return super.getFailedTransactions(pRuntimeName, pSPInfo);
        }
    }

    public TransactionEntity getLatestSynchronizeTransaction(final String pRuntimeName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<TransactionEntity>() {
            @Override
            public TransactionEntity call() throws Exception {
                return getLatestSynchronizeTransactionImpl(pRuntimeName);
            }
        });
    }

    /**
     * Newest synchronize transaction of a runtime. The view is keyed by _id and read in descending
     * order from prefix + "z" down to prefix with limit 1, so it returns the entry with the
     * highest doc id in that range. Ids that start with the prefix but sort above the "z" bound
     * fall outside it. Any exception yields null after FINER logging.
     */
    private TransactionEntity getLatestSynchronizeTransactionImpl(String pRuntimeName) {
        String sourceMethod = "getLatestSynchronizeTransactionImpl";
        String prefix = TransactionEntity.computeDocIdPrefix(pRuntimeName);
        // Descending query: the start key is above the end key
        String endKey = prefix;
        String startKey = prefix + "z";
        try {
            List<TransactionEntity> entities = getQueryResults(
                    database.view(MAP_REDUCE_DESIGN_DOC + "/" + SYNCHRONIZE_RUNTIME_TRANSACTIONS_VIEW_NAME)
                            .reduce(Boolean.valueOf(false)).includeDocs(Boolean.valueOf(true)).descending(Boolean.valueOf(true))
                            .startKey(new Object[] { startKey }).endKey(new Object[] { endKey }).limit(Integer.valueOf(1)),
                    "[MapReduceView view=" + SYNCHRONIZE_RUNTIME_TRANSACTIONS_VIEW_NAME + " startkey=" + startKey
                            + " endkey=" + endKey + " descending=" + true + " limit=" + 1 + "]",
                    TransactionEntity.class);
            if (entities.size() <= 0) {
                return null;
            }
            return getInitializedEntity(entities.get(0));
        } catch (Exception ex) {
            sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", ex);
            return null;
        }
    }

    private static final boolean getAliveFarmConfigs_USES_INDEX = false;
    @Override
    public List<FarmConfigEntity> getAliveFarmConfigs() {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<FarmConfigEntity>>() {
            @Override
            public List<FarmConfigEntity> call() throws Exception {
                return getAliveFarmConfigsImpl();
            }
        });
    }

    private List<FarmConfigEntity> getAliveFarmConfigsImpl() {
        // Runs the superclass query; withTimeout around it puts it on a pool thread with this
        // manager set as current.
        return super.getAliveFarmConfigs();
    }

    private static final boolean getFarmConfigsByRuntime_USES_INDEX = false;
    @Override
    public List<FarmConfigEntity> getFarmConfigsByRuntime(final String pRuntimeName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<FarmConfigEntity>>() {
            @Override
            public List<FarmConfigEntity> call() throws Exception {
                return getFarmConfigsByRuntimeImpl(pRuntimeName);
            }
        });
    }

    private List<FarmConfigEntity> getFarmConfigsByRuntimeImpl(String pRuntimeName) {
        return super.getFarmConfigsByRuntime(pRuntimeName);
    }

    public FarmConfigEntity getFarmConfig(
            final String pRuntimeName, final String pServerID, Expectation<FarmConfigEntity> expectation) {
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<FarmConfigEntity>() {
                    @Override
                    public FarmConfigEntity call() throws Exception {
                        return getFarmConfigImpl(pRuntimeName, pServerID);
                    }
                }));
    }
    
    private FarmConfigEntity getFarmConfigImpl(String pRuntimeName, String pServerID) {
        // Direct read by the id FarmConfigEntity computes from server id and runtime; null when
        // absent, which the caller's expectation may turn into retries.
        String expectedId = FarmConfigEntity.computeDocId(pServerID, pRuntimeName);
        FarmConfigEntity found = getObjectById(FarmConfigEntity.class, expectedId);
        if (found != null) {
            return getInitializedEntity(found);
        }
        return null;
    }
    
    public List<FarmConfigEntity> getAllFarmConfigs() {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<FarmConfigEntity>>() {
            @Override
            public List<FarmConfigEntity> call() throws Exception {
                return getAllFarmConfigsImpl();
            }
        });
    }

    private List<FarmConfigEntity> getAllFarmConfigsImpl() {
        // Every farm config document, by the "FarmConfig" type prefix.
        return getInitializedEntities(getTypeViewResults(FarmConfigEntity.class, "FarmConfig"));
    }
    
    public List<FarmConfigEntity> getFarmConfigsByServerId(final String pServerId) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<FarmConfigEntity>>() {
            @Override
            public List<FarmConfigEntity> call() throws Exception {
                return getFarmConfigsByServerIdImpl(pServerId);
            }
        });
    }

    private List<FarmConfigEntity> getFarmConfigsByServerIdImpl(String pServerId) {
        // Farm configs of one server, by the doc id prefix computed from its id.
        String prefix = FarmConfigEntity.computeDocIdPrefix(pServerId);
        List<FarmConfigEntity> result = getQueryResults(
                getIdPrefixView(prefix).includeDocs(Boolean.valueOf(true)),
                "[PrimaryIndex prefix=" + prefix + "]",
                FarmConfigEntity.class);
        return getInitializedEntities(result);
    }

    private static final boolean getProject_USES_INDEX_SLICE = false;
    public ProjectEntity getProject(final String pRuntimeName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<ProjectEntity>() {
            @Override
            public ProjectEntity call() throws Exception {
                return getProjectImpl(pRuntimeName);
            }
        });
    }
    
    private ProjectEntity getProjectImpl(String pRuntimeName) {
        // Direct read by the id computed from the runtime name; null when there is no such
        // project.
        String expectedId = ProjectEntity.computeDocId(pRuntimeName);
        ProjectEntity found = getObjectById(ProjectEntity.class, expectedId);
        if (found != null) {
            return getInitializedEntity(found);
        }
        return null;
    }
    
    private static final boolean getAllProjects_USES_INDEX_SLICE = false;
    public List<ProjectEntity> getAllProjects() {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<ProjectEntity>>() {
            @Override
            public List<ProjectEntity> call() throws Exception {
                return getAllProjectsImpl();
            }
        });
    }

    private List<ProjectEntity> getAllProjectsImpl() {
        // Every project document, by the "Project" type prefix.
        return getInitializedEntities(getTypeViewResults(ProjectEntity.class, "Project"));
    }
    
    public boolean isSynchronizing(String pRuntimeName) {
        throw new UnsupportedOperationException();
    }

    public AdapterEntity getAdapter(final String pRuntimeName, final String pName, Expectation<AdapterEntity> expectation) {
        // Adapter by name in the runtime's project, through the multi-project name view.
        return getByNameForRuntime(pRuntimeName, pName, "Adapter", AdapterEntity.class, expectation);
    }

    public List<AdapterEntity> getAdapters(String pRuntimeName) {
        return getListForRuntime(pRuntimeName, "Adapter", AdapterEntity.class);
    }

    public int getNumberOfAdapters(String pRuntimeName) {
        // Counts adapters with the view's _count reduce instead of loading them.
        return getNumberOfForRuntime(pRuntimeName, "Adapter");
    }

    @Override
    public Page<AdapterEntity> getAdapters(String pRuntimeName, SortAndPageInfo pSPInfo) {
        return super.getAdapters(pRuntimeName, pSPInfo);
    }
    
    public PushEnvironmentEntity getPushEnvironment(final String pRuntimeName, final String pPushEnvironmentName, Expectation<PushEnvironmentEntity> expectation) {
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<PushEnvironmentEntity>() {
                    @Override
                    public PushEnvironmentEntity call() throws Exception {
                        return getPushEnvironmentImpl(pRuntimeName, pPushEnvironmentName);
                    }
                }));
    }
    
    private PushEnvironmentEntity getPushEnvironmentImpl(String pRuntimeName, String pPushEnvironmentName) {
        // The application id is derived from the push environment's deployable name.
        // getApplication runs its own timeout and retry cycle nested inside this one, expecting a
        // non-null application; if none is found after its retries, getByXForY returns null.
        String sourceMethod = "getPushEnvironmentImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { pRuntimeName, pPushEnvironmentName });
        try {
            String applicationName = com.ralsalor.common.util.GeneralUtil.getAppIdFromDeployableName(pPushEnvironmentName);
            ApplicationEntity app = getApplication(pRuntimeName, applicationName, Expectation.<ApplicationEntity>isNotNull());
            String viewName = "PushEnvironment" + PER_OWNER_SORTED_BY_VIEW + "name" + MAP_REDUCE_VIEW_SUFFIX;
            PushEnvironmentEntity result = getByXForY(app, viewName, pPushEnvironmentName, PushEnvironmentEntity.class);
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }

    public PushTagEntity getPushTag(final String pRuntimeName, final String pApplicationName, final String pTagName, Expectation<PushTagEntity> expectation) {
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<PushTagEntity>() {
                    @Override
                    public PushTagEntity call() throws Exception {
                        return getPushTagImpl(pRuntimeName, pApplicationName, pTagName);
                    }
                }));
    }
    
    private PushTagEntity getPushTagImpl(String pRuntimeName, String pApplicationName, String pTagName) {
        // Looks up the application by name first, then the tag by [application doc id, tag name]
        // in the per-owner view.
        String sourceMethod = "getPushTagImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { pRuntimeName, pApplicationName, pTagName});
        try {
            ApplicationEntity app = getApplication(pRuntimeName, pApplicationName, Expectation.<ApplicationEntity>isNotNull());
            String viewName = "PushTag" + PER_OWNER_SORTED_BY_VIEW + "name" + MAP_REDUCE_VIEW_SUFFIX;
            PushTagEntity result = getByXForY(app, viewName, pTagName, PushTagEntity.class);
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }
    
    @Override
    public Collection<PushTagEntity> getPushTags(String pRuntimeName, String pApplicationName ) {
        return super.getPushTags(pRuntimeName, pApplicationName);
    }

    public ApplicationEntity getApplication(final String pRuntimeName, final String pName, Expectation<ApplicationEntity> expectation) {
        return getByNameForRuntime(pRuntimeName, pName, "Application", ApplicationEntity.class, expectation);
    }

    public List<ApplicationEntity> getApplications(String pRuntimeName) {
        return getListForRuntime(pRuntimeName, "Application", ApplicationEntity.class);
    }

    public int getNumberOfApplications(String pRuntimeName) {
        return getNumberOfForRuntime(pRuntimeName, "Application");
    }
    
    @Override
    public Page<ApplicationEntity> getApplications(String pRuntimeName, SortAndPageInfo pSPInfo) {
        return super.getApplications(pRuntimeName, pSPInfo);
    }

    
    ////////////////////////////////////////////////////////////
    // Helpers
    
    private <T extends BaseEntity> T getByNameForRuntime(
            final String pRuntimeName, final String pName, final String pMfpEntityType, final Class<T> pClass, Expectation<T> expectation) {
        // Shared retrying lookup of an entity by name within the runtime's project.
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<T>() {
                    @Override
                    public T call() throws Exception {
                        return getByNameForRuntimeImpl(pRuntimeName, pName, pMfpEntityType, pClass);
                    }
                }));
    }
    
    private <T extends BaseEntity> T getByNameForRuntimeImpl(String pRuntimeName, String pName, String pMfpEntityType, Class<T> pClass) {
        String sourceMethod = "getByNameForRuntimeImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { pRuntimeName, pName, pMfpEntityType, pClass });
        try {
            // The project is loaded first, under its own timeout, then [project doc id, name] is
            // looked up in the type's per-project name view.
            ProjectEntity project = getProject(pRuntimeName);
            String viewName = pMfpEntityType + PER_PROJECT_SORTED_BY_VIEW + "name" + MAP_REDUCE_VIEW_SUFFIX;
            T result = getByXForY(project, viewName, pName, pClass);
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }
    
    /**
     * Looks up the key [owner doc id, value] in a two-part view and initializes the first matching
     * document. A null owner or a NoDocumentException gives null.
     */
    private <T extends BaseEntity> T getByXForY(BaseEntity pY, String pViewName, String pValueForX, Class<T> pClass) {
        String sourceMethod = "getByXForY";
        sLogger.entering(sourceClass, sourceMethod,
                new Object[] { pY, pViewName, pValueForX, pClass });
        try {
            T result = null;
            if (pY != null) {
                String xId = pY.getDocId();
                try {
                    List<T> entities = getMapReduceSliceResults(pClass, pViewName, xId, pValueForX);
                    if (entities.size() > 0) {
                        result = getInitializedEntity(entities.get(0));
                    }
                } catch (NoDocumentException ex) {
                    sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", ex);
                }
            }
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }

    private <T extends BaseEntity> List<T> getListForRuntime(
            final String pRuntimeName, final String pMfpEntityType, final Class<T> pClass) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<T>>() {
            @Override
            public List<T> call() throws Exception {
                return getListForRuntimeImpl(pRuntimeName, pMfpEntityType, pClass);
            }
        });
    }
    
    /**
     * Every entity of the type in the runtime's project, as a range on [project doc id] ordered by
     * name. No project, or a NoDocumentException, gives an immutable empty list.
     */
    private <T extends BaseEntity> List<T> getListForRuntimeImpl(String pRuntimeName, String pMfpEntityType, Class<T> pClass) {
        String sourceMethod = "getListForRuntimeImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { pRuntimeName, pMfpEntityType, pClass });
        try {
            List<T> result = Collections.<T>emptyList();
            ProjectEntity project = getProject(pRuntimeName);
            if (project != null) {
                String projectId = project.getDocId();
                String viewName = pMfpEntityType + PER_PROJECT_SORTED_BY_VIEW + "name" + MAP_REDUCE_VIEW_SUFFIX;
                try {
                    List<T> entities = getMapReduceRangeResults(pClass, viewName, projectId);
                    result = getInitializedEntities(entities);
                } catch (NoDocumentException ex) {
                    sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", ex);
                }
            }
            sLogger.exiting(sourceClass, sourceMethod, result);
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }

    private int getNumberOfForRuntime(final String pRuntimeName, final String pMfpEntityType) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return new Integer(getNumberOfForRuntimeImpl(pRuntimeName, pMfpEntityType));
            }
        }).intValue();
    }
    
    /**
     * Same range as getListForRuntimeImpl but reduced, so Cloudant returns the _count total
     * instead of rows; no project gives 0.
     */
    private int getNumberOfForRuntimeImpl(String pRuntimeName, String pMfpEntityType) {
        String sourceMethod = "getNumberOfForRuntimeImpl";
        sLogger.entering(sourceClass, sourceMethod, new Object[] { pRuntimeName, pMfpEntityType });
        try {
            int result = 0;
            ProjectEntity project = getProject(pRuntimeName);
            if (project != null) {
                String projectId = project.getDocId();
                String viewName = pMfpEntityType + PER_PROJECT_SORTED_BY_VIEW + "name" + MAP_REDUCE_VIEW_SUFFIX;
                try {
                    result = getMapReduceRange(viewName, projectId).reduce(true).queryForInt();
                } catch (NoDocumentException ex) {
                    sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", ex);
                }
            }
            sLogger.exiting(sourceClass, sourceMethod, Integer.valueOf(result));
            return result;
        } catch (RuntimeException e) {
            sLogger.throwing(sourceClass, sourceMethod, e);
            throw e;
        }
    }

    @Override
    public List<ApplicationEnvironmentEntity> getAllApplicationEnvironments(String pRuntimeName) {
        return super.getAllApplicationEnvironments(pRuntimeName);
    }
    
    public BeaconEntity getBeacon(final String uuid, final int major, final int minor, Expectation<BeaconEntity> expectation) {
        // Direct read by the id computed from uuid, major and minor, retried under the caller's
        // expectation.
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<BeaconEntity>() {
                    @Override
                    public BeaconEntity call() throws Exception {
                        return getBeaconImpl(uuid, major, minor);
                    }
                }));
    }
    
    private BeaconEntity getBeaconImpl(String uuid, int major, int minor) {
        String expectedId = BeaconEntity.computeDocId(uuid, major, minor);
        BeaconEntity found = getObjectById(BeaconEntity.class, expectedId);
        if (found != null) {
            return getInitializedEntity(found);
        }
        return null;
    }
    
    private static final boolean getBeacons_BY_UUID_AND_MAJOR_USES_INDEX_SLICE = false;

    public List<BeaconEntity> getBeacons(final String uuid, final int major, final int minor) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<BeaconEntity>>() {
            @Override
            public List<BeaconEntity> call() throws Exception {
                return getBeaconsImpl(uuid, major, minor);
            }
        });
    }

    // A negative major or minor means "any".
    private List<BeaconEntity> getBeaconsImpl(String uuid, int major, int minor) {
        List<BeaconEntity> result;
        // Without a uuid only the query for all beacons is allowed; a major or minor of 0 or more
        // then throws IllegalArgumentException.
        if (uuid == null) {
            if (major >= 0 || minor >= 0) {
                throw new IllegalArgumentException();
            }
            result = getTypeViewResults(BeaconEntity.class, "Beacon");
        } else if (major < 0) {
            if (minor < 0) {
                // A uuid alone is an id prefix, as are uuid and major together below.
                result = getIdPrefixViewResults(BeaconEntity.class, BeaconEntity.computeDocIdPrefix(uuid));
            } else {
                // A minor without a major cannot be expressed as an id prefix, so the JSON index
                // on type, uuid and minor is queried with the exact key ["Beacon", uuid, minor].
                result = getIndexSliceResults(BeaconEntity.class, BY_TYPE_AND_UUID_AND_MINOR, "Beacon", uuid, minor);
            }
        } else if (minor < 0) {
            result = getIdPrefixViewResults(BeaconEntity.class, BeaconEntity.computeDocIdPrefix(uuid, major));
        } else {
            // With all three given, one direct read is wrapped into a list of zero or one element.
            String expectedId = BeaconEntity.computeDocId(uuid, major, minor);
            BeaconEntity found = getObjectById(BeaconEntity.class, expectedId);
            if (found != null) {
                result = Collections.singletonList(found);
            } else {
                result = Collections.<BeaconEntity>emptyList();
            }
        }
        // Every branch ends here, so cached instances replace freshly read ones.
        return getInitializedEntities(result);
    }
    
    private static final boolean getBeaconTrigger_USES_MAP_REDUCE_VIEW = false;
    public BeaconTriggerEntity getBeaconTrigger(
            final String runtimeName, final String triggerName, Expectation<BeaconTriggerEntity> expectation) {
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<BeaconTriggerEntity>() {
                    @Override
                    public BeaconTriggerEntity call() throws Exception {
                        return getBeaconTriggerImpl(runtimeName, triggerName);
                    }
                }));
    }
    
    private BeaconTriggerEntity getBeaconTriggerImpl(String runtimeName, String triggerName) {
        // Direct read by the id computed from runtime and trigger name.
        String expectedId = BeaconTriggerEntity.computeDocId(runtimeName, triggerName);
        BeaconTriggerEntity found = getObjectById(BeaconTriggerEntity.class, expectedId);
        if (found != null) {
            return getInitializedEntity(found);
        }
        return null;
    }
    
    private static final boolean getBeaconTriggers_USES_MAP_REDUCE_VIEW = false;
    public List<BeaconTriggerEntity> getBeaconTriggers(final String runtimeName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<BeaconTriggerEntity>>() {
            @Override
            public List<BeaconTriggerEntity> call() throws Exception {
                return getBeaconTriggersImpl(runtimeName);
            }
        });
    }
    
    private List<BeaconTriggerEntity> getBeaconTriggersImpl(String runtimeName) {
        // Every trigger of a runtime, by doc id prefix.
        List<BeaconTriggerEntity> result = getIdPrefixViewResults(
                BeaconTriggerEntity.class, BeaconTriggerEntity.computeDocIdPrefix(runtimeName));
        return getInitializedEntities(result);
    }
    
    private static final boolean getBeaconTriggerAssociation_USES_INDEX_SLICE = false;
    private static final boolean getBeaconTriggerAssociation_USES_MAP_REDUCE_VIEW = false; 

    public BeaconTriggerAssociationEntity getBeaconTriggerAssociation(
            final PrimaryKey applicationKey, final String runtimeName, final String triggerName, final String uuid, final int major, final int minor,
            Expectation<BeaconTriggerAssociationEntity> expectation) {
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<BeaconTriggerAssociationEntity>() {
                    @Override
                    public BeaconTriggerAssociationEntity call() throws Exception {
                        return getBeaconTriggerAssociationImpl(applicationKey, runtimeName, triggerName, uuid, major, minor);
                    }
                }));
    }
    
    private BeaconTriggerAssociationEntity getBeaconTriggerAssociationImpl(
            PrimaryKey applicationKey, String runtimeName, String triggerName, String uuid, int major, int minor) {
        // Direct read by the id computed from the application's doc id, trigger name, uuid, major
        // and minor.
        String applicationDocId = applicationKey.getCloudantPrimaryKey();
        String expectedId = BeaconTriggerAssociationEntity.computeDocId(applicationDocId, triggerName, uuid, major, minor);
        BeaconTriggerAssociationEntity found = getObjectById(BeaconTriggerAssociationEntity.class, expectedId);
        if (found != null) {
            return getInitializedEntity(found);
        }
        return null;
    }
    
    private static final boolean getBeaconTriggerAssociationModels_USES_DENORMALIZED = false;
    
    public List<BeaconTriggerAssociationModel> getBeaconTriggerAssociationModels(
            final PrimaryKey applicationKey, final String runtimeName, final String triggerName, final String uuid, final int major, final int minor) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<BeaconTriggerAssociationModel>>() {
            @Override
            public List<BeaconTriggerAssociationModel> call() throws Exception {
                return getBeaconTriggerAssociationModelsImpl(applicationKey, runtimeName, triggerName, uuid, major, minor);
            }
        });
    }
    
    // A null trigger name or uuid, or a negative major or minor, means "any". Major and minor are matched as 4-digit hex strings.
    private List<BeaconTriggerAssociationModel> getBeaconTriggerAssociationModelsImpl(
            PrimaryKey applicationKey, String runtimeName, String triggerName, String uuid, int major, int minor) {
        // Picks one of the ten doc-id views by which filters are present. Each query is an exact
        // key starting with the application doc id, followed by the trigger name, the uuid with
        // dashes removed, and major and minor as lower-case hex padded to four digits; minor 26
        // becomes "1a" and then "001a". Values of 0x10000 and above give five or more digits and
        // are not padded.
        String applicationDocId = applicationKey.getCloudantPrimaryKey();
        List<BeaconTriggerAssociationEntity> list;
        if (triggerName == null) {
            if (uuid == null) {
                // A major or minor without a uuid is rejected with IllegalArgumentException, here
                // and in the trigger-name branch.
                if (major >= 0 || minor >= 0) {
                    throw new IllegalArgumentException();
                }
                list = getMapReduceSliceResults(
                        BeaconTriggerAssociationEntity.class,
                        "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY + MAP_REDUCE_VIEW_SUFFIX,
                        applicationDocId);
            } else if (major < 0) {
                if (minor < 0) {
                    String uuidString = uuid.replace("-", "");
                    list = getMapReduceSliceResults(
                            BeaconTriggerAssociationEntity.class,
                            "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_UUID + MAP_REDUCE_VIEW_SUFFIX,
                            applicationDocId,
                            uuidString);
                } else {
                    String uuidString = uuid.replace("-", "");
                    String minorHexString = Integer.toHexString(minor);
                    if (minorHexString.length() < 4) {
                        minorHexString = "0000".substring(minorHexString.length()) + minorHexString;
                    }
                    list = getMapReduceSliceResults(
                            BeaconTriggerAssociationEntity.class,
                            "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_UUID_MINOR + MAP_REDUCE_VIEW_SUFFIX,
                            applicationDocId,
                            uuidString, minorHexString);
                }
            } else {
                if (minor < 0) {
                    String uuidString = uuid.replace("-", "");
                    String majorHexString = Integer.toHexString(major);
                    if (majorHexString.length() < 4) {
                        majorHexString = "0000".substring(majorHexString.length()) + majorHexString;
                    }
                    list = getMapReduceSliceResults(
                            BeaconTriggerAssociationEntity.class,
                            "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_UUID_MAJOR + MAP_REDUCE_VIEW_SUFFIX,
                            applicationDocId,
                            uuidString, majorHexString);
                } else {
                    String uuidString = uuid.replace("-", "");
                    String majorHexString = Integer.toHexString(major);
                    if (majorHexString.length() < 4) {
                        majorHexString = "0000".substring(majorHexString.length()) + majorHexString;
                    }
                    String minorHexString = Integer.toHexString(minor);
                    if (minorHexString.length() < 4) {
                        minorHexString = "0000".substring(minorHexString.length()) + minorHexString;
                    }
                    list = getMapReduceSliceResults(
                            BeaconTriggerAssociationEntity.class,
                            "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_UUID_MAJOR_MINOR + MAP_REDUCE_VIEW_SUFFIX,
                            applicationDocId,
                            uuidString, majorHexString, minorHexString);
                }
            }
        } else {
            if (uuid == null) {
                if (major >= 0 || minor >= 0) {
                    throw new IllegalArgumentException();
                }
                list = getMapReduceSliceResults(
                        BeaconTriggerAssociationEntity.class,
                        "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_TRIGGERNAME + MAP_REDUCE_VIEW_SUFFIX,
                        applicationDocId, triggerName);
            } else {
                if (major < 0) {
                    if (minor < 0) {
                        String uuidString = uuid.replace("-", "");
                        list = getMapReduceSliceResults(
                                BeaconTriggerAssociationEntity.class,
                                "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_TRIGGERNAME_UUID + MAP_REDUCE_VIEW_SUFFIX,
                                applicationDocId,
                                triggerName, uuidString);
                    } else {
                        String uuidString = uuid.replace("-", "");
                        String minorHexString = Integer.toHexString(minor);
                        if (minorHexString.length() < 4) {
                            minorHexString = "0000".substring(minorHexString.length()) + minorHexString;
                        }
                        list = getMapReduceSliceResults(
                                BeaconTriggerAssociationEntity.class,
                                "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_TRIGGERNAME_UUID_MINOR + MAP_REDUCE_VIEW_SUFFIX,
                                applicationDocId,
                                triggerName, uuidString, minorHexString);
                    }
                } else {
                    if (minor < 0) {
                        String uuidString = uuid.replace("-", "");
                        String majorHexString = Integer.toHexString(major);
                        if (majorHexString.length() < 4) {
                            majorHexString = "0000".substring(majorHexString.length()) + majorHexString;
                        }
                        list = getMapReduceSliceResults(
                                BeaconTriggerAssociationEntity.class,
                                "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_TRIGGERNAME_UUID_MAJOR + MAP_REDUCE_VIEW_SUFFIX,
                                applicationDocId,
                                triggerName, uuidString, majorHexString);
                    } else {
                        String uuidString = uuid.replace("-", "");
                        String majorHexString = Integer.toHexString(major);
                        if (majorHexString.length() < 4) {
                            majorHexString = "0000".substring(majorHexString.length()) + majorHexString;
                        }
                        String minorHexString = Integer.toHexString(minor);
                        if (minorHexString.length() < 4) {
                            minorHexString = "0000".substring(minorHexString.length()) + minorHexString;
                        }
                        list = getMapReduceSliceResults(
                                BeaconTriggerAssociationEntity.class,
                                "BeaconTriggerAssociation" + DOCIDS_SORTED_BY_VIEW + BTA_BY_TRIGGERNAME_UUID_MAJOR_MINOR + MAP_REDUCE_VIEW_SUFFIX,
                                applicationDocId,
                                triggerName, uuidString, majorHexString, minorHexString);
                    }
                }
            }
        }
        // Only trigger name, uuid, major and minor are copied into models; these entities are not
        // put in the cache.
        ArrayList<BeaconTriggerAssociationModel> result = new ArrayList<>();
        for (BeaconTriggerAssociationEntity entity : list) {
            result.add(new BeaconTriggerAssociationModel(entity.getTriggerName(), entity.getUuid(), entity.getMajor(), entity.getMinor()));
        }
        return result;
    }
    
    public ClientConfigProfileEntity createConfigProfile() {
        // Builds a new profile with a time-based db id; nothing is written to the database here.
        ClientConfigProfileEntity entity = new ClientConfigProfileEntity();
        entity.setDbId(System.currentTimeMillis());
        return entity;
    }

    public List<ClientConfigProfileEntity> getAllConfigProfiles(final String pRuntimeName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<ClientConfigProfileEntity>>() {
            @Override
            public List<ClientConfigProfileEntity> call() throws Exception {
                return getAllConfigProfilesImpl(pRuntimeName);
            }
        });
    }
    
    private List<ClientConfigProfileEntity> getAllConfigProfilesImpl(String pRuntimeName) {
        // Every config profile of a runtime, by doc id prefix.
        String prefix = ClientConfigProfileEntity.computeDocIdPrefix(pRuntimeName);
        return getInitializedEntities(getQueryResults(
                getIdPrefixView(prefix).includeDocs(Boolean.valueOf(true)),
                "[PrimaryIndex prefix=" + prefix + "]",
                ClientConfigProfileEntity.class));
    }

    @Override
    public int getNextPriorityNumber(String pRuntimeName) {
        return super.getNextPriorityNumber(pRuntimeName);
    }
    
    public ClientConfigProfileEntity getConfigProfileById(final String pRuntimeName, final long pProfileId, Expectation<ClientConfigProfileEntity> expectation) {
        return withTimeout(options.getDocumentOperationTimeout(),
                withRetries(expectation, new Callable<ClientConfigProfileEntity>() {
                    @Override
                    public ClientConfigProfileEntity call() throws Exception {
                        return getConfigProfileByIdImpl(pRuntimeName, pProfileId);
                    }
                }));
    }
    
    private ClientConfigProfileEntity getConfigProfileByIdImpl(String pRuntimeName, long pProfileId) {
        // Prefix read for runtime and profile id; the first matching document, in doc id order, is
        // returned.
        String prefix = ClientConfigProfileEntity.computeDocIdPrefix(pRuntimeName, pProfileId);
        List<ClientConfigProfileEntity> profiles = getQueryResults(
                getIdPrefixView(prefix).includeDocs(Boolean.valueOf(true)),
                "[PrimaryIndex prefix=" + prefix + "]",
                ClientConfigProfileEntity.class);
        if (profiles.size() > 0) {
            return getInitializedEntity(profiles.get(0));
        }
        return null;
    }
	
	public AdminNodeEntity getAdminNode(final String pMbeanObjectName) {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<AdminNodeEntity>() {
            @Override
            public AdminNodeEntity call() throws Exception {
                return getAdminNodeImpl(pMbeanObjectName);
            }
        });
    }

    private AdminNodeEntity getAdminNodeImpl(String pMbeanObjectName) {
        // Direct read by the id computed from the MBean object name; null when absent.
        String expectedId = AdminNodeEntity.computeDocId(pMbeanObjectName);
        AdminNodeEntity found = getObjectById(AdminNodeEntity.class, expectedId);
        if (found != null) {
            return getInitializedEntity(found);
        }
        return null;
    }
    
    public List<AdminNodeEntity> getAllAdminNodes() {
        return withTimeout(options.getDocumentOperationTimeout(), new Callable<List<AdminNodeEntity>>() {
            @Override
            public List<AdminNodeEntity> call() throws Exception {
                return getAllAdminNodesImpl();
            }
        });
    }
    
    private List<AdminNodeEntity> getAllAdminNodesImpl() {
        // Every admin node document, by the "AdminNode" type prefix.
        return getInitializedEntities(getTypeViewResults(AdminNodeEntity.class, "AdminNode"));
    }
    
}
