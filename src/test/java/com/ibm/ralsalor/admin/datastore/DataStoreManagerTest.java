/*
 * Tests the admin DataStoreManager against one shared DataStore, which open() creates before any
 * test runs. Each test makes its own project through runtime(), and other keys carry a nanoTime
 * suffix, so tests can share the database without clearing it. Rows written by other tests stay
 * visible, so global queries are filtered by runtime or by a unique name before counting.
 * Multi-step writes go through inTransaction, which begins, runs the work, commits, and always
 * finishes with rollbackIfNotComplete.
 */
package com.ibm.ralsalor.admin.datastore;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.admin.entity.AdminNodeEntity;
import com.ibm.ralsalor.admin.entity.ApplicationEntity;
import com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity;
import com.ibm.ralsalor.admin.entity.AuditEntity;
import com.ibm.ralsalor.admin.entity.BeaconEntity;
import com.ibm.ralsalor.admin.entity.BeaconTriggerAssociationEntity;
import com.ibm.ralsalor.admin.entity.BeaconTriggerEntity;
import com.ibm.ralsalor.admin.entity.ClientConfigProfileEntity;
import com.ibm.ralsalor.admin.entity.FarmConfigEntity;
import com.ibm.ralsalor.admin.entity.FarmNodeStatus;
import com.ibm.ralsalor.admin.entity.PushTagEntity;
import com.ibm.ralsalor.admin.entity.TransactionEntity;
import com.ibm.ralsalor.admin.entity.TransactionStatus;
import com.ibm.ralsalor.admin.entity.TransactionType;
import com.ibm.ralsalor.admin.jpa.datastore.JPAStore;
import com.ibm.ralsalor.admin.jpa.helper.ApplicationEnvironmentEntityHelper;
import com.ibm.ralsalor.admin.jpa.helper.FarmConfigEntityHelper;
import com.ralsalor.common.server.farm.FarmNode;
import com.ralsalor.common.server.farm.FarmNodesFactory;
import com.ralsalor.common.type.BeaconTriggerAssociationModel;
import com.ralsalor.common.type.ProximityState;
import com.ralsalor.common.type.TriggerType;
import com.ralsalor.common.util.server.runtime.RuntimeDetector.SupportedRuntimes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Versions, transactions, audit trail, farm, admin nodes, push, beacons, client config profiles and
 * paging of the admin datastore on embedded Derby (settings in db.default.properties of the test
 * resources), each written through one DataStoreManager and read back by a fresh one.
 */
class DataStoreManagerTest {

	/**
	 * Set once in open() and shared by every test; each dsm() call derives a new manager from it.
	 */
	private static DataStore store;

	@BeforeAll
	static void open() {
		// Set before getDataStore so the property is already in place when the embedded database
		// starts, and its error log goes under target.
		System.setProperty("derby.stream.error.file", "target/derby.log");
		store = DataStoreUtil.getDataStore("/admin");
	}

	/**
	 * Returns a new manager on each call; the tests use a separate one for reading back what
	 * another wrote.
	 */
	private static DataStoreManager dsm() {
		return store.createDataStoreManager();
	}

	/**
	 * The nanoTime suffix, e.g. "rt81234567890", gives each test a project name no other test
	 * uses, so per-runtime counts start from zero.
	 */
	private static String runtime() throws Exception {
		String rt = "rt" + System.nanoTime();
		dsm().addProject(rt);
		return rt;
	}

	/**
	 * The work's result is returned only after commit succeeds. The finally block passes the
	 * transaction to rollbackIfNotComplete on every exit path, whether the work threw, commit
	 * threw, or commit succeeded.
	 */
	private static <T> T inTransaction(DataStoreManager pDsm, Callable<T> pWork) throws Exception {
		Object t = pDsm.getTransaction();
		pDsm.begin(t);
		try {
			T result = pWork.call();
			pDsm.commit(t);
			return result;
		} finally {
			pDsm.rollbackIfNotComplete(t);
		}
	}

	@Test
	void applicationVersions() throws Exception {
		String rt = runtime();
		DataStoreManager dsm = dsm();
		ApplicationEntity app = dsm.addApplication(rt, "app", "App", "", null, "1.0");
		dsm.addApplication(rt, "noversion", "None", "", null, "1.0");
		inTransaction(dsm, () -> {
			ApplicationEnvironmentEntity v1 = new ApplicationEnvironmentEntity(null, app, "android", "1.0", new Date(1000), false, "h1", "r", new byte[0]);
			ApplicationEnvironmentEntity v2 = new ApplicationEnvironmentEntity(null, app, "iphone", "1.0", new Date(5000), false, "h2", "r", new byte[0]);
			// The application's list is set before the environments are persisted and the
			// application is merged, so both sides of the association are written in the same
			// transaction.
			app.setApplicationEnvironments(new ArrayList<ApplicationEnvironmentEntity>(Arrays.asList(v1, v2)));
			dsm.persist(v1);
			dsm.persist(v2);
			return dsm.merge(app);
		});

		DataStoreManager fresh = dsm();
		assertEquals(2, fresh.getApplicationEnvironments(rt, "app", null, null).size());
		// Passing "iphone" as the environment filter counts only v2; null filters in the line
		// above return both.
		assertEquals(1, fresh.getNumberOfApplicationEnvironments(rt, "app", "iphone", null));
		assertEquals("h1", fresh.getApplicationEnvironment(rt, "app", "android", "1.0").getResourceHash());
		assertNull(fresh.getApplicationEnvironment(rt, "app", "android", "2.0"));
		assertTrue(fresh.getAllApplicationEnvironments(rt).size() >= 2);
		// 5000 is the later of the two environment dates (1000 and 5000), so the last-modified
		// date is the newest environment's date.
		assertEquals(5000, fresh.getApplicationLastModifiedDate(rt, "app").getTime());
		assertNull(fresh.getApplicationLastModifiedDate(rt, "noversion"));
	}

	@Test
	void sameApplicationNameInTwoRuntimes() throws Exception {
		String rt1 = runtime();
		String rt2 = runtime();
		DataStoreManager dsm = dsm();
		for (String rt : Arrays.asList(rt1, rt2)) {
			ApplicationEntity app = dsm.addApplication(rt, "twin", "Twin", "", null, "1.0");
			inTransaction(dsm, () -> {
				// The resource hash is set to the runtime name, so every read-back row shows which
				// runtime it came from.
				ApplicationEnvironmentEntity v = new ApplicationEnvironmentEntity(null, app, "android", "1.0", new Date(rt.equals(rt1) ? 1000 : 9000), false, rt, "r", new byte[0]);
				app.setApplicationEnvironments(new ArrayList<ApplicationEnvironmentEntity>(Arrays.asList(v)));
				dsm.persist(v);
				return dsm.merge(app);
			});
		}

		DataStoreManager fresh = dsm();
		assertEquals(1000, fresh.getApplicationLastModifiedDate(rt1, "twin").getTime());
		assertEquals(Arrays.asList(rt1), fresh.getAllApplicationEnvironments(rt1).stream().map(ApplicationEnvironmentEntity::getResourceHash).collect(Collectors.toList()));
		// The helper is built directly on an entity manager from the store, which the cast
		// requires to be a JPAStore, to check the same scoping below the manager.
		ApplicationEnvironmentEntityHelper helper = new ApplicationEnvironmentEntityHelper(((JPAStore) store).createEntityManager());
		assertEquals(Arrays.asList(rt2), helper.getApplicationEnvironments(rt2, "twin", "android", "1.0").stream().map(ApplicationEnvironmentEntity::getResourceHash).collect(Collectors.toList()));
		assertEquals(1, helper.getNumberOfApplicationEnvironments(rt2, "twin", null, null));
		assertEquals(Arrays.asList(rt2), helper.getApplicationEnvironments(rt2, "twin", null, null, null).stream().map(ApplicationEnvironmentEntity::getResourceHash).collect(Collectors.toList()));
	}

	@Test
	void transactions() throws Exception {
		String rt = runtime();
		DataStoreManager dsm = dsm();
		// Loop i=0: upload, success, user0, 0 ms; i=1: upload, failure, user1, 1000 ms; i=2:
		// synchronize, success, user2, 2000 ms.
		for (int i = 0; i < 3; i++) {
			TransactionType type = i == 2 ? TransactionType.SYNCHRONIZE_RUNTIME : TransactionType.UPLOAD_APPLICATION;
			TransactionStatus status = i == 1 ? TransactionStatus.FAILURE : TransactionStatus.SUCCESS;
			dsm.addTransaction(rt, type, status, new Date(1000L * i), new Date(1000L * i), "user" + i, "server", "t" + i);
		}
		// "none" plus the runtime name was never added as a project, so the manager refuses to
		// record a transaction for it.
		assertThrows(NotFoundException.class, () -> dsm.addTransaction("none" + rt, TransactionType.SYNCHRONIZE_RUNTIME, TransactionStatus.SUCCESS, null, null, "u", "s", "d"));

		DataStoreManager fresh = dsm();
		List<TransactionEntity> all = fresh.getTransactions(rt);
		assertEquals(3, all.size());
		assertEquals(all.get(0).getUserName(), fresh.getTransactionById(rt, all.get(0).getId(), null).getUserName());
		// user2 is the only synchronize transaction; user1 is the only failure.
		assertEquals("user2", fresh.getLatestSynchronizeTransaction(rt).getUserName());
		assertEquals(Arrays.asList("user1"), users(fresh.getFailedTransactions(rt)));
		// Page size 2 at position 0, sorted descending on "user": user2 then user1, while the
		// total still counts all three rows.
		Page<TransactionEntity> page = fresh.getTransactions(rt, new SortAndPageInfo(2, 0, false, "user", Locale.US));
		assertEquals(Arrays.asList("user2", "user1"), users(page.getElements()));
		assertEquals(3, page.getTotalCount());
		Page<TransactionEntity> failed = fresh.getFailedTransactions(rt, new SortAndPageInfo(5, 0, true, "created", Locale.US));
		assertEquals(1, failed.getTotalCount());
	}

	/**
	 * Keeps list order, so the assertions also check sorting.
	 */
	private static List<String> users(List<TransactionEntity> pList) {
		return pList.stream().map(TransactionEntity::getUserName).collect(Collectors.toList());
	}

	@Test
	void auditTrail() throws Exception {
		// The audit table is not scoped by runtime, so the unique operation name is what the
		// read-back filters on.
		String op = "deploy" + System.nanoTime();
		DataStoreManager dsm = dsm();
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("a", "1");
		AuditEntity ok = AuditEntity.auditStart(op, "admin", "rt", fields);
		dsm.addAuditEntity(ok);
		LinkedHashMap<String, String> more = new LinkedHashMap<String, String>();
		more.put("b", "2");
		dsm.modifyAuditEntityByExtend(ok, more);
		LinkedHashMap<String, String> dropped = new LinkedHashMap<String, String>();
		dropped.put("x", "9");
		// This extension is made only on the in-memory entity; refresh reloads the stored state,
		// so "x" must be absent from the final message.
		ok.auditExtend(dropped);
		dsm.refresh(ok);
		// "more" now holds b and c. Extending again adds only c to the stored message: b appears
		// once in the expected JSON, not twice.
		more.put("c", "3");
		dsm.modifyAuditEntityByExtend(ok, more);
		dsm.modifyAuditEntityBySuccess(ok);
		AuditEntity failed = AuditEntity.auditStart(op, "admin", "rt", null);
		dsm.addAuditEntity(failed);
		dsm.modifyAuditEntityByFailure(failed, "E42", "it broke");

		List<AuditEntity> read = dsm().findAllAuditEntities().stream().filter(a -> op.equals(a.getOperationType())).collect(Collectors.toList());
		assertEquals(2, read.size());
		// Index 0 is the first audit added, so the assertions expect findAllAuditEntities to
		// return them in insertion order.
		assertEquals(AuditEntity.STATUS_OK, read.get(0).getOutcome());
		assertEquals("{\"a\":\"1\",\"b\":\"2\",\"c\":\"3\"}", read.get(0).getMessage());
		assertEquals(AuditEntity.STATUS_ERROR, read.get(1).getOutcome());
		assertEquals("E42", read.get(1).getErrorCode());
		assertEquals("it broke", read.get(1).getErrorMessage());
	}

	@Test
	void farmMembership() throws Exception {
		String rt = runtime();
		FarmNode tomcat = new FarmNode(rt, "srv1", SupportedRuntimes.TOMCAT, "localhost", "9999", "admin", "secret", "8080");
		FarmNode liberty = new FarmNode(rt, "srv2", SupportedRuntimes.LIBERTY, "localhost", "9443", null, null, null);
		dsm().addFarmConfig(tomcat, false);
		dsm().addFarmConfig(liberty, false);
		// Adding the same live member again with false is rejected. The same call with true, two
		// lines down, is accepted.
		ConflictException c = assertThrows(ConflictException.class, () -> dsm().addFarmConfig(tomcat, false));
		assertEquals("Runtime " + rt + " already has a live farm member srv1.", c.getMessage());
		dsm().addFarmConfig(tomcat, true);
		// The DEAD status on srv2 is what makes getAliveAdminNodes-style queries skip it below,
		// while lookups by server id still return it.
		dsm().setNodeStatus(liberty, FarmNodeStatus.DEAD);
		dsm().heartBeat(rt, "srv1");
		assertThrows(NotFoundException.class, () -> dsm().heartBeat(rt, "srv3"));

		DataStoreManager fresh = dsm();
		assertEquals(Arrays.asList("srv1"), fresh.getAliveFarmConfigs().stream().filter(f -> rt.equals(f.getProjectName()))
				.map(FarmConfigEntity::getServerId).collect(Collectors.toList()));
		assertEquals(1, fresh.getFarmConfigsByServerId("srv2").stream().filter(f -> rt.equals(f.getProjectName())).count());
		FarmNode[] nodes = FarmConfigEntityHelper.convertFarmConfigEntities(fresh.getFarmConfigsByRuntime(rt));
		assertEquals(2, nodes.length);
		// The order of the converted nodes is not assumed, so srv1 is picked by id.
		FarmNode node = nodes[0].getServerID().equals("srv1") ? nodes[0] : nodes[1];
		assertEquals(SupportedRuntimes.TOMCAT, node.getServerType());
		assertEquals("9999", node.getJmxPortNumber());
		assertEquals("secret", node.getAdminPassword());
		assertEquals("8080", node.getTomcatPortNumber());

		// srv2 is DEAD at this point, so adding it again with false does not conflict and brings
		// it back as ALIVE.
		dsm().addFarmConfig(liberty, false);
		assertEquals(FarmNodeStatus.ALIVE, dsm().getFarmConfig(rt, "srv2", null).getStatus());
		dsm().deleteFarmConfig(rt, "srv2");
		assertEquals(1, dsm().getFarmConfigsByRuntime(rt).size());
	}

	@Test
	void adminNodes() throws Exception {
		String a = "node:a" + System.nanoTime();
		String b = "node:b" + System.nanoTime();
		dsm().addOrUpdateAdminNode(a);
		dsm().addOrUpdateAdminNode(b);
		assertTrue(dsm().updateAdminNodeHeartBeat(a));
		DataStoreManager dsm = dsm();
		inTransaction(dsm, () -> {
			// The timeout is multiplied by 1000, so it is in seconds. With a timeout of 30, b's
			// heartbeat is set 40 s in the past. The change is made on the entity fetched inside
			// the transaction, with no merge, and is expected to reach the store on commit.
			dsm.getAdminNode(b).setHeartbeatTime(new Date(System.currentTimeMillis() - 1000L * (FarmNodesFactory.getHeartBeatTimeout() + 10)));
			return null;
		});

		List<String> alive = dsm().getAliveAdminNodes().stream().map(AdminNodeEntity::getMbeanObjectName).collect(Collectors.toList());
		assertTrue(alive.contains(a));
		assertFalse(alive.contains(b));
		DataStoreManager fresh = dsm();
		// b is DEAD after the alive query, which the test expects to mark stale nodes, and a DEAD
		// node's heartbeat update returns false.
		assertEquals(FarmNodeStatus.DEAD, fresh.getAdminNode(b).getStatus());
		assertFalse(fresh.updateAdminNodeHeartBeat(b));
		fresh.removeAdminNode(a);
		assertNull(dsm().getAdminNode(a));
	}

	@Test
	void push() throws Exception {
		String rt1 = runtime();
		String rt2 = runtime();
		DataStoreManager dsm = dsm();
		ApplicationEntity app1 = dsm.addApplication(rt1, "push", "Push", "", null, "1.0");
		ApplicationEntity app2 = dsm.addApplication(rt2, "push", "Push", "", null, "1.0");
		// Each runtime's "push" application gets an environment of the same name but a different
		// platform, so the lookups below show which runtime they read.
		inTransaction(dsm, () -> dsm.createPushEnvironment("push-android", "GCM", app1));
		inTransaction(dsm, () -> dsm.createPushEnvironment("push-android", "APNS", app2));
		// A second push environment for app1, requested outside inTransaction, is rejected with
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> dsm.createPushEnvironment("other-android", "GCM", app1));
		inTransaction(dsm, () -> {
			PushTagEntity tag = new PushTagEntity();
			tag.setName("news");
			tag.setDescription("News");
			tag.setApplication(app1);
			app1.setPushTags(new ArrayList<PushTagEntity>(Arrays.asList(tag)));
			dsm.persist(tag);
			return dsm.merge(app1);
		});

		DataStoreManager fresh = dsm();
		assertEquals("GCM", fresh.getPushEnvironment(rt1, "push-android", null).getPlatform());
		assertEquals("APNS", fresh.getPushEnvironment(rt2, "push-android", null).getPlatform());
		assertEquals("APNS", fresh.getPushEnvironment(rt2, "push", "android", "1.0", null).getPlatform());
		assertNull(fresh.getPushEnvironment(rt1, "push", "iphone", "1.0", null));
		assertEquals("News", fresh.getPushTag(rt1, "push", "news", null).getDescription());
		assertEquals(1, fresh.getPushTags(rt1, "push").size());
		assertTrue(fresh.getPushTags(rt2, "push").isEmpty());
	}

	@Test
	void beacons() throws Exception {
		String rt = runtime();
		// Beacon lookups take no runtime, so the uuid itself must be unique per run.
		String uuid = "uuid" + System.nanoTime();
		DataStoreManager dsm = dsm();
		ApplicationEntity app = dsm.addApplication(rt, "beacons", "Beacons", "", null, "1.0");
		inTransaction(dsm, () -> {
			BeaconEntity b1 = beacon(dsm, uuid, 1, 1);
			BeaconEntity b2 = beacon(dsm, uuid, 1, 2);
			// Beacon (2,2) is persisted but gets no trigger association, so association lookups
			// for it return null.
			beacon(dsm, uuid, 2, 2);
			BeaconTriggerEntity enter = new BeaconTriggerEntity();
			enter.setTriggerName("enter");
			enter.setProject(dsm.getProject(rt));
			enter.setTriggerType(TriggerType.ENTER);
			enter.setProximityState(ProximityState.NEAR);
			dsm.persist(enter);
			for (BeaconEntity b : Arrays.asList(b1, b2)) {
				BeaconTriggerAssociationEntity assoc = new BeaconTriggerAssociationEntity();
				assoc.setApplication(app);
				assoc.setBeacon(b);
				assoc.setTrigger(enter);
				dsm.persist(assoc);
			}
			return null;
		});

		DataStoreManager fresh = dsm();
		assertEquals(2, fresh.getBeacon(uuid, 1, 2, null).getMinor());
		// -1 acts as a wildcard for major or minor: all three beacons; major 1 gives (1,1) and
		// (1,2); minor 2 gives (1,2) and (2,2).
		assertEquals(3, fresh.getBeacons(uuid, -1, -1).size());
		assertEquals(2, fresh.getBeacons(uuid, 1, -1).size());
		assertEquals(2, fresh.getBeacons(uuid, -1, 2).size());
		assertNull(fresh.getBeacon(uuid, 3, 3, null));
		assertEquals(TriggerType.ENTER, fresh.getBeaconTrigger(rt, "enter", null).getTriggerType());
		assertEquals(1, fresh.getBeaconTriggers(rt).size());
		DataStoreManager.PrimaryKey key = fresh.getPrimaryKey(fresh.getApplication(rt, "beacons", null));
		assertEquals(2, fresh.getBeaconTriggerAssociation(key, rt, "enter", uuid, 1, 2, null).getBeacon().getMinor());
		assertNull(fresh.getBeaconTriggerAssociation(key, rt, "enter", uuid, 2, 2, null));
		// Any major with minor 2 matches (1,2) and (2,2), but only (1,2) is associated with
		// "enter", so one model is returned.
		List<BeaconTriggerAssociationModel> models = fresh.getBeaconTriggerAssociationModels(key, rt, "enter", uuid, -1, 2);
		assertEquals(1, models.size());
		assertEquals(Arrays.asList("enter", uuid, 1, 2), Arrays.asList(models.get(0).getTriggerName(), models.get(0).getUuid(), models.get(0).getMajor(), models.get(0).getMinor()));
		// Null trigger and uuid with -1 for both numbers return every association of the
		// application: the two made above.
		assertEquals(2, fresh.getBeaconTriggerAssociationModels(key, rt, null, null, -1, -1).size());
	}

	/**
	 * Persists into whatever transaction the caller has begun; the caller links the returned
	 * entity to triggers.
	 */
	private static BeaconEntity beacon(DataStoreManager pDsm, String pUuid, int pMajor, int pMinor) {
		BeaconEntity b = new BeaconEntity();
		b.setUuid(pUuid);
		b.setMajor(pMajor);
		b.setMinor(pMinor);
		pDsm.persist(b);
		return b;
	}

	@Test
	void clientConfigProfiles() throws Exception {
		String rt = runtime();
		DataStoreManager dsm = dsm();
		// A runtime with no profiles starts at 0.
		assertEquals(0, dsm.getNextPriorityNumber(rt));
		ClientConfigProfileEntity first = dsm.createConfigProfile();
		first.setPriority(4);
		first.setDeviceOs("android");
		// The profile is given its id by this call; getConfigProfileById uses it below.
		dsm.addConfigProfile(rt, first);
		ClientConfigProfileEntity second = dsm.createConfigProfile();
		second.setPriority(2);
		dsm.addConfigProfile(rt, second);
		assertThrows(NotFoundException.class, () -> dsm().addConfigProfile("none" + rt, dsm().createConfigProfile()));

		DataStoreManager fresh = dsm();
		assertEquals(2, fresh.getAllConfigProfiles(rt).size());
		// The priorities are 4 and 2; the next number is the highest plus one, 4 + 1 = 5,
		// regardless of insertion order.
		assertEquals(5, fresh.getNextPriorityNumber(rt));
		assertEquals("android", fresh.getConfigProfileById(rt, first.getId(), null).getDeviceOs());
	}

	@Test
	void sortingAndPaging() throws Exception {
		String rt = runtime();
		DataStoreManager dsm = dsm();
		// Names are inserted out of order so that only the "name" sort can produce a to e.
		for (String name : Arrays.asList("e", "b", "d", "a", "c")) {
			dsm.addApplication(rt, name, name, "", null, "1.0");
		}
		DataStoreManager fresh = dsm();
		List<String> seen = new ArrayList<String>();
		// A null bookmark starts at the first page. The loop follows next bookmarks until one is
		// empty: pages [a,b], [c,d], then [e], which is page number 2 counting from 0.
		Page<ApplicationEntity> page = fresh.getApplications(rt, new SortAndPageInfo(2, null, true, "name", Locale.US));
		while (true) {
			page.getElements().forEach(a -> seen.add(a.getName()));
			if (page.getNextPageBookmark().isEmpty()) break;
			page = fresh.getApplications(rt, new SortAndPageInfo(2, page.getNextPageBookmark(), true, "name", Locale.US));
		}
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), seen);
		assertEquals(2, page.getPageNumber());
		// The previous bookmark of the last page leads back to [c,d].
		Page<ApplicationEntity> back = fresh.getApplications(rt, new SortAndPageInfo(2, page.getPrevPageBookmark(), true, "name", Locale.US));
		assertEquals(Arrays.asList("c", "d"), back.getElements().stream().map(ApplicationEntity::getName).collect(Collectors.toList()));

		// An unknown sort key is logged and leaves the rows unsorted, in the query and in memory.
		assertEquals(5, fresh.getApplications(rt, new SortAndPageInfo(-1, -1, true, "nosuchkey", Locale.US)).getElements().size());
		// Position 1 skips "z", so the position counts elements rather than pages. With no sort
		// applied, y and x keep their input order.
		Page<String> inMemory = DataUtil.applySortAndPage(Arrays.asList("z", "y", "x"), String.class, ApplicationEntity.SORTABLE_FIELDS,
				new SortAndPageInfo(2, 1, true, "nosuchkey", Locale.US));
		assertEquals(Arrays.asList("y", "x"), inMemory.getElements());
		assertEquals("", inMemory.getNextPageBookmark());
		// Nothing follows x, so the next bookmark is empty. The previous bookmark points back to
		// position 0, the start of the list.
		assertEquals(0, PageImpl.decodePosition(inMemory.getPrevPageBookmark()));

		// A page with bookmarks handed in: an empty one has no neighbours, so they are cleared.
		assertEquals("", new PageWithBookmark<String>(new ArrayList<String>(), 4, 9, 2, "prev", "next").getNextPageBookmark());
	}
}
