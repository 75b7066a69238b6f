/*
 * Sends create, read, update and delete operations on stored objects and beans to one handler
 * picked at construction. That handler is a remote one when the "minerva.config.onlyRemoteDB"
 * property is true and a local one otherwise. Each operation has a blocking form that returns a
 * result and a callback form, and each passes its arguments unchanged to that handler. User
 * operations are different: saveUser and resetPassword always build a new remote handler,
 * userExists checks a local handler and then a remote one, and login does a remote lookup on a
 * background thread, saves the user again and reports through the callback.
 */
package com.drake.mnr.core;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.core.objectservice.LocalObjectService;
import com.drake.mnr.core.objectservice.ObjectServiceHandler;
import com.drake.mnr.core.objectservice.RemoteObjectService;
import com.drake.mnr.core.utils.Converter;
import com.drake.mnr.model.callback.LoginCallback;
import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceBeansCallback;
import com.drake.mnr.model.callback.ServiceCallback;
import com.drake.mnr.model.callback.ServiceObjectCallback;
import com.drake.mnr.model.callback.ServiceObjectsCallback;
import com.drake.mnr.model.data.MinervaBean;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.MinervaUser;
import com.drake.mnr.model.data.QueryRequest;
import com.drake.mnr.model.data.ServiceBeanResult;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.data.ServiceObjectsResult;
import com.drake.mnr.model.data.ServiceResult;
import com.drake.mnr.model.system.ResultCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ObjectService {
    private static final Logger log = LoggerFactory.getLogger(ObjectService.class);
	
	/**
	 * Set once in the constructor and never reassigned, so every forwarding method on one instance
	 * uses the same local or remote store.
	 */
	private ObjectServiceHandler objectServiceHandler;
	
	public ObjectService(){
		// The property is read only here, so changing it later does not switch the store of an
		// instance that already exists.
		if(MinervaClientAbstract.getAbstractIstance().getBooleanProperty("minerva.config.onlyRemoteDB")){
	    	log.info("ObjectServiceHandler initialized with remote service");
	        objectServiceHandler = new RemoteObjectService();
	    }else{
	    	log.info("ObjectServiceHandler initialized with local service");

	        objectServiceHandler = new LocalObjectService();
	    }
	}
	
	/**
	 * Save
	 * @param minervaObject
	 * @return
	 */
	public ServiceObjectResult save(MinervaObject minervaObject){
		return objectServiceHandler.save(minervaObject);
	}
	
	/**
	 * Save con callback
	 * @param minervaObject
	 * @param callback
	 */
	public void save(MinervaObject minervaObject, ServiceObjectCallback callback){
		objectServiceHandler.save(minervaObject, callback);
	}
	
	/**
	 * The userObject flag goes to the handler as is; this class does nothing with it.
	 */
	public void save(MinervaObject minervaObject, ServiceObjectCallback callback, boolean userObject){
		objectServiceHandler.save(minervaObject, callback, userObject);
	}
	
	/**
	 * Save Bean
	 * @param objectBean
	 * @return
	 */
	public <T extends MinervaBean> ServiceBeanResult<T> save(T objectBean){
		return objectServiceHandler.save(objectBean);
	}
	
	/**
	 * Save Bean con callback
	 * @param objectBean
	 * @param callback
	 */
	public <T extends MinervaBean> void save(T objectBean, ServiceBeanCallback callback){
		objectServiceHandler.save(objectBean, callback);
	}
	
	public <T extends MinervaBean> void save(T objectBean, ServiceBeanCallback callback, boolean userObject){
		objectServiceHandler.save(objectBean, callback, userObject);
	}
	
	/**
	 * Save User
	 * @param objectBean
	 * @param callback
	 */
	public <T extends MinervaBean> void saveUser(T objectBean, ServiceBeanCallback callback, boolean userObject){
		// Builds a new remote handler and skips objectServiceHandler, so this save goes remote
		// even when the configured store is local.
		RemoteObjectService ros = new RemoteObjectService();
		ros.save(objectBean, callback, userObject);
	}
	
	/**
	 * Update
	 * @param minervaObject
	 * @return
	 */
	public ServiceObjectResult update(MinervaObject minervaObject){
		return objectServiceHandler.update(minervaObject);
	}
	
	/**
	 * Update con callback
	 * @param minervaObject
	 * @param callback
	 */
	public void update(MinervaObject minervaObject, ServiceObjectCallback callback){
		objectServiceHandler.update(minervaObject, callback);
	}
	
	
	/**
	 * Update Bean
	 * @param objectBean
	 * @return
	 */
	public <T extends MinervaBean> ServiceBeanResult<T> update(T objectBean){
		return objectServiceHandler.update(objectBean);
	}
	
	/**
	 * Update Bean con callback
	 * @param objectBean
	 * @param callback
	 */
	public <T extends MinervaBean>  void update(T objectBean, ServiceBeanCallback callback){
		objectServiceHandler.update(objectBean, callback);
	}
	
	/**
	 * Get di un object
	 * @param minervaQuery
	 * @return
	 */
	public ServiceObjectResult getObject(MinervaQuery minervaQuery){
		return objectServiceHandler.getObject(minervaQuery);
	}
	
	/**
	 * getObject con callback
	 * @param minervaQuery
	 * @param callback
	 */
	public void getObject(MinervaQuery minervaQuery, ServiceObjectCallback callback){
		objectServiceHandler.getObject(minervaQuery, callback);
	}
	
	/**
	 * getObject con callback
	 * @param objectClass
	 * @param idObject
	 * @param callback
	 */	
	public void getObject(String objectClass, String idObject, ServiceObjectCallback callback){
		objectServiceHandler.getObject(objectClass, idObject, callback);
	}
	
	/**
	 * getObject return Bean
	 * @param minervaQuery
	 * @param classObj
	 */
	public <T extends MinervaBean> ServiceBeanResult<T> getObject(MinervaQuery minervaQuery, Class<T> classObj){
		return objectServiceHandler.getObject(minervaQuery, classObj);
	}
	/**
	 * Works like the query form above but takes the filter map directly and leaves building the
	 * lookup to the handler.
	 */
	public <T extends MinervaBean> ServiceBeanResult<T> getObject(Map<String, Object> filterMap, Class<T> classObj){
		return objectServiceHandler.getObject(filterMap, classObj);
	}
	
	
	
	/**
	 * getObject return Bean con callback
	 * @param minervaQuery
	 * @param callback
	 */
	public <T extends MinervaBean> void getObject(MinervaQuery minervaQuery, Class<T> classObj, ServiceBeanCallback callback){
		objectServiceHandler.getObject(minervaQuery, classObj, callback);
	}
	public <T extends MinervaBean> void getObject(Map<String, Object> filterMap, Class<T> classObj, ServiceBeanCallback callback){
		objectServiceHandler.getObject(filterMap, classObj, callback);
	}
	/**
	 * getObject per idObject
	 * @param idObject
	 * @param callback
	 */
	public <T extends MinervaBean> void  getObject(String idObject, Class<T> classObj, ServiceBeanCallback callback){
		// Finds a single bean by its id and returns it through the callback instead of a return
		// value.
		objectServiceHandler.getObject(idObject, classObj, callback);
	}
	

	
	/**
	 * getObjects di uno o piu oggetti
	 * @param minervaQuery
	 * @return
	 */
	public ServiceObjectsResult getObjects(MinervaQuery minervaQuery){
		return objectServiceHandler.getObjects(minervaQuery);
	}
	
	/**
	 * getObjects con callback
	 * @param minervaQuery
	 * @param callback
	 */
	public void getObjects(MinervaQuery minervaQuery, ServiceObjectsCallback callback){
		objectServiceHandler.getObjects(minervaQuery, callback);
	}
	
	/**
	 * getObjects con callback
	 * @param objectName
	 * @param callback
	 * @param filter
	 */
	public void getObjects(String objectName, Map<String,Object> filter, ServiceObjectsCallback callback){
		// Names the object type as a string and filters it with a map, so no MinervaQuery has to
		// be built by the caller.
		objectServiceHandler.getObjects(objectName,filter, callback);
	}
	
	/**
	 * getObjects in Bean
	 * @param minervaQuery
	 * @param callback
	 */
	public <T extends MinervaBean> void getObjects(MinervaQuery minervaQuery, Class<T> objectClass, ServiceBeansCallback callback){
		objectServiceHandler.getObjects(minervaQuery, objectClass, callback);
	}
	
	/**
	 * getObjects in Bean
	 * @param filter
	 * @param callback
	 */
	public <T extends MinervaBean> void getObjects(Map<String, Object> filter, Class<T> objectClass, ServiceBeansCallback callback){
		// Returns all beans that match the filter through the callback, converted to objectClass
		// by the handler.
		objectServiceHandler.getObjects(filter, objectClass, callback);
	}
	
	/**
	 * deleteObjects
	 * @param minervaQuery
	 * @return
	 */
	public ServiceResult deleteObjects(MinervaQuery minervaQuery){
		return objectServiceHandler.deleteObjects(minervaQuery);
	}
	
	/**
	 * deleteObjects
	 * @param minervaQuery
	 * @param callback
	 */
	public void deleteObjects(MinervaQuery minervaQuery, ServiceCallback callback){
		objectServiceHandler.deleteObjects(minervaQuery, callback);
	}
	
	/**
	 * deleteObjects per Bean
	 * @param filterMap
	 * @param objectClass
	 * @return
	 */
	public <T extends MinervaBean> ServiceResult deleteObjects(Map<String, Object> filterMap, Class<T> objectClass){
		return objectServiceHandler.deleteObjects(filterMap, objectClass);
	}
	
	/**
	 * deleteObjects per bean con callback
	 * @param filterMap
	 * @param callback
	 */
	public <T extends MinervaBean> void deleteObjects(Map<String, Object> filterMap, Class<T> objectClass, ServiceCallback callback){
		objectServiceHandler.deleteObjects(filterMap, objectClass, callback);
	}
	
	/**
	 * deleteObject per id
	 * @param idObject
	 * @param objectClass
	 * @param callback
	 */
	public <T extends MinervaBean> void deleteObject(String idObject, Class<T> objectClass, ServiceCallback callback){
		// Deletes one record by id, in contrast to deleteObjects, which removes everything that
		// matches a filter.
		objectServiceHandler.deleteObject(idObject, objectClass, callback);
	}

	/**
	 * Returns true as soon as a minerva_user record with this username is found, first in the
	 * local store and then in the remote one. The remote lookup runs on any local code other than
	 * SUCCESS, errors included. A username found in neither store gives false.
	 */
	public boolean userExists(String username){
		log.debug("Verifica se l'utente {} esiste", username);
		MinervaQuery query = new MinervaQuery("minerva_user");
		// Limits the lookup to the client's application id, in the same way as the query that
		// login builds.
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		Map<String, Object> filterMap = new HashMap<String, Object>();
	
		filterMap.put("username", username);
		query.setFilterData(filterMap);
		
		// Builds the local handler directly, whatever the onlyRemoteDB property says, so the local
		// check always runs first.
		LocalObjectService localService = new LocalObjectService();
		ServiceObjectResult serviceResult = localService.getObject(query);
		if(serviceResult.getReturnCode()== ResultCode.SUCCESS.getCode()){
			log.debug("Esiste nel db locale");
			return true;
		}else{
			RemoteObjectService remoteService = new RemoteObjectService();
			if(remoteService.getObject(query).getReturnCode() == ResultCode.SUCCESS.getCode()){
				log.debug("Esiste nel db remoto");
				return true;
			}else{
				log.debug("Non esiste");
				return false;
			}
		}
	}
	
	
	/**
	 * Returns at once. The lookup runs on a new thread, and every outcome reaches the caller
	 * through callback.loginResult on that thread or on the thread that runs the save or update
	 * callbacks, never on the caller's own thread.
	 */
	public <T extends MinervaUser> void login(final String username, final String password, final Class<T> userClass, final LoginCallback callback){
		
        new Thread(new Runnable() {
            public void run() {
            	MinervaQuery query = new MinervaQuery("minerva_user");
            	query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
            	
            	Map<String, Object> filterMap = new HashMap<String, Object>();
            	// Username and password both go into the filter, so only a record that matches
            	// both comes back; the password is compared again below on the converted bean.
            	filterMap.put("username", username);
            	filterMap.put("password", password);
            	query.setFilterData(filterMap);
            	MinervaObject userObject = null;
            	
            		//controllo sul remoto
                	RemoteObjectService remoteService = new RemoteObjectService();
                	ServiceObjectResult serviceResult = remoteService.getObject(query);
                	// Any code other than SUCCESS leaves userObject null, and the last else branch
                	// then reports invalid credentials, not a connection error.
                	if(serviceResult.getReturnCode()== ResultCode.SUCCESS.getCode())
                		userObject = serviceResult.getObject();
                
                if(userObject != null){
                	// Turns the stored class data into the caller's user type and copies over the
                	// envelope fields the map lacks. Review goes up by one before the save below,
                	// so a stored review of 4 becomes 5.
                	T user = Converter.mapToClass(userObject.getClassData(), userClass);
                	user.setId(userObject.getId());
                	user.setLastUpdate(userObject.getLastUpdate());
                	user.setReview(userObject.getReview()+1);
                	user.setStatus(userObject.getStatus());
                	// An unconfirmed user is turned away before the password check, and the
                	// callback gets a null user.
                	if(user.getUserStatus() == MinervaUser.TO_BE_CONFIRMED){
                		callback.loginResult(ResultCode.USER_TO_BE_CONFIRM.getCode(), ResultCode.USER_TO_BE_CONFIRM.getDescription(), null);
                		return;
                	}
                	
                	if(user.getPassword() != null && user.getPassword().equals(password)){
                		// Records the login time in epoch milliseconds on the bean, so the save
                		// below stores it.
                		user.setLastLogin(System.currentTimeMillis());
                		
                		// When a local store is in use, the local copy of this user is deleted
                		// before the bean is saved again.
                		if(!MinervaClientAbstract.getAbstractIstance().getBooleanProperty("minerva.config.onlyRemoteDB")){
            				LocalObjectService los = new LocalObjectService();
            				los.deleteObject(userObject.getClassId(), userObject.getId(), true);
            			}
                		
                		// Tries a save first. If the store answers USER_ALREDY_EXISTS, the bean is
                		// updated instead, so both new and existing records end up with the new
                		// lastLogin and review. Only SUCCESS from the save, or from that fallback
                		// update, reaches the caller as success with the user. Every other code is
                		// reported as CONNECTION_ERROR with a null user.
                		user.save(new ServiceCallback(){

							@SuppressWarnings("unchecked")
							public void serviceResult(int returnCode, String returnMessage) {
								if(returnCode == ResultCode.USER_ALREDY_EXISTS.getCode()){
									user.update(new ServiceCallback(){
										public void serviceResult(int returnCode, String returnMessage) {
											if(ResultCode.SUCCESS.getCode()== returnCode){
												callback.loginResult(ResultCode.SUCCESS.getCode(), "Login OK",user);
											}else
												callback.loginResult(ResultCode.CONNECTION_ERROR.getCode(), "Errore generico", null);
										}
									});
									
								}
								
								else if(returnCode == ResultCode.SUCCESS.getCode()){
									callback.loginResult(ResultCode.SUCCESS.getCode(), "Login OK",user);
								}else
									callback.loginResult(ResultCode.CONNECTION_ERROR.getCode(), "Errore generico", null);
							}
                		});
                	}else
                		callback.loginResult(ResultCode.USERNAME_OR_PASSWORD_INVALID.getCode(), "Username or password invalid", null);
                	
                } else
                	callback.loginResult(ResultCode.USERNAME_OR_PASSWORD_INVALID.getCode(), "Username or password invalid", null);
            }
        }).start();
        
        

	}
	
	/**
	 * Always remote and blocking; the configured handler plays no part in a password reset.
	 */
	public ServiceResult resetPassword(String mail){
		RemoteObjectService ros = new RemoteObjectService();
		return ros.resetPassword(mail);
	}
	
	/**
	 * Callback form of the reset, also always remote, whatever the onlyRemoteDB property says.
	 */
	public void resetPassword(String mail, ServiceCallback callback){
		RemoteObjectService ros = new RemoteObjectService();
		ros.resetPassword(mail, callback);
	}
	
	/**
	 * Builds a login-style query wrapped in a QueryRequest and prints its JSON form, which shows
	 * the body shape a request takes; it contacts no service. Serialization errors are printed and
	 * swallowed.
	 */
	public static void main(String [] args){
		MinervaQuery query = new MinervaQuery("minerva_user");
    	query.setApplicationId("");
    	Map<String, Object> filterMap = new HashMap<String, Object>();
    	filterMap.put("username", "");
    	filterMap.put("password", "");
    	query.setFilterData(filterMap);
    	QueryRequest queryRequest = new QueryRequest();
		queryRequest.setMinervaQuery(query);
		queryRequest.setApplicationId("");
		
		ObjectMapper mapper = new ObjectMapper();
		try {
			System.out.println(mapper.writeValueAsString(queryRequest));
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
