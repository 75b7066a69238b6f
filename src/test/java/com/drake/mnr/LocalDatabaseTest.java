/*
 * Runs the client against a local H2 database alongside a DataServer, with one MinervaClient
 * shared by all the tests. start waits for the tables and for Quartz's first sync, then puts the
 * scheduler on standby, so only the tests' own Synchronizer.execute calls sync. The change log is
 * shared, so each test that checks it clears it first. The properties map given to initialize is
 * kept so that a test can point the client elsewhere by changing it.
 */
package com.drake.mnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drake.mnr.core.objectservice.RemoteObjectService;
import com.drake.mnr.model.callback.ServiceBeansCallback;
import com.drake.mnr.model.data.MinervaBean;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.system.ResultCode;
import com.drake.mnr.model.system.sync.Synchronizer;
import com.drake.mnr.system.localdb.dao.DBInfoDao;
import com.drake.mnr.system.localdb.dao.LocalObjectLogDao;
import com.drake.mnr.system.localdb.entity.DBInfo;
import com.drake.mnr.system.localdb.entity.LocalObject;
import com.drake.mnr.system.localdb.entity.LocalObjectLog;
import com.drake.stubs.DataServer;
import com.j256.ormlite.dao.DaoManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/** The local database: H2 through OrmLite, its objects and beans, its change log and its sync. */
public class LocalDatabaseTest {

	private static DataServer server;
	private static MinervaClient client;
	private static Map<String, String> properties;

	@BeforeClass
	public static void start() throws Exception {
		server = StandIn.start();
		// "/data/data/" + path on Android, the path itself elsewhere: a temporary folder either way
		String pathLocalDB = "../../../../../../../../../../.." + Files.createTempDirectory("minerva").toString();
		properties = StandIn.properties(server, pathLocalDB);
		MinervaClient.initialize("Visit4You", "key", properties);
		client = MinervaClient.getIstance();
		long deadline = System.currentTimeMillis() + 20000;
		// One 20-second deadline covers both waits. The tables appear while the test is already
		// running, so tablesReady is polled until DBInfo can be counted.
		while (System.currentTimeMillis() < deadline && !tablesReady()) {
			Thread.sleep(20);
		}
		// the first scheduled sync, one second after the start (it may run before the tables exist)
		while (System.currentTimeMillis() < deadline && Synchronizer.getIstance().getLastSync() == 0) {
			Thread.sleep(20);
		}
		// Standby stops further firings without removing the job, so scheduled syncs cannot
		// interleave with the tests' own.
		new StdSchedulerFactory().getScheduler().standby();
	}

	/**
	 * Any exception, such as a missing table, counts as not ready.
	 */
	private static boolean tablesReady() {
		try {
			DaoManager.createDao(client.getLocalConnectionDB(), DBInfo.class).countOf();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		new StdSchedulerFactory().getScheduler().shutdown();
		server.stop();
	}

	private static MinervaObject nota(String testo) {
		MinervaObject nota = new MinervaObject();
		nota.setClassId("Nota");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("testo", testo);
		// pagina is stored as an Integer, which the Long filter check depends on.
		data.put("pagina", 1);
		nota.setClassData(data);
		return nota;
	}

	private static MinervaQuery byId(String id) {
		MinervaQuery query = new MinervaQuery("Nota");
		// _id filters by the object's id.
		query.putFilter("_id", id);
		return query;
	}

	private static List<String> logTypes() throws Exception {
		List<String> types = new ArrayList<String>();
		for (LocalObjectLog log : new LocalObjectLogDao().getLocalObjectLogs()) {
			types.add(log.getTypeOperation());
		}
		return types;
	}

	private static void clearLog() throws Exception {
		for (LocalObjectLog log : new LocalObjectLogDao().getLocalObjectLogs()) {
			new LocalObjectLogDao().deleteLocalObjectLog(log);
		}
	}

	/**
	 * Reads from the server directly and skips the local database; the object is null when the
	 * server has none.
	 */
	private static MinervaObject remote(String id) {
		return new RemoteObjectService().getObject(byId(id)).getObject();
	}

	@Test
	public void objectsStoredReadFilteredSoftDeletedAndLogged() throws Exception {
		clearLog();
		MinervaObject saved = client.save(nota("locale")).getObject();
		assertEquals(24, saved.getId().length());
		MinervaObject again = client.getObject(byId(saved.getId())).getObject();
		again.getClassData().put("testo", "cambiato");
		// A save on an object that already has an id is logged as an update, as the log check
		// below expects.
		client.save(again);
		client.update(again);

		MinervaQuery query = new MinervaQuery("Nota");
		query.putFilter("testo", "cambiato");
		assertEquals(1, client.getObjects(query).getObjects().size());
		// the filter's type must match the stored value's: Long 1 is not Integer 1
		query.putFilter("pagina", 1L);
		assertTrue(client.getObjects(query).getObjects().isEmpty());
		// a null filter lists the whole class
		List<String> ids = new ArrayList<String>();
		for (MinervaObject nota : client.getObjects(new MinervaQuery("Nota")).getObjects()) {
			ids.add(nota.getId());
		}
		assertTrue(ids.contains(saved.getId()));

		client.deleteObjects(byId(saved.getId()));
		// A deleted object no longer reads back, and the lookup answers SQL_EXCEPTION, yet its row
		// stays with status 0.
		assertEquals(ResultCode.SQL_EXCEPTION.getCode(), client.getObject(byId(saved.getId())).getReturnCode());
		LocalObject row = DaoManager.<com.j256.ormlite.dao.Dao<LocalObject, String>, LocalObject>createDao(client.getLocalConnectionDB(), LocalObject.class)
				.queryForId(saved.getId());
		assertEquals(0, row.getStatus());
		assertEquals(List.of("save", "update", "update", "delete"), logTypes());
	}

	@Test
	public void syncSendsTheLogAndBringsDownServerChanges() throws Exception {
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		SimpleTrigger trigger = (SimpleTrigger) scheduler.getTrigger("SynchronizerTrigger", Scheduler.DEFAULT_GROUP);
		assertEquals(30000L, trigger.getRepeatInterval());
		// Quartz ran the job once (see start()); a sync brings down the server's objects
		Synchronizer.getIstance().execute();
		// Comes down from the server during this sync.
		assertEquals("EN;FR", client.getObjects(new MinervaQuery("UserSetting")).getObjects().get(0).get("lingueUtente"));

		clearLog();
		String kept = client.save(nota("uno")).getObject().getId();
		MinervaObject changed = client.getObject(byId(kept)).getObject();
		changed.getClassData().put("testo", "uno bis");
		client.update(changed);
		String gone = client.save(nota("due")).getObject().getId();
		client.deleteObjects(byId(gone));
		// Recorded before the upload so the test can see the sync advance it.
		long lastSync = new DBInfoDao().getLastSync();

		// Sends the logged save, update, save and delete. kept then holds its updated text on the
		// server, gone is absent there, and the emptied log shows that every entry went out.
		Synchronizer.getIstance().execute();
		assertEquals("uno bis", remote(kept).get("testo"));
		assertNull(remote(gone));
		assertTrue(logTypes().isEmpty());
		assertTrue(new DBInfoDao().getLastSync() > lastSync);

		// a change made on the server comes down
		MinervaObject fromServer = new RemoteObjectService().save(nota("dal server")).getObject();
		// Deleted on the server only, so the next sync must remove it locally.
		new RemoteObjectService().deleteObject("Nota", kept);
		Synchronizer.getIstance().execute();
		assertEquals("dal server", client.getObject(byId(fromServer.getId())).getObject().get("testo"));
		assertNull(client.getObject(byId(kept)).getObject());
		// Changes brought down are not logged again for upload.
		assertTrue(logTypes().isEmpty());
	}

	@Test
	public void beanLifecycleOnTheLocalDatabase() throws Exception {
		BeansTest.beanLifecycle();
	}

	@Test
	public void failedBeanQueryAnswersItsError() throws Exception {
		MinervaObject libro = new MinervaObject();
		libro.setClassId("Libro");
		libro.setClassData(new HashMap<String, Object>(Map.of("titolo", "Senza titolo?")));
		// Saved first so that the Libro class holds a row when the query runs.
		client.save(libro);
		// a null filter value makes the lookup fail
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("titolo", null);
		int code = Await.result(done -> client.query(filter, Libro.class, new ServiceBeansCallback() {
			public <T extends MinervaBean> void serviceBeansResult(int code, String message, List<T> beans) {
				done.complete(code);
			}
		}));
		// The failure reaches the callback as a code, not as an exception.
		assertEquals(ResultCode.SQL_EXCEPTION.getCode(), code);
	}

	@Test
	public void failedUploadKeepsTheLogAndTheLastSync() throws Exception {
		clearLog();
		client.save(nota("senza server"));
		long lastSync = new DBInfoDao().getLastSync();
		// Started and stopped at once to get an address where nothing listens.
		DataServer gone = StandIn.start();
		gone.stop();
		// the client reads its addresses from the map it was given
		Map<String, String> live = new HashMap<String, String>(properties);
		// Takes the stopped server's addresses, then sets onlyRemoteDB to false and restores the
		// live database path so the sync still works on the local database.
		properties.putAll(StandIn.properties(gone, null));
		properties.putAll(Map.of("minerva.config.onlyRemoteDB", "false", "minerva.config.pathLocalDB", live.get("minerva.config.pathLocalDB")));
		try {
			Synchronizer.getIstance().execute();
			// The failed upload leaves its log entry and lastSync as they were.
			assertEquals(List.of("save"), logTypes());
			assertEquals(lastSync, new DBInfoDao().getLastSync());
		} finally {
			// Puts back every key that the live map held, so later tests reach the running server
			// again.
			properties.putAll(live);
		}
	}
}
