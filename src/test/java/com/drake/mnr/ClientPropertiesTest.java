package com.drake.mnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: a client initialised from minerva_default.properties, overridden by minerva.properties. */
public class ClientPropertiesTest {

	@Test
	public void defaultsOverriddenKeyByKey() {
		MinervaClient.initialize("Visit4You", "key");
		MinervaClient client = MinervaClient.getIstance();
		assertEquals("http://127.0.0.1:9091", client.getProperty("minerva.server"));
		assertEquals("http://127.0.0.1:9090/MinervaWebServices/service/data/dataManagerService/getObjects",
				client.getProperty("minerva.services.getObjects"));
		assertTrue(client.getBooleanProperty("minerva.config.onlyRemoteDB"));
		assertNull(client.getProperty("minerva.unknown"));
		assertTrue(client.isInitialized());
	}
}
