/*
 * Opens the admin datastore once for context /admin on embedded Derby and shares it through store
 * across tests; unique appends System.nanoTime to runtime names so they do not clash with rows
 * already in the database. Each test writes through one DataStoreManager and reads back through
 * new managers, and one test counts rows directly with a JPA EntityManager from
 * DataStoreUtil.getJPADataStore. Connection failures are provoked through URL and JNDI system
 * properties on new context paths, each cleared in a finally block.
 */
package com.ibm.ralsalor.admin.datastore;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.admin.entity.AdapterEntity;
import com.ibm.ralsalor.admin.entity.ApplicationEntity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin datastore on embedded Derby, opened from db.default.properties (test
 * resources) or system properties, used through DataStoreUtil and DataStoreManager.
 */
class AdminDatastoreTest {

	private static final String CTX = "/admin";
	private static DataStore store;

	@BeforeAll
	static void open() {
		// Set before the first open so Derby writes its log under target rather than the working
		// directory.
		System.setProperty("derby.stream.error.file", "target/derby.log");
		store = DataStoreUtil.getDataStore(CTX);
	}

	private static String unique(String pName) {
		return pName + System.nanoTime();
	}

	@Test
	void opensFromSettingsAndReportsWrongUrl() throws Exception {
		String rt = unique("rt");
		store.createDataStoreManager().addProject(rt);
		assertEquals(rt, store.createDataStoreManager().getProject(rt).getName());
		// A second call with the same context path returns the same store.
		assertSame(store, DataStoreUtil.getDataStore(CTX));

		String url = "ibm.ralsalor.admin.db.openjpa.ConnectionURL";
		// A new context path is needed for a store to be built with this URL; the preemptive
		// timeout fails the test if opening hangs past 60 seconds, and both the wrapper's and the
		// cause's messages are checked.
		System.setProperty(url, "jdbc:derby:target/derby/absent");
		try {
			RuntimeException e = assertTimeoutPreemptively(Duration.ofSeconds(60),
					() -> assertThrows(RuntimeException.class, () -> DataStoreUtil.getDataStore("/wrongurl")));
			assertEquals("Unable to open data base.", e.getMessage());
			assertEquals("The database cannot be reached or is not configured correctly.", e.getCause().getMessage());
		} finally {
			System.clearProperty(url);
		}

		String jndi = "ibm.ralsalor.admin.db.jndi.name";
		// An unknown JNDI data source name gives the message that names the context path.
		System.setProperty(jndi, "jdbc/none");
		try {
			RuntimeException e = assertTimeoutPreemptively(Duration.ofSeconds(30),
					() -> assertThrows(RuntimeException.class, () -> DataStoreUtil.getDataStore("/nojndi")));
			assertEquals("Unable to open data base. DataStoreFactory returned null for unknown reason. Context path is '/nojndi'.", e.getMessage());
		} finally {
			System.clearProperty(jndi);
		}
	}

	@Test
	void runtimes() throws Exception {
		DataStoreManager dsm = store.createDataStoreManager();
		String rt = unique("rt");
		dsm.addProject(rt);
		dsm.addApplication(rt, rt + "x", "App", "", null, "1.0");
		dsm.addAdapter(rt, rt + "x", new Date(), "1.0", "h", new byte[] { 1 });
		// Adding the same runtime again is a conflict.
		ConflictException c = assertThrows(ConflictException.class, () -> dsm.addProject(rt));
		assertEquals("Runtime " + rt + " already exists.", c.getMessage());
		assertFalse(dsm.isSynchronizing(rt));
		assertTrue(dsm.getAllProjects().stream().anyMatch(p -> rt.equals(p.getName())));

		DataStoreManager dsm2 = store.createDataStoreManager();
		// Deleting through a second manager; the JPQL counts then show that the application and
		// adapter named rt + "x" are gone, COUNT returning a Long.
		dsm2.deleteProject(rt);
		DataStoreManager fresh = store.createDataStoreManager();
		assertNull(fresh.getProject(rt));
		EntityManager em = DataStoreUtil.getJPADataStore(CTX).createEntityManager();
		for (String entity : Arrays.asList("ApplicationEntity", "AdapterEntity")) {
			assertEquals(0L, em.createQuery("SELECT COUNT(a) FROM " + entity + " a WHERE a.name = ?1").setParameter(1, rt + "x").getSingleResult());
		}
		em.close();
		// Once deleted, the runtime cannot take new applications.
		NotFoundException n = assertThrows(NotFoundException.class, () -> fresh.addApplication(rt, "app", "App", "", null, "1.0"));
		assertEquals("Runtime " + rt + " not found.", n.getMessage());
	}

	@Test
	void applications() throws Exception {
		DataStoreManager dsm = store.createDataStoreManager();
		String rt = unique("rt");
		dsm.addProject(rt);
		// Inserted out of order so sorting is observable; display names are the upper-case names.
		for (String name : Arrays.asList("bravo", "alpha", "delta", "charlie")) {
			dsm.addApplication(rt, name, name.toUpperCase(), "", null, "1.0");
		}
		assertThrows(ConflictException.class, () -> dsm.addApplication(rt, "alpha", "A", "", null, "1.0"));

		DataStoreManager fresh = store.createDataStoreManager();
		assertEquals("ALPHA", fresh.getApplication(rt, "alpha", Expectation.<ApplicationEntity>isNotNull()).getDisplayName());
		assertEquals(4, fresh.getNumberOfApplications(rt));
		// Descending by name gives delta, charlie, bravo, alpha; a page of 2 from start 1 skips
		// one element and yields charlie, bravo, so the start counts elements, not pages.
		Page<ApplicationEntity> page = fresh.getApplications(rt, new SortAndPageInfo(2, 1, false, "name", Locale.US));
		assertEquals(Arrays.asList("charlie", "bravo"), names(page.getElements()));
		assertEquals(4, page.getTotalCount());

		// Deleting the same application again fails with NotFoundException.
		fresh.deleteApplication(rt, "delta");
		assertThrows(NotFoundException.class, () -> fresh.deleteApplication(rt, "delta"));
		// -1 for size and start returns the whole list, here ascending after delta's removal.
		assertEquals(Arrays.asList("alpha", "bravo", "charlie"),
				names(store.createDataStoreManager().getApplications(rt, new SortAndPageInfo(-1, -1, true, "name", Locale.US)).getElements()));
	}

	@Test
	void adapters() throws Exception {
		DataStoreManager dsm = store.createDataStoreManager();
		String rt = unique("rt");
		dsm.addProject(rt);
		// Holds 0 and -1 so the stored bytes must round-trip exactly; the resource size read back
		// is the length, 4.
		byte[] bytes = { 7, 0, 42, -1 };
		dsm.addAdapter(rt, "ada1", new Date(), "1.0", "hash1", bytes);
		dsm.addAdapter(rt, "ada2", new Date(), "1.0", "hash2", new byte[] { 1 });
		assertThrows(ConflictException.class, () -> dsm.addAdapter(rt, "ada1", new Date(), "1.0", "h", new byte[0]));

		DataStoreManager fresh = store.createDataStoreManager();
		AdapterEntity a = fresh.getAdapter(rt, "ada1", Expectation.<AdapterEntity>isNotNull());
		assertArrayEquals(bytes, (byte[]) a.getResource());
		assertEquals(4, a.getResourceSize());
		assertEquals(2, fresh.getNumberOfAdapters(rt));
		// Descending by name puts ada2 before ada1.
		assertEquals(Arrays.asList("ada2", "ada1"), fresh.getAdapters(rt, new SortAndPageInfo(-1, -1, false, "name", Locale.US))
				.getElements().stream().map(AdapterEntity::getName).collect(Collectors.toList()));

		fresh.deleteAdapter(rt, "ada1");
		// The missing adapter is reported by its runtime and name.
		NotFoundException n = assertThrows(NotFoundException.class, () -> fresh.deleteAdapter(rt, "ada1"));
		assertEquals("Runtime " + rt + " has no adapter ada1.", n.getMessage());
		// Only ada2 remains.
		assertEquals(1, store.createDataStoreManager().getAdapters(rt).size());
	}

	private static List<String> names(List<ApplicationEntity> pApps) {
		return pApps.stream().map(ApplicationEntity::getName).collect(Collectors.toList());
	}
}
