/*
 * Sets up the app process: MultiDex is installed first, then onCreate builds a map of settings for
 * MinervaClient on a background thread and passes it to MinervaClient.initialize. Every endpoint
 * URL is made from one base server address. The main thread does not wait for that thread and
 * starts BlueService right away, so the service may run before the client is initialized.
 */
package com.drake.visit4you.context;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.drake.mnr.MinervaClient;

import java.util.HashMap;
import java.util.Map;

public class Application extends android.app.Application {
	
	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    // Runs in attachBaseContext so that classes from secondary dex files can be loaded before
	    // onCreate or any other app code runs.
	    MultiDex.install(this);
	}

	public void onCreate() {
		super.onCreate();
		
		// Nothing joins this thread, so code that runs right after onCreate cannot assume
		// MinervaClient is ready.
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				Map<String, String> prop = new HashMap<String, String>();
				
				// The data server's address is a setting, the system property minerva.server.
				String server = System.getProperty("minerva.server", "http://203.0.113.10:9090");
				prop.put("minerva.server", server);
				
				// Each endpoint is the base server plus a fixed path, so changing minerva.server
				// moves every URL in the map together.
				prop.put("minerva.services.saveObject", server + "/MinervaWebServices/service/data/dataManagerService/saveObject");
				prop.put("minerva.services.saveoUserObject", server + "/MinervaWebServices/service/data/dataManagerService/saveUserObject");
				prop.put("minerva.services.updateObject", server + "/MinervaWebServices/service/data/dataManagerService/updateObject"); 
				prop.put("minerva.services.getObject", server + "/MinervaWebServices/service/data/dataManagerService/getObject"); 
				prop.put("minerva.services.getObjects", server + "/MinervaWebServices/service/data/dataManagerService/getObjects"); 
				prop.put("minerva.services.deleteObjects", server + "/MinervaWebServices/service/data/dataManagerService/deleteObjects"); 
				prop.put("minerva.services.getObjectsToSync", server + "/MinervaWebServices/service/data/dataManagerService/getObjectsToSync");
				prop.put("minerva.services.resetPassword", server + "/MinervaWebServices/service/data/dataManagerService/passwordRecovery"); 
				
				prop.put("minerva.barcodeaddress", server + "/MinervaWebServices/service/codec/barcodeService/generateBarcode");
				prop.put("minerva.spechrequestaddress", server + "/MinervaWebServices/service/language/speechService/speech");
				prop.put("minerva.translatoraddress", server + "/MinervaWebServices/service/language/translatorService/translate");
				
				prop.put("minerva.config.onlyRemoteDB", "true");
				
				prop.put("minerva.config.pathLocalDB", "/tmp");
				
				MinervaClient.initialize("Visit4You", "Visit4You", prop);
			}
		});
		thread.start();
		
		// Starts without waiting on the thread above; both run independently.
		getApplicationContext().startService(new Intent(this, BlueService.class));
	}

}
