/*
 * Opens or creates the Cloudant database named for a context path and records which server product
 * and version answer at the client's base URI. It then registers design documents once per
 * database path within a context, and passes its client, options, thread pool and database to a
 * CloudantStoreManager from createDataStoreManager. Both constructors first install a customized
 * Gson on the client, so entity fields go through the exclusion rules and
 * CloudantTypeAdapterFactory. Setup calls that may block are bounded by withTimeout using the
 * document operation timeout. Static helpers delete one database, clearing its initialized flag,
 * or delete every prefixed database whose name carries a date before a cutoff.
 */
package com.ibm.ralsalor.admin.cloudant.datastore;

import com.cloudant.client.api.CloudantClient;
import com.cloudant.client.api.Database;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ibm.ralsalor.admin.cloudant.CloudantUtil;
import com.ibm.ralsalor.admin.cloudant.RESTUtil;
import com.ibm.ralsalor.admin.common.annotations.CloudantCollection;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.GeneralUtil;
import com.ibm.ralsalor.admin.common.util.ThreadPoolUtil;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreBaseImpl;
import com.ibm.ralsalor.admin.datastore.DataStoreCloudantUtil;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;

import java.io.Serializable;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.lightcouch.CouchDbException;
import org.lightcouch.NoDocumentException;

/**
 * 
 * The SPI for backend Cloudant database operations.
 * 
 *
 */

public class CloudantStore extends DataStoreBaseImpl {
    
    private static final String sClassName = CloudantStore.class.getName();
    private static final Logger sLogger = Logger.getLogger(CloudantStore.class.getName());

    static final boolean PROFILING = false;
    
    private final CloudantClient client;
    private final CloudantOptions options;
    /**
     * Pool from ThreadPoolUtil for the context; it runs timed operations in withTimeout and is
     * handed on to each CloudantStoreManager this store creates.
     */
    private final ExecutorService threadPool;
    private final Database database;

    /**
     * Constructor that obtains the Cloudant client and options for the given context path
     */
    public CloudantStore(String contextPath) throws Exception {
        String sourceMethod = "constructor";
        // The URL and user name are used only to fill in the database info recorded by
        // setCloudantInfo.
        final String url = DataStoreCloudantUtil.getCloudantURL(contextPath);
        final String username = DataStoreCloudantUtil.getCloudantUserName(contextPath);

        // The client must be customized before setCloudantInfo and the database lookup, because
        // both use it.
        this.client = customizeClient (CloudantUtil.getCloudantClient(contextPath));
        setCloudantInfo(url, username);
        // Options start from CloudantOptions defaults; each configured value replaces a default
        // only when present, meaning non-null, or zero or more for the two timeouts, so a negative
        // timeout keeps the default.
        options = new CloudantOptions();
        Boolean b = DataStoreCloudantUtil.getAfterWriteFullCommit(contextPath);
        if (b != null) { options.setAfterWriteFullCommit(b); }
        Integer i = DataStoreCloudantUtil.getAfterWriteDelay(contextPath);
        if (i != null) { options.setAfterWriteDelay(i); }
        i = DataStoreCloudantUtil.getRetryCount(contextPath);
        if (i != null) { options.setRetryCount(i); }
        i = DataStoreCloudantUtil.getRetryDelay(contextPath);
        if (i != null) { options.setRetryDelay(i); }
        long l = DataStoreCloudantUtil.getCloudantDocumentOperationTimeout(contextPath);
        if (l >= 0) { options.setDocumentOperationTimeout(l); }
        l = DataStoreCloudantUtil.getCloudantAttachmentOperationTimeout(contextPath);
        if (l >= 0) { options.setAttachmentOperationTimeout(l); }
        threadPool = ThreadPoolUtil.getThreadPool(contextPath);

        final String dbName = DataStoreCloudantUtil.getCloudantAdminDatabaseName(contextPath); 
        // With a document operation timeout above zero the lookup runs on the pool and must finish
        // in that many milliseconds; at zero or below it runs on this thread with no limit.
        database = withTimeout(threadPool, options.getDocumentOperationTimeout(), new Callable<Database>() {
            @Override
            public Database call() {
                try {
                    while (true) {
                        Database db;
                        try {
                            // The false flag asks for a handle without creating the database.
                            db = client.database(dbName, false);
                            db.info(); // the handle makes no request: this throws NoDocumentException when it is missing
                        } catch (NoDocumentException ex) {
                            db = null;
                        }
                        if (db != null) {
                            return db;
                        }
                        try {
                            // Reached only when the database is missing; true creates it, and a
                            // concurrent creator can make this fail with a conflict.
                            db = client.database(dbName, true);
                        } catch (CouchDbException e) {
                            // A conflict restarts the loop, so the next pass finds the database
                            // through the existence check and returns it.
                            if (e.getMessage().contains("\"conflict\"")) {
                                // Because we're opening a database in a loop, it's possible to
                                // get a double-open of a newly created database.  Just retry
                                // the open, which should succeed the second time. 
                                sLogger.logp(Level.FINER, sClassName, "constructor", "Caught exception", e);
                                continue;
                            }
                            throw e;
                        }
                        // Only after a fresh creation, optionally force a full commit and sleep
                        // the configured delay so that writes issued right after this constructor
                        // see the new database.
                        if (options.isAfterWriteFullCommit())
                            db.ensureFullCommit();
                        if (options.getAfterWriteDelay() > 0) {
                            try {
                                Thread.sleep(options.getAfterWriteDelay());
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                        }
                        return db;
                    }
                } catch (Exception ex) {
                    // Any failure is rethrown as a RuntimeException; with a positive timeout
                    // withTimeout then wraps it again in a SystemException.
                    sLogger.logp(Level.SEVERE, sClassName, "constructor", "Unable to allocate Cloudant Database " + dbName, ex);
                    throw new RuntimeException("Unable to allocate Cloudant Database " + dbName + ": " + ex.getMessage(), ex);
                }
            }
        });
        // Runs after the database field is set, because the initialized key and the design
        // document registration both read it.
        ensureDatabaseInitialized(contextPath);
    }

    /**
     * Constructor that uses a prior connection/operations/database
     */
    public CloudantStore(String contextPath, CloudantClient client, CloudantOptions options,
            Database database) {
        // The URL recorded here comes from the client's base URI, and the user name is recorded as
        // null.
        this.client = customizeClient (client);
        this.options = options;
        threadPool = ThreadPoolUtil.getThreadPool(contextPath);
        this.database = database;
        setCloudantInfo(client.getBaseUri().toString(), null);
        ensureDatabaseInitialized(contextPath);
    }

    /**
     * Sends a GET to the server root, classifies the JSON reply into a product name and version,
     * and records them with the driver name and version in the base class.
     */
    private void setCloudantInfo(String url, String username) {
        String driver = "cloudant-client"; //$NON-NLS-1$
        String driverVersion = "1.0.1";    //$NON-NLS-1$
        String product, productVersion;
        URI uri = client.getBaseUri();
        HttpGet request = new HttpGet(uri);
        request.addHeader("Accept", "application/json");
        HttpResponse response = client.executeRequest(request);
        try {
            JsonObject result = RESTUtil.getJSONEntityAsJsonObject(response.getEntity(), uri);
            //  result = { "couchdb":"Welcome", "version":"0.1.0-local", "cloudant_build":"1136",}
            if (result.get("couchdb") != null) {
                // A cloudant_build key means Cloudant with the version reported as is, so a reply
                // of couchdb plus cloudant_build and no version gives Cloudant, Unknown.
                if (result.get("cloudant_build") != null) {
                    product = "Cloudant";
                    if (result.get("version") != null)
                        productVersion = result.get("version").getAsString();
                    else
                        productVersion = "Unknown";
                } else if ((result.get("vendor") instanceof JsonObject) &&
                           (result.get("vendor").getAsJsonObject().get("name") != null) &&
                           result.get("vendor").getAsJsonObject().get("name").getAsString().contains("Cloudant")) {
                    // A vendor object whose name contains Cloudant also means Cloudant, with two
                    // exact version strings mapped to fixed numbers and any other string prefixed,
                    // so version abc becomes 1.0 abc.
                    product = "Cloudant";
                    if (result.get("version") != null) {
                        String detailVersion = result.get("version").getAsString();
                        if (detailVersion.equals("46cb6a4"))
                            productVersion = "1.0.0.1";
                        else if (detailVersion.equals("0.1.0-local"))
                            productVersion = "1.0.0.2";
                        else
                            productVersion = "1.0 " + detailVersion;
                    } else {
                        productVersion = "1.0";
                    }
                } else {
                    // Any other couchdb reply is treated as plain CouchDB.
                    product = "CouchDB";
                    if (result.get("version") != null)
                        productVersion = result.get("version").getAsString();
                    else
                        productVersion = "Unknown";
                }
            } else {
                product = "Unknown";
                productVersion = "Unknown";
            }
        } finally {
            // The response is closed in finally, so it is released even when the body cannot be
            // parsed.
            RESTUtil.closeResponse(response);
        }
        // A warning is only logged; construction goes on for these servers.
        if (product.equals("CouchDB") || (product.equals("Cloudant") && productVersion.equals("1.0.0.1"))) {
            // version 0.1.0-local is okay
            sLogger.log(Level.WARNING, product + " version " + productVersion + " is not supported by " + "IBM MobileFirst Platform" + ". Use a newer version of IBM Cloudant." );
        }
        setDataBaseInfo(url, driver, driverVersion, product, productVersion, username);
    }
    
    /**
     * Replaces the client's Gson builder and returns the same client, so callers can chain it.
     * Date fields are written through CloudantUTCDateTypeAdapter, and entity references and entity
     * collections through CloudantTypeAdapterFactory.
     */
    public static CloudantClient customizeClient(CloudantClient client) {
        CloudantFieldStrategy strategy = new CloudantFieldStrategy();
        client.setGsonBuilder(new GsonBuilder()
            .addSerializationExclusionStrategy(strategy)
            .addDeserializationExclusionStrategy(strategy)
            .setFieldNamingStrategy(new CloudantFieldNamingStrategy())
            .registerTypeAdapter(Date.class, new CloudantUTCDateTypeAdapter())
            .registerTypeAdapterFactory(new CloudantTypeAdapterFactory())
            );
        return client;
    }
    
    /**
     * Used for both serialization and deserialization, so skipped fields are neither written to
     * nor read from documents.
     */
    private static class CloudantFieldStrategy implements ExclusionStrategy {

        public boolean shouldSkipClass(Class<?> clazz) {
            // A class annotated IgnoreForCloudant is skipped wherever it appears as a field type.
            IgnoreForCloudant annotation = clazz.getAnnotation(IgnoreForCloudant.class);
            return (annotation != null);
        }

        public boolean shouldSkipField(FieldAttributes field) {
            // Only fields whose declared type is exactly Serializable are skipped; fields of types
            // that merely implement it are kept.
            if (field.getDeclaredClass() == Serializable.class)
                return true;
            CloudantCollection collectionAnnotation = field.getAnnotation(CloudantCollection.class);
            // Fields marked CloudantCollection are left out of the document JSON.
            if (collectionAnnotation != null)
                return true;
            IgnoreForCloudant annotation = field.getAnnotation(IgnoreForCloudant.class);
            return (annotation != null);
        }
    }

    /**
     * Runs task on the pool and waits up to timeout milliseconds when timeout is positive;
     * otherwise calls it directly, so its exceptions reach the caller unwrapped.
     */
    private static <T> T withTimeout(ExecutorService threadPool, long timeout, Callable<T> task) throws Exception {
        if (timeout > 0) {
            // Submit the task using the thread pool
            Future<T> future = threadPool.submit(task);
            try {
                return future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                // If the task encountered an exception, rethrow it (wrapping exceptions in a SystemException)
                Throwable cause = e.getCause();
                // Errors are rethrown as they are, any Exception thrown by the task is wrapped in
                // SystemException, and any other Throwable in RuntimeException.
                if (cause instanceof Error) {
                    throw (Error)cause;
                } else if (cause instanceof Exception) {
                    throw new SystemException(cause);
                } else {
                    throw new RuntimeException(cause);
                }
            } catch (InterruptedException e) {
                // Shouldn't happen - convert this into a REE
                throw new RejectedExecutionException(e);
            } catch (TimeoutException e) {
                // Cancelling with false does not interrupt a task already running, so it may still
                // finish on the pool after this method has thrown.
                future.cancel(false);
                // Request did not complete in the specified amount of time
                throw new RuntimeException("Cloudant operation did not complete within " + timeout + " milliseconds.");
            }
        } else {
            return task.call();
        }
    }

    /**
     * Key for the per-context initialized flag; it holds the database URI path, so a path of
     * /admin gives CloudantStore.databaseInitialized./admin and each database is tracked
     * separately.
     */
    private static final String computeDatabaseInitializedKey(Database database) {
        return "CloudantStore.databaseInitialized." + database.getDBUri().getPath();
    }

    private void ensureDatabaseInitialized(String contextPath) {
        String sourceMethod = "ensureDatabaseInitialized"; //$NON-NLS-1$
        try {
            String key = computeDatabaseInitializedKey(database);
            Object initialized = GeneralUtil.getStaticData(contextPath, key);
            // Compared by identity against Boolean.TRUE, so a missing entry or the FALSE set by
            // noteDatabaseDeleted both lead to registration.
            if (initialized != Boolean.TRUE) {
                CloudantStoreManager.registerDesignDocuments(database, options);
                // The flag is set only after registration succeeds, so a failed registration is
                // tried again by the next store built for this context.
                GeneralUtil.setStaticData(contextPath, key, Boolean.TRUE);
            }
        } catch (Exception ex) {
            // The name is taken from the database URI path, so no further server call is made.
            String dbName = database.getDBUri().getPath();
            sLogger.logp(Level.SEVERE, sClassName, sourceMethod, "Unable to initialize Cloudant Database " + dbName, ex);
            throw new RuntimeException("Unable to initialize Cloudant Database " + dbName + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the database's initialized flag to FALSE, so the next store for this context and
     * database registers design documents again.
     */
    public static void noteDatabaseDeleted(String contextPath, Database database) {
        String key = computeDatabaseInitializedKey(database);
        GeneralUtil.setStaticData(contextPath, key, Boolean.FALSE);
    }

    public static void deleteDatabase(String contextPath, String dbName) throws Exception {
        // A full store is built only to reach its client, so the admin database is opened or
        // created first.
        CloudantStore store = new CloudantStore(contextPath);
        try {
            // The handle serves only to compute the flag key; any failure here is ignored so the
            // delete below still runs.
            Database db = store.client.database(dbName, false);
            CloudantStore.noteDatabaseDeleted(contextPath, db);
        } catch (Exception e) {
            // Continue
        }
        store.client.deleteDB(dbName);
    }

    /**
     * Deletes each database named dbPrefix followed by a yyyy-MM-dd date and anything after it,
     * when that date is before date. Names with fewer than ten characters after the prefix, or
     * whose first ten do not parse, are kept.
     */
    public static void deleteOldDatabases(String contextPath, String dbPrefix, Date date) throws Exception {
        CloudantStore store = new CloudantStore(contextPath);
        List<String> dbnames = store.client.getAllDbs();
        for (String dbname : dbnames) {
            if (dbname.startsWith(dbPrefix)) {
                String suffix = dbname.substring(dbPrefix.length());
                if (suffix.length() >= 10) {
                    suffix = suffix.substring(0, 10);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d = df.parse(suffix);
                        if (d.before(date)) {
                            store.client.deleteDB(dbname);
                        }
                    } catch (ParseException e) {
                        // Continue
                    }
                }
            }
        }
    }

    @Override
    public DataStoreManager createDataStoreManager() {
        // Each call builds a new manager that shares this store's client, options, thread pool and
        // database.
        return new CloudantStoreManager(database, client, options, threadPool);
    }
}
