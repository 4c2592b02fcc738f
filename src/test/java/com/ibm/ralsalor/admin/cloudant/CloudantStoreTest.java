/*
 * Runs the admin datastore against a local HTTP database server started as a Node process before
 * all tests and destroyed after them. The first line the process prints is taken as the base URL,
 * and it goes with the credentials into system properties that DataStoreUtil.getDataStore reads
 * when it builds a store; each test picks its own database through the adminDbName property that
 * open sets. Tests write through one DataStoreManager, read back through managers from later
 * opens, and use send and get to inspect databases, indexes and documents directly over HTTP. The
 * static server and url fields are shared by every test.
 */
package com.ibm.ralsalor.admin.cloudant;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ralsalor.admin.cloudant.datastore.CloudantStore;
import com.ibm.ralsalor.admin.datastore.DataStore;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.DataStoreUtil;
import com.ibm.ralsalor.admin.datastore.Expectation;
import com.ibm.ralsalor.admin.datastore.Page;
import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;
import com.ibm.ralsalor.admin.entity.AdapterEntity;
import com.ibm.ralsalor.admin.entity.AdminNodeEntity;
import com.ibm.ralsalor.admin.entity.ApplicationEntity;
import com.ibm.ralsalor.admin.entity.AuditEntity;
import com.ibm.ralsalor.admin.entity.BeaconEntity;
import com.ibm.ralsalor.admin.entity.BeaconTriggerAssociationEntity;
import com.ibm.ralsalor.admin.entity.BeaconTriggerEntity;
import com.ibm.ralsalor.admin.entity.ClientConfigProfileEntity;
import com.ibm.ralsalor.admin.entity.FarmConfigEntity;
import com.ibm.ralsalor.admin.entity.FarmNodeStatus;
import com.ibm.ralsalor.admin.entity.ProjectEntity;
import com.ibm.ralsalor.admin.entity.PushTagEntity;
import com.ibm.ralsalor.admin.entity.TransactionEntity;
import com.ibm.ralsalor.admin.entity.TransactionStatus;
import com.ibm.ralsalor.admin.entity.TransactionType;
import com.ralsalor.common.server.farm.FarmNode;
import com.ralsalor.common.server.farm.FarmNodesFactory;
import com.ralsalor.common.type.BeaconTriggerAssociationModel;
import com.ralsalor.common.type.ProximityState;
import com.ralsalor.common.type.TriggerType;
import com.ralsalor.common.util.server.runtime.RuntimeDetector.SupportedRuntimes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The admin datastore over Cloudant, against the stand-in server of stubs/. */
class CloudantStoreTest {

    /**
     * The database server process; its stderr is passed through to the test's own stderr.
     */
    private static Process server;
    /**
     * Base URL of the server, used for the store's configuration and for the raw calls in send.
     */
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder("node", "stubs/cloudant-standin.js", "0", "admin", "s3cret")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // readLine blocks until the script prints its first line; null means the process ended
        // without printing, which the assertion reports.
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertNotNull(url, "stand-in did not start");
        // Set before any store is created, since getDataStore reads them while opening.
        System.setProperty("mfp.db.cloudant.url", url);
        System.setProperty("mfp.db.cloudant.username", "admin");
        System.setProperty("mfp.db.cloudant.password", "s3cret");
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
        // adminDbName is cleared as well, because open and opensOnFreshServerAndAgain leave it
        // set.
        for (String key : new String[] { "url", "username", "password", "adminDbName" }) {
            System.clearProperty("mfp.db.cloudant." + key);
        }
    }

    /** A manager on the admin database dbName, opened as a caller opens it. */
    private static DataStoreManager open(String dbName, String contextPath) {
        // Must precede getDataStore, which builds the store from this property; each later call
        // overwrites it with its own database name.
        System.setProperty("mfp.db.cloudant.adminDbName", dbName);
        return DataStoreUtil.getDataStore(contextPath).createDataStoreManager();
    }

    private static String send(String method, String path) throws Exception {
        // HTTP Basic credentials for the same user and password the server was started with.
        String auth = Base64.getEncoder().encodeToString("admin:s3cret".getBytes());
        // Every request goes out with an empty body whatever the method, and the body is returned
        // without checking the status code.
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + path)).header("Authorization", "Basic " + auth)
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String get(String path) throws Exception {
        return send("GET", path);
    }

    @Test
    void opensOnFreshServerAndAgain() throws Exception {
        // Set directly rather than through open, so the test can check that getDataStore yields a
        // CloudantStore.
        System.setProperty("mfp.db.cloudant.adminDbName", "fresh");
        DataStore store = DataStoreUtil.getDataStore("/fresh");
        assertTrue(store instanceof CloudantStore);
        store.createDataStoreManager().addProject("rt_fresh");
        // Matching the name in quotes keeps a database whose name only contains fresh from
        // passing.
        assertTrue(get("_all_dbs").contains("\"fresh\""));
        // After first use the server must hold the database, its JSON index and the map-reduce
        // design document.
        assertTrue(get("fresh/_index").contains("mfptype_uuid_minor_ascending_index_view"));
        assertTrue(get("fresh/_design/wladmin_mr_design_doc").contains("Transaction_per_project_sorted_by_id_mr_view"));
        // A restart: another context path registers the design documents again on the same database.
        assertNotNull(open("fresh", "/fresh-restart").getProject("rt_fresh"));
    }

    @Test
    void runtimesApplicationsAdapters() throws Exception {
        // Each test uses its own database name, so tests sharing the server see none of each
        // other's documents.
        DataStoreManager dsm = open("runtimes", "/runtimes");
        dsm.addProject("rt_runtimes");
        dsm.addApplication("rt_runtimes", "app1", "App one", "first", null, "8.0");
        dsm.addApplication("rt_runtimes", "app2", "App two", "second", null, "8.0");
        byte[] bytes = { 1, 2, 3, 4 };
        // The adapter's bytes come back later as its resource and must also appear as an
        // attachment of its document.
        dsm.addAdapter("rt_runtimes", "adapter1", new Date(), "8.0", "hash1", bytes);

        // The reads below go through a second manager, not the one that wrote.
        DataStoreManager fresh = open("runtimes", "/runtimes");
        assertEquals(1, fresh.getAllProjects().size());
        assertEquals("App one", fresh.getApplication("rt_runtimes", "app1", Expectation.none()).getDisplayName());
        assertEquals(2, fresh.getApplications("rt_runtimes").size());
        assertEquals(2, fresh.getNumberOfApplications("rt_runtimes"));
        AdapterEntity adapter = fresh.getAdapter("rt_runtimes", "adapter1", Expectation.none());
        assertArrayEquals(bytes, (byte[]) adapter.getResource());
        // The document id contains U+2016, percent-encoded as its UTF-8 bytes E2 80 96 for the URL
        // path; the raw document must carry an _attachments member.
        assertTrue(get("runtimes/" + adapter.getDocId().replace("\u2016", "%E2%80%96")).contains("\"_attachments\""));
        assertEquals(1, fresh.getNumberOfAdapters("rt_runtimes"));

        // Deletions through fresh are checked through yet another manager.
        fresh.deleteApplication("rt_runtimes", "app1");
        fresh.deleteAdapter("rt_runtimes", "adapter1");
        DataStoreManager after = open("runtimes", "/runtimes");
        assertNull(after.getApplication("rt_runtimes", "app1", Expectation.none()));
        assertEquals(1, after.getNumberOfApplications("rt_runtimes"));
        assertEquals(0, after.getAdapters("rt_runtimes").size());
        // adapter2 is added after the deletes, so deleteProject still has an application (app2)
        // and an adapter to remove with the runtime.
        after.addAdapter("rt_runtimes", "adapter2", new Date(), "8.0", "hash2", bytes);
        after.deleteProject("rt_runtimes");
        assertNull(open("runtimes", "/runtimes").getProject("rt_runtimes"));
        // The runtime's application and adapter went with it: a new runtime of that name is empty.
        DataStoreManager again = open("runtimes", "/runtimes");
        // Re-adding the same runtime name would expose leftovers if the delete had kept the
        // runtime's application or adapter.
        again.addProject("rt_runtimes");
        assertEquals(0, again.getApplications("rt_runtimes").size());
        assertEquals(0, again.getAdapters("rt_runtimes").size());
    }

    /**
     * Collects element ids in page order for comparison with the ids addTransaction returned.
     */
    private static List<Long> ids(Page<TransactionEntity> page) {
        List<Long> result = new ArrayList<>();
        for (TransactionEntity t : page.getElements()) {
            result.add(t.getId());
        }
        return result;
    }

    @Test
    void transactionsPagedWithBookmarks() throws Exception {
        DataStoreManager dsm = open("transactions", "/transactions");
        dsm.addProject("rt_transactions");
        // Users are out of alphabetical order so that sorting by user differs from sorting by id.
        String[] users = { "carol", "alice", "dave", "bob", "erin" };
        List<Long> added = new ArrayList<>();
        for (int i = 0; i < users.length; i++) {
            // Even indexes 0, 2 and 4 fail, giving the three failures counted below; only index 3
            // is a synchronize transaction.
            TransactionStatus status = (i % 2 == 0) ? TransactionStatus.FAILURE : TransactionStatus.SUCCESS;
            TransactionType type = (i == 3) ? TransactionType.SYNCHRONIZE_RUNTIME : TransactionType.UPLOAD_ADAPTER;
            added.add(dsm.addTransaction("rt_transactions", type, status, new Date(), new Date(), users[i], "server1", "t" + i).getId());
            Thread.sleep(5); // ids are taken from the clock
        }
        DataStoreManager m = open("transactions", "/transactions");

        // Page size 2, start 0, ascending, sort field id, no locale; ids grow in insertion order,
        // so the first page holds the first two added.
        Page<TransactionEntity> p1 = m.getTransactions("rt_transactions", new SortAndPageInfo(2, 0, true, "id", null));
        assertEquals(added.subList(0, 2), ids(p1));
        assertEquals(5, p1.getTotalCount());
        // The next-page bookmark takes the place of the numeric start and yields the third and
        // fourth transactions; the previous-page bookmark of that page leads back to the first
        // two.
        Page<TransactionEntity> p2 = m.getTransactions("rt_transactions", new SortAndPageInfo(2, p1.getNextPageBookmark(), true, "id", null));
        assertEquals(added.subList(2, 4), ids(p2));
        Page<TransactionEntity> back = m.getTransactions("rt_transactions", new SortAndPageInfo(2, p2.getPrevPageBookmark(), true, "id", null));
        assertEquals(added.subList(0, 2), ids(back));

        // Two pages of three by user name together give every user in alphabetical order: alice
        // from index 1, bob 3, carol 0, dave 2, erin 4.
        Page<TransactionEntity> u1 = m.getTransactions("rt_transactions", new SortAndPageInfo(3, 0, true, "user", null));
        Page<TransactionEntity> u2 = m.getTransactions("rt_transactions", new SortAndPageInfo(3, u1.getNextPageBookmark(), true, "user", null));
        List<String> names = new ArrayList<>();
        for (TransactionEntity t : u1.getElements()) names.add(t.getUserName());
        for (TransactionEntity t : u2.getElements()) names.add(t.getUserName());
        assertEquals(List.of("alice", "bob", "carol", "dave", "erin"), names);

        // With no sort field only the page sizes are checked: five transactions split into 3 and
        // 2.
        Page<TransactionEntity> n1 = m.getTransactions("rt_transactions", new SortAndPageInfo(3, 0, true, null, null));
        Page<TransactionEntity> n2 = m.getTransactions("rt_transactions", new SortAndPageInfo(3, n1.getNextPageBookmark(), true, null, null));
        assertEquals(3, n1.getElements().size());
        assertEquals(2, n2.getElements().size());

        // Unpaged, all three failures come back; paged with size 2, descending by id, only two.
        assertEquals(3, m.getFailedTransactions("rt_transactions").size());
        assertEquals(2, m.getFailedTransactions("rt_transactions", new SortAndPageInfo(2, 0, false, "id", null)).getElements().size());
        // Index 3 is the only synchronize transaction, hence the latest.
        assertEquals(added.get(3), m.getLatestSynchronizeTransaction("rt_transactions").getId());
    }
    @Test
    void auditFarmAdminNodesPushAndProfiles() throws Exception {
        DataStoreManager dsm = open("audit", "/audit");
        dsm.addProject("rt_audit");
        // The audit entry is added and then marked successful, so the outcome read back later is
        // STATUS_OK.
        AuditEntity audit = AuditEntity.auditStart("deploy", "alice", "rt_audit", null);
        dsm.addAuditEntity(audit);
        dsm.modifyAuditEntityBySuccess(audit);

        // Two farm nodes for the runtime; s1 then sends a heartbeat and s2 is set DEAD, after
        // which only host1 is expected among the alive configs.
        dsm.addFarmConfig(new FarmNode("rt_audit", "s1", SupportedRuntimes.TOMCAT, "host1", "9001", "u", "p", "8080"), false);
        dsm.addFarmConfig(new FarmNode("rt_audit", "s2", SupportedRuntimes.LIBERTY, "host2", "9002", "u", "p", null), false);
        dsm.heartBeat("rt_audit", "s1");
        dsm.setNodeStatus(new FarmNode("rt_audit", "s2", SupportedRuntimes.LIBERTY, "host2", "9002", "u", "p", null), FarmNodeStatus.DEAD);

        // An admin node is alive while its heart beat plus the timeout lies ahead.
        dsm.addOrUpdateAdminNode("node:a");
        dsm.addOrUpdateAdminNode("node:b");
        // The heartbeat change is made between begin and commit so it is written with the
        // transaction.
        Object beat = dsm.getTransaction();
        dsm.begin(beat);
        AdminNodeEntity late = dsm.getAdminNode("node:b");
        // Puts node:b's heartbeat ten seconds past the timeout, which is given in seconds and
        // scaled to milliseconds, e.g. 70 seconds back for a timeout of 60, so node:a alone counts
        // as alive.
        late.setHeartbeatTime(new Date(System.currentTimeMillis() - 1000L * (FarmNodesFactory.getHeartBeatTimeout() + 10)));
        dsm.commit(beat);

        ApplicationEntity app = dsm.addApplication("rt_audit", "app_audit", "App", "d", null, "8.0");
        // The push environment and the tag are persisted in one transaction and both refer to app.
        Object t = dsm.getTransaction();
        dsm.begin(t);
        dsm.persist(dsm.createPushEnvironment("app_audit-android", "GCM", app));
        PushTagEntity tag = new PushTagEntity();
        tag.setName("news");
        tag.setApplication(app);
        dsm.persist(tag);
        dsm.commit(t);
        ClientConfigProfileEntity profile = dsm.createConfigProfile();
        // With this the only profile at priority 4, getNextPriorityNumber is expected to return 5.
        profile.setPriority(4);
        dsm.addConfigProfile("rt_audit", profile);

        DataStoreManager m = open("audit", "/audit");
        List<AuditEntity> audits = m.findAllAuditEntities();
        assertEquals(1, audits.size());
        assertEquals(AuditEntity.STATUS_OK, audits.get(0).getOutcome());
        assertEquals(2, m.getFarmConfigsByRuntime("rt_audit").size());
        List<FarmConfigEntity> alive = m.getAliveFarmConfigs();
        assertEquals(1, alive.size());
        assertEquals("host1", alive.get(0).getHost());
        List<AdminNodeEntity> nodes = m.getAliveAdminNodes();
        assertEquals(1, nodes.size());
        assertEquals("node:a", nodes.get(0).getMbeanObjectName());
        // After the alive query has run, a new manager sees node:b with status DEAD.
        assertEquals(FarmNodeStatus.DEAD, open("audit", "/audit").getAdminNode("node:b").getStatus());
        // Removing node:b leaves node:a as the only admin node.
        m.removeAdminNode("node:b");
        assertEquals(1, m.getAllAdminNodes().size());
        assertEquals("GCM", m.getPushEnvironment("rt_audit", "app_audit-android", Expectation.none()).getPlatform());
        assertEquals("news", m.getPushTag("rt_audit", "app_audit", "news", Expectation.none()).getName());
        assertEquals(1, m.getPushTags("rt_audit", "app_audit").size());
        assertEquals(1, m.getAllConfigProfiles("rt_audit").size());
        assertEquals(4, m.getConfigProfileById("rt_audit", profile.getDbId(), Expectation.none()).getPriority());
        assertEquals(5, m.getNextPriorityNumber("rt_audit"));
        // s2 is deleted through m and the remaining count is read through a new manager.
        m.deleteFarmConfig("rt_audit", "s2");
        assertEquals(1, open("audit", "/audit").getAllFarmConfigs().size());

        // An entity whose change was rolled back is still deleted by a later remove.
        Object rolledBack = m.getTransaction();
        m.begin(rolledBack);
        // The change is made on an entity read earlier through m, and the transaction is rolled
        // back without a commit.
        audits.get(0).setUserIdentity("bob");
        m.rollbackIfNotComplete(rolledBack);
        Object removal = m.getTransaction();
        m.begin(removal);
        // remove must still work on that same object afterwards; the new manager then finds no
        // audit entries.
        m.remove(audits.get(0));
        m.commit(removal);
        assertEquals(0, open("audit", "/audit").findAllAuditEntities().size());
    }
    /**
     * Persists a beacon with the given identifiers; the caller must begin a transaction before and
     * commit it after.
     */
    private static BeaconEntity beacon(DataStoreManager dsm, String uuid, int major, int minor) {
        BeaconEntity beacon = new BeaconEntity();
        beacon.setUuid(uuid);
        beacon.setMajor(major);
        beacon.setMinor(minor);
        dsm.persist(beacon);
        return beacon;
    }

    @Test
    void beaconsTriggersAssociations() throws Exception {
        DataStoreManager dsm = open("beacons", "/beacons");
        ProjectEntity project = dsm.addProject("rt_beacons");
        ApplicationEntity app = dsm.addApplication("rt_beacons", "app_beacons", "App", "d", null, "8.0");
        String u1 = "a1b2c3d4-e5f6-0718-293a-4b5c6d7e8f90";
        Object t = dsm.getTransaction();
        dsm.begin(t);
        // Four beacons: u1 at (major, minor) (1, 7), (2, 7) and (1, 8), plus another uuid at (1,
        // 7); only the first is tied to the trigger below.
        BeaconEntity b = beacon(dsm, u1, 1, 7);
        beacon(dsm, u1, 2, 7);
        beacon(dsm, u1, 1, 8);
        beacon(dsm, "ffffffff-0000-0000-0000-000000000000", 1, 7);
        BeaconTriggerEntity trigger = new BeaconTriggerEntity();
        trigger.setTriggerName("enter");
        trigger.setProject(project);
        trigger.setTriggerType(TriggerType.ENTER);
        trigger.setProximityState(ProximityState.NEAR);
        dsm.persist(trigger);
        BeaconTriggerAssociationEntity association = new BeaconTriggerAssociationEntity();
        association.setApplication(app);
        association.setBeacon(b);
        association.setTrigger(trigger);
        dsm.persist(association);
        dsm.commit(t);

        DataStoreManager m = open("beacons", "/beacons");
        List<BeaconEntity> byMinor = m.getBeacons(u1, -1, 7); // read through the JSON index
        // -1 leaves major open, so of u1's beacons the two with minor 7 match.
        assertEquals(2, byMinor.size());
        for (BeaconEntity found : byMinor) {
            assertEquals(7, found.getMinor());
        }
        // u1 with any major and minor gives 3, u1 with major 1 gives 2, and a null uuid matches
        // all 4 beacons.
        assertEquals(3, m.getBeacons(u1, -1, -1).size());
        assertEquals(2, m.getBeacons(u1, 1, -1).size());
        assertEquals(4, m.getBeacons(null, -1, -1).size());
        assertEquals(2, m.getBeacon(u1, 2, 7, Expectation.none()).getMajor());
        assertEquals(ProximityState.NEAR, m.getBeaconTrigger("rt_beacons", "enter", Expectation.none()).getProximityState());
        assertEquals(1, m.getBeaconTriggers("rt_beacons").size());
        // The association lookups are keyed by the application's primary key rather than its name.
        DataStoreManager.PrimaryKey appKey = m.getPrimaryKey(m.getApplication("rt_beacons", "app_beacons", Expectation.none()));
        assertNotNull(m.getBeaconTriggerAssociation(appKey, "rt_beacons", "enter", u1, 1, 7, Expectation.none()));
        // With a null trigger name, minor 7 finds the one association (u1, 1, 7); minor 8 matches
        // beacon (1, 8), which has none, so that query is empty.
        List<BeaconTriggerAssociationModel> models = m.getBeaconTriggerAssociationModels(appKey, "rt_beacons", null, u1, -1, 7);
        assertEquals(1, models.size());
        assertEquals("enter", models.get(0).getTriggerName());
        assertEquals(0, m.getBeaconTriggerAssociationModels(appKey, "rt_beacons", null, u1, -1, 8).size());
    }
    @Test
    void attachmentsAndOldDatabases() throws Exception {
        DataStoreManager dsm = open("attachments", "/attachments");
        ProjectEntity project = dsm.addProject("rt_attachments");
        byte[] content = "attached".getBytes();
        // The attachment is stored on the project document and read back by document id through a
        // new manager; after removal the read gives null.
        dsm.saveAttachment(project, "notes", content);
        assertArrayEquals(content, open("attachments", "/attachments").getAttachment(project.getDocId(), "notes"));
        dsm.removeAttachment(project, "notes");
        assertNull(open("attachments", "/attachments").getAttachment(project.getDocId(), "notes"));

        // PUT on a bare path creates an empty database; three names carry a date after the prefix
        // and one does not.
        for (String db : new String[] { "logs_2020-01-01", "logs_2020-01-03", "logs_2020-01-05", "logs_latest" }) {
            send("PUT", db);
        }
        // The cut-off equals the middle date: only the database dated before it is expected to go,
        // while the one on the cut-off, the later one, the one without a date and the test's own
        // database remain.
        CloudantStore.deleteOldDatabases("/attachments", "logs_", new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-03"));
        String dbs = get("_all_dbs");
        assertFalse(dbs.contains("logs_2020-01-01"));
        assertTrue(dbs.contains("logs_2020-01-03") && dbs.contains("logs_2020-01-05") && dbs.contains("logs_latest"));
        assertTrue(dbs.contains("\"attachments\""));
    }
}
