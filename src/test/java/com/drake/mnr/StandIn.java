/*
 * Builds a DataServer loaded with DataServer.sampleData, together with the property map that
 * MinervaClient.initialize takes for it. Each service URL is the server address, then
 * DataServer.DATA_PATH, then the service name, so every endpoint the client calls lives on this
 * one server.
 */
package com.drake.mnr;

import com.drake.stubs.DataServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the data server's stand-in with its sample data and gives the client's properties for it,
 * named as the app's Application names them.
 */
public final class StandIn {

	private StandIn() {
	}

	public static DataServer start() throws Exception {
		DataServer server = new DataServer(0, DataServer.sampleData());
		server.start();
		return server;
	}

	public static Map<String, String> properties(DataServer server, String pathLocalDB) {
		String data = server.getAddress() + DataServer.DATA_PATH;
		Map<String, String> prop = new HashMap<String, String>();
		prop.put("minerva.server", server.getAddress());
		// For example, the key minerva.services.getObject gets the address, DATA_PATH and
		// getObject joined together.
		for (String service : new String[] { "saveObject", "updateObject", "getObject", "getObjects", "deleteObjects", "getObjectsToSync" }) {
			prop.put("minerva.services." + service, data + service);
		}
		// The key keeps the spelling saveoUserObject while its path is saveUserObject; the
		// password reset key maps to the passwordRecovery path.
		prop.put("minerva.services.saveoUserObject", data + "saveUserObject");
		prop.put("minerva.services.resetPassword", data + "passwordRecovery");
		prop.put("minerva.barcodeaddress", server.getAddress() + DataServer.BARCODE_PATH);
		// A null path selects remote-only mode with the text true, and any path gives false. The
		// path itself is stored even when it is null, which HashMap accepts.
		prop.put("minerva.config.onlyRemoteDB", pathLocalDB == null ? "true" : "false");
		prop.put("minerva.config.pathLocalDB", pathLocalDB);
		return prop;
	}
}
