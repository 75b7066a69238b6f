/*
 * Base of the client: it holds the application id, client key, local H2 connection and online-sync
 * flag. Its data operations each create a fresh ObjectService and delegate to it. Subclasses
 * supply property lookup and job scheduling and must call initClient from their constructor.
 * initClient starts local database setup on a background thread, enables online sync, asks the
 * subclass to start the synchronizer and then marks the client initialized. The static istance
 * field is the shared handle HttpRequestManager reads to get the client key.
 */
package com.drake.mnr;

import com.drake.mnr.core.ObjectService;
import com.drake.mnr.core.RequestService;
import com.drake.mnr.core.utils.Utils;
import com.drake.mnr.model.callback.LoginCallback;
import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceBeansCallback;
import com.drake.mnr.model.callback.ServiceCallback;
import com.drake.mnr.model.callback.ServiceObjectsCallback;
import com.drake.mnr.model.data.GenericResponse;
import com.drake.mnr.model.data.MinervaBean;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.MinervaUser;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.data.ServiceObjectsResult;
import com.drake.mnr.model.data.ServiceResult;
import com.drake.mnr.system.localdb.entity.DBInfo;
import com.drake.mnr.system.localdb.entity.LocalObject;
import com.drake.mnr.system.localdb.entity.LocalObjectLog;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class  MinervaClientAbstract {
	
	private static final Logger log = LoggerFactory.getLogger(MinervaClientAbstract.class);

	/******************************************************/
	//internal attributes
	/******************************************************/
	protected static MinervaClientAbstract istance;
	

	/******************************************************/
	//instance attributes
	/******************************************************/
	private boolean initialized;
	private String applicationId;
	private String clientKey;
	/**
	 * Assigned by the background thread in configLocalDB, so it stays null when the path is blank,
	 * when onlyRemoteDB is true, or until that thread gets this far.
	 */
	private ConnectionSource connection;
	private ClientConfiguration clientConfiguration;
	/**
	 * Set true by initClient; afterwards only the setter changes it.
	 */
	private boolean enableToOnlineSync;
	
	
	protected MinervaClientAbstract(String applicationId, String clientKey){
		this.applicationId = applicationId;
		this.clientKey = clientKey;
	}
	
	/**
	 * The local database setup is started before the synchronizer, and initialized becomes true
	 * once both calls return, though table creation may still be running on its own thread.
	 */
	protected void initClient() {		
		
		configLocalDB();
		enableToOnlineSync = true;
		runSyncronizer();
		
		initialized = true;
	}
	
	private void configLocalDB() {
		if (getBooleanProperty("minerva.config.onlyRemoteDB")) {
			return;
		}
		
		// Opening the H2 file and creating tables run off the caller's thread so construction is
		// not blocked; failures there are only logged.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String pathLocalDB = getProperty("minerva.config.pathLocalDB");
				// An absent or blank path means no local database, and the connection stays null.
				if (pathLocalDB == null || ("".equals(pathLocalDB.trim()))) {
					return;
				}
				
				try {
					if (connection == null) {
						connection = getConnection();
					}
					// Each table is created only when absent, so restarting the client keeps the
					// rows already stored.
					TableUtils.createTableIfNotExists(connection, LocalObject.class);
					TableUtils.createTableIfNotExists(connection, LocalObjectLog.class);
					TableUtils.createTableIfNotExists(connection, DBInfo.class);
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
		}).start();
		
	}
	
	/**
	 * start the synchronizer job
	 */
	private void runSyncronizer() {
		runJavaJob();
	}
	
	/**
	 * Builds an H2 URL in MySQL mode from the configured path: on Android the path "app" gives
	 * "jdbc:h2:/data/data/app/databases/minervaClient;MODE=MySQL", elsewhere "/tmp/db" gives
	 * "jdbc:h2:/tmp/db/minervaClient;MODE=MySQL".
	 */
	private ConnectionSource getConnection() throws Exception {
		
		final JdbcConnectionSource connectionSourceLocal;
		String pathLocalDB = getProperty("minerva.config.pathLocalDB");
		String strURL = "";
		
		boolean android = Utils.isAndroidSystem();
		
		if (android) {
			strURL = "jdbc:h2:/data/data/" + pathLocalDB + "/databases/" + "minervaClient" + ";MODE=MySQL";
		}else {
			strURL = "jdbc:h2:" + pathLocalDB + "/" + "minervaClient" + ";MODE=MySQL";
		}
		connectionSourceLocal = new JdbcConnectionSource(strURL);
		
		return connectionSourceLocal;
	}

	
	/**
	 * 
	 * @return RequestService
	 */
	public synchronized RequestService<? extends GenericResponse> getRequestService() {
		// A new RequestService is returned on every call; nothing is cached.
		return new RequestService<GenericResponse>();
	}
	
	
	/**
	 * 
	 * @return ConnectionSource, if local DB not configured return null
	 */
	public ConnectionSource getLocalConnectionDB() {
		// May return null until the background setup thread has assigned the connection.
		return connection;
	}
	

	public static MinervaClientAbstract getAbstractIstance() {
		return istance;
	}
	
	public abstract String getProperty(String key);
	
	public abstract boolean getBooleanProperty(String key);
	
	/**
	 * start the synchronizer job for the running system
	 */
	protected abstract void runJavaJob();
	
	
	
	/*********************************************************************/
	//Add query, one for Java object and one for Map with table and filter 
	/*********************************************************************/
	
	
	/**
	 * query objects by object name and filter map
	 * @param objectName
	 * @param filter
	 * @param callback
	 */
	public synchronized void query(String objectName, Map<String, Object> filter, ServiceObjectsCallback callback) {
		// A new ObjectService is created per call, so no service state is shared between
		// operations; the synchronized callback methods serialize their delegate calls on this
		// client.
		ObjectService dm = new ObjectService();
		dm.getObjects(objectName, filter, callback);
	}
	
	/**
	 * object query
	 * @param filter the filter map
	 * @param objectClass the Minerva object class
	 * @param callback return a list of objects of type objectClass
	 */
	public synchronized <T extends MinervaBean> void query(Map<String, Object> filter, Class<T> objectClass, ServiceBeansCallback callback) {
		ObjectService dm = new ObjectService();
		dm.getObjects(filter, objectClass, callback);
	}

	public synchronized <T extends MinervaBean> void getObject(String objectId, Class<T> objectClass, ServiceBeanCallback callback) {
		ObjectService dm = new ObjectService();
		dm.getObject(objectId, objectClass, callback);
	}
	
	public synchronized <T extends MinervaBean> void getObject(Map<String, Object> filter, Class<T> objectClass, ServiceBeanCallback callback) {
		ObjectService dm = new ObjectService();
		dm.getObject(filter, objectClass, callback);
	}
	
	public synchronized void deleteObjects(MinervaQuery minervaQuery, ServiceCallback callback) {
		ObjectService dm = new ObjectService();
		dm.deleteObjects(minervaQuery, callback);
	}
	
	public synchronized <T extends MinervaBean> void deleteObjects(Map<String, Object> filterMap, Class<T> objectClass, ServiceCallback callback) {
		ObjectService dm = new ObjectService();
		dm.deleteObjects(filterMap, objectClass, callback);
	}
	
	public synchronized <T extends MinervaBean> void deleteObject(String idObject, Class<T> objectClass, ServiceCallback callback) {
		ObjectService dm = new ObjectService();
		dm.deleteObject(idObject, objectClass, callback);
	}
	
	public synchronized <T extends MinervaUser> void login(String username, String password, Class<T> userClass, LoginCallback callback) {
		ObjectService dm = new ObjectService();
		dm.login(username, password, userClass, callback);
	}
	
	/**
	 * Unlike the callback methods, this method and the result-returning methods below are not
	 * synchronized.
	 */
	public ServiceResult resetPassword(String mail) {
		ObjectService dm = new ObjectService();
		return dm.resetPassword(mail);
	}
	
	public void resetPassword(String mail, ServiceCallback callback) {
		ObjectService dm = new ObjectService();
		dm.resetPassword(mail, callback);
	}
	
	public ServiceObjectResult save(MinervaObject object) {
		// The caller's object is changed in place: any application id it already had is
		// overwritten with this client's.
		object.setApplicationId(applicationId);
		
		ObjectService dm = new ObjectService();
		return dm.save(object);
	}
	
	public ServiceObjectResult update(MinervaObject object) {
		object.setApplicationId(applicationId);
		
		ObjectService dm = new ObjectService();
		return dm.update(object);
	}
	
	
	public ServiceObjectsResult getObjects(MinervaQuery query) {
		// The query argument is stamped with this client's application id before it is sent,
		// replacing any value set by the caller.
		query.setApplicationId(applicationId);
		ObjectService dm = new ObjectService();
		return dm.getObjects(query);
	}
	
	public ServiceObjectResult getObject(MinervaQuery query) {
		query.setApplicationId(applicationId);
		ObjectService dm = new ObjectService();
		return dm.getObject(query);
	}
	
	
	public ServiceResult deleteObjects(MinervaQuery query) {
		query.setApplicationId(applicationId);
		ObjectService dm = new ObjectService();
		return dm.deleteObjects(query);
	}
	
	/*********************************************************************/
	//getter and setter
	/*********************************************************************/
	public String getApplicationId() {
		return applicationId;
	}


	public String getClientKey() {
		return clientKey;
	}


	/**
	 * True once initClient has returned; the local database thread may still be running.
	 */
	public boolean isInitialized() {
		return initialized;
	}


	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}
	/**
	 * The client never reads this value itself; it is only stored for callers.
	 */
	public void setClientConfiguration(ClientConfiguration clientConfiguration) {
		this.clientConfiguration = clientConfiguration;
	}
	
	public boolean isEnableToOnlineSync() {
		return enableToOnlineSync;
	}

	public void setEnableToOnlineSync(boolean enableToOnlineSync) {
		this.enableToOnlineSync = enableToOnlineSync;
	}
}
