/*
 * Concrete singleton client: each static initialize call builds a new instance and stores it in
 * the shared istance field, and getIstance reads that field back with a cast. Each constructor
 * passes the ids to the base class and then calls initClient. initClient calls runJavaJob here,
 * which schedules a Quartz job every 30 seconds unless the onlyRemoteDB flag is set. Properties
 * come from the supplied map when one was given, otherwise from Configuration.
 */
package com.drake.mnr;

import com.drake.mnr.model.system.sync.SynchronizerJob;
import com.drake.mnr.system.Configuration;

import java.util.Date;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinervaClient extends MinervaClientAbstract{ 

	private static final Logger log = LoggerFactory.getLogger(MinervaClient.class);
	
	/**
	 * When non-null this map is the only property source: a key missing from it yields null and
	 * does not fall back to Configuration.
	 */
	private Map<String, String> properties;

	/******************************************************/
	//constructors
	/******************************************************/
	
	protected MinervaClient(String applicationId, String clientKey){
		super(applicationId, clientKey);
		initClient();
	}
	
	protected MinervaClient(String applicationId, String clientKey, Map<String, String> properties) {
		super(applicationId, clientKey);
		// Must be assigned before initClient, because initClient reads properties through
		// getBooleanProperty and getProperty.
		this.properties = properties;
		initClient();
	}
	/******************************************************/
	
	public static void initialize(String applicationId, String clientKey, Map<String, String> properties) {
		// Each call replaces the shared instance, and the constructor, including initClient,
		// finishes before the field is assigned.
		istance = new MinervaClient(applicationId, clientKey, properties);
	}
	
	public static void initialize(String applicationId, String clientKey) {
		istance = new MinervaClient(applicationId, clientKey);
	}
	
	@Override
	protected void runJavaJob() {
		// With only the remote database in use there is nothing to synchronize, so no scheduler is
		// started.
		if (getBooleanProperty("minerva.config.onlyRemoteDB")) {
			return;
		}
		try {
		JobDetail job = new JobDetail();
        job.setName("SynchronizerJob");
        job.setJobClass(SynchronizerJob.class);
 
        SimpleTrigger trigger = new SimpleTrigger();
        trigger.setName("SynchronizerTrigger");       

        // The first run is one second from now, then it repeats every 30 * 1000 = 30000 ms with no
        // end.
        trigger.setStartTime(new Date(System.currentTimeMillis() + 1000L));
        trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
        trigger.setRepeatInterval(30 * 1000L);
 
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        scheduler.start();
        scheduler.scheduleJob(job, trigger);
		}catch(Exception ex) {
			// A scheduling failure is only logged; the client still completes initialization.
			log.error("Error during runJavaJob",ex);
		}
	}
	
	/**
	 *  get unique instance of MinervaClient
	 * @return MinervaClient
	 */
	public static MinervaClient getIstance() {
		return (MinervaClient) getAbstractIstance();
	}
	
	@Override
	public String getProperty(String key) {
		if (properties != null) {
			return properties.get(key);
		}
		
		return Configuration.getInstance().getProperty(key);
	}
	
	@Override
	public boolean getBooleanProperty(String key) {
		if (properties != null) {
			// Only the exact lowercase string "true" counts; "TRUE", null or a missing key all
			// give false.
			return "true".equals(properties.get(key));
		}
		
		return "true".equals(Configuration.getInstance().getProperty(key));
	}
}
