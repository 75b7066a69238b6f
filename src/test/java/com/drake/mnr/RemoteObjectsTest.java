/*
 * Runs JUnit tests of MinervaClient against the DataServer that RemoteTestSupport starts for this
 * class, with the client in remote-only mode. Each test builds MinervaQuery filters or
 * MinervaObject values, calls the client's blocking methods and checks the ResultCode and the
 * objects returned. One test also uses the callback query form, waiting on a CompletableFuture.
 * Tests that re-initialise the client for another server or another property restore it to this
 * class's server in a finally block and refresh the static client, because later tests use that
 * field.
 */
package com.drake.mnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.data.ServiceObjectsResult;
import com.drake.mnr.model.system.ResultCode;
import com.drake.stubs.DataServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Remote objects through a client initialised with a property map. */
public class RemoteObjectsTest extends RemoteTestSupport {

	/**
	 * Taken once per class and taken again after each re-initialisation below, so the tests keep
	 * using the client bound to this class's server.
	 */
	private static MinervaClient client;

	@BeforeClass
	public static void start() {
		client = MinervaClient.getIstance();
	}

	/**
	 * Matches the single Nota object whose _id equals the given id; the same query serves for
	 * reading, for checking updates and for deleting.
	 */
	private static MinervaQuery byId(String id) {
		MinervaQuery query = new MinervaQuery("Nota");
		query.putFilter("_id", id);
		return query;
	}

	@Test
	public void saveGetQueryUpdateDelete() throws Exception {
		// The applicationId set here is not kept: the object read back carries the application id
		// the client was initialised with.
		MinervaObject nota = new MinervaObject();
		nota.setClassId("Nota");
		nota.setApplicationId("other");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("testo", "uno");
		data.put("tags", new ArrayList<String>(Arrays.asList("a", "b")));
		nota.setClassData(data);

		ServiceObjectResult saved = client.save(nota);
		assertEquals(ResultCode.SUCCESS.getCode(), saved.getReturnCode());
		String id = saved.getObject().getId();
		// The object is saved without an id, and the server answers with a 24-character one.
		assertEquals(24, id.length());

		MinervaObject read = client.getObject(byId(id)).getObject();
		assertEquals("uno", read.get("testo"));
		// a value that is not a primitive travels as a MinervaObjectField and comes back as itself
		assertEquals(Arrays.asList("a", "b"), read.get("tags"));
		// Visit4You comes from MinervaClient.initialize in RemoteTestSupport and replaces the
		// value other that was set before saving.
		assertEquals("Visit4You", read.getApplicationId());

		MinervaQuery query = new MinervaQuery("Nota");
		query.putFilter("testo", "uno");
		assertEquals(1, client.getObjects(query).getObjects().size());

		// Editing the class data of the object read back and sending it through update changes the
		// stored text. The review counter must grow, and the filter on the old text must then
		// match nothing.
		read.getClassData().put("testo", "due");
		assertEquals(ResultCode.SUCCESS.getCode(), client.update(read).getReturnCode());
		MinervaObject updated = client.getObject(byId(id)).getObject();
		assertEquals("due", updated.get("testo"));
		assertTrue(updated.getReview() > read.getReview());
		assertEquals(0, client.getObjects(query).getObjects().size());

		// the callback form, as the bridge's callers use it
		CompletableFuture<List<MinervaObject>> found = new CompletableFuture<List<MinervaObject>>();
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("testo", "due");
		// The lambda runs when the answer arrives, possibly on another thread, so the test blocks
		// on the future for at most 10 seconds instead of reading a plain variable.
		client.query("Nota", filter, (code, message, objects) -> found.complete(objects));
		assertEquals(id, found.get(10, TimeUnit.SECONDS).get(0).getId());

		// After deletion, a lookup by id answers HTTP_REQUEST_ERROR and getObject gives null, not
		// an empty object.
		assertEquals(ResultCode.SUCCESS.getCode(), client.deleteObjects(byId(id)).getReturnCode());
		assertEquals(ResultCode.HTTP_REQUEST_ERROR.getCode(), client.getObject(byId(id)).getReturnCode());
		assertNull(client.getObject(byId(id)).getObject());
	}

	@Test
	public void filterNeedsEveryEntryAndTheClass() {
		// Relies on the sample data: two Scheda objects of user 15 have an empty idGruppo, and of
		// these only SCHEDA_1 has indice 2. Every filter entry must match, so each putFilter
		// narrows the result. Switching the class to Gruppo while keeping the same filters finds
		// nothing.
		MinervaQuery query = new MinervaQuery("Scheda");
		query.putFilter("idUser", "15");
		query.putFilter("idGruppo", "");
		assertEquals(2, client.getObjects(query).getObjects().size());
		query.putFilter("indice", 2);
		assertEquals("SCHEDA_1", client.getObjects(query).getObjects().get(0).get("idScheda"));
		query.setClassId("Gruppo");
		assertTrue(client.getObjects(query).getObjects().isEmpty());
	}

	@Test
	public void unreachableServerGivesConnectionErrorAndNoObjects() throws Exception {
		// Starting and then stopping a server gives an address where nothing answers, so every
		// call fails to connect instead of getting an HTTP error.
		DataServer gone = StandIn.start();
		gone.stop();
		MinervaClient.initialize("Visit4You", "key", StandIn.properties(gone, null));
		MinervaObject nota = new MinervaObject();
		nota.setClassId("Nota");
		// The id and status are set in advance, so the same object can be saved after the failed
		// calls and then read back by that id.
		nota.setId("NOTA_RITENTATA");
		nota.setStatus(1);
		nota.setClassData(new HashMap<String, Object>(Map.of("tags", new ArrayList<String>(Arrays.asList("a", "b")))));
		try {
			assertEquals(ResultCode.CONNECTION_ERROR.getCode(), MinervaClient.getIstance().getObject(byId("x")).getReturnCode());
			// a failed query answers its error, with no objects
			ServiceObjectsResult found = MinervaClient.getIstance().getObjects(new MinervaQuery("Scheda"));
			assertEquals(ResultCode.CONNECTION_ERROR.getCode(), found.getReturnCode());
			assertTrue(found.getObjects().isEmpty());
			assertEquals(ResultCode.CONNECTION_ERROR.getCode(), MinervaClient.getIstance().save(nota).getReturnCode());
			assertEquals(ResultCode.CONNECTION_ERROR.getCode(), MinervaClient.getIstance().update(nota).getReturnCode());
		} finally {
			// Restored in finally so that a failed assertion does not leave the shared client
			// pointed at the dead server for later tests.
			MinervaClient.initialize("Visit4You", "key", StandIn.properties(server, null));
			client = MinervaClient.getIstance();
		}
		// the failed calls left the object as it was, so both are tried again with it
		assertEquals(ResultCode.SUCCESS.getCode(), client.save(nota).getReturnCode());
		assertEquals(ResultCode.SUCCESS.getCode(), client.update(nota).getReturnCode());
		// The tags list survives the round trip as a list with the same elements, as it does in
		// the first test.
		assertEquals(Arrays.asList("a", "b"), client.getObject(byId("NOTA_RITENTATA")).getObject().get("tags"));
	}

	@Test
	public void onlyTheTextTrueSelectsRemoteMode() {
		// Only the exact text true turns remote mode on: TRUE reads as false through
		// getBooleanProperty, and an absent key gives null from getProperty.
		Map<String, String> prop = StandIn.properties(server, null);
		prop.put("minerva.config.onlyRemoteDB", "TRUE");
		MinervaClient.initialize("Visit4You", "key", prop);
		try {
			assertEquals(false, MinervaClient.getIstance().getBooleanProperty("minerva.config.onlyRemoteDB"));
			assertNull(MinervaClient.getIstance().getProperty("missing"));
		} finally {
			MinervaClient.initialize("Visit4You", "key", StandIn.properties(server, null));
			client = MinervaClient.getIstance();
		}
	}
}
