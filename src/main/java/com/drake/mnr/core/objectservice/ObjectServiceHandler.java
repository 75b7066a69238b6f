/*
 * Declares the object-service operations on MinervaObject records and MinervaBean subclasses:
 * querying, fetching, saving, updating, deleting, syncing and password reset. Many operations come
 * in pairs. One form returns a result object (ServiceObjectsResult, ServiceObjectResult,
 * ServiceBeanResult or ServiceResult), and the other returns void and reports through the matching
 * callback type. Criteria arrive as a MinervaQuery, a map of queries, or an object name or id.
 * Overloads that take a Class<T> deal in beans of that class instead of raw MinervaObject
 * instances.
 */
package com.drake.mnr.core.objectservice;

import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceBeansCallback;
import com.drake.mnr.model.callback.ServiceCallback;
import com.drake.mnr.model.callback.ServiceObjectCallback;
import com.drake.mnr.model.callback.ServiceObjectsCallback;
import com.drake.mnr.model.data.MinervaBean;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.MinervaSyncResponse;
import com.drake.mnr.model.data.ServiceBeanResult;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.data.ServiceObjectsResult;
import com.drake.mnr.model.data.ServiceResult;

import java.util.Map;

public interface ObjectServiceHandler {

	/**
	 * Returns the matches in a result object; the next overload delivers the same query through a
	 * callback.
	 */
	public ServiceObjectsResult getObjects(MinervaQuery query);

	public void getObjects(MinervaQuery query, ServiceObjectsCallback callback);

	public ServiceObjectResult getObject(MinervaQuery query);

	public void getObject(MinervaQuery query, ServiceObjectCallback callback);

	/**
	 * Typed lookup: the match comes back as an instance of clazz inside ServiceBeanResult.
	 */
	public <T extends MinervaBean> ServiceBeanResult<T> getObject(MinervaQuery query, Class<T> clazz);

	public <T extends MinervaBean> void getObject(MinervaQuery query, Class<T> clazz, ServiceBeanCallback callback);

	public <T extends MinervaBean> ServiceBeanResult<T> getObject(Map<String, Object> queries, Class<T> clazz);

	public <T extends MinervaBean> void getObject(Map<String, Object> queries, Class<T> clazz, ServiceBeanCallback callback);

	public ServiceObjectResult save(MinervaObject minervaObject);

	public void save(MinervaObject minervaObject, ServiceObjectCallback callback);

	/**
	 * The boolean overloads pass userObject through; the shorter overloads take no such flag.
	 */
	public ServiceObjectResult save(MinervaObject minervaObject, boolean userObject);

	public void save(MinervaObject minervaObject, ServiceObjectCallback callback, boolean userObject);

	public ServiceObjectResult update(MinervaObject minervaObject);

	public void update(MinervaObject minervaObject, ServiceObjectCallback callback);

	/**
	 * This map-based typed listing exists only in callback form.
	 */
	public <T extends MinervaBean> void getObjects(Map<String, Object> queries, Class<T> clazz, ServiceBeansCallback callback);

	public void getObjects(String objectName, Map<String, Object> queries, ServiceObjectsCallback callback);

	/**
	 * Typed listing by MinervaQuery, also offered only in callback form.
	 */
	public <T extends MinervaBean> void getObjects(MinervaQuery query, Class<T> clazz, ServiceBeansCallback callback);

	/**
	 * Returns a MinervaSyncResponse for the given lastSync value and has no callback form.
	 */
	public MinervaSyncResponse getObjectsToSync(long lastSync);

	public ServiceResult deleteObjects(MinervaQuery query);

	public void deleteObjects(MinervaQuery query, ServiceCallback callback);

	/**
	 * Unlike the other deletes, this one takes the class id and the object id, and no type or
	 * callback.
	 */
	public ServiceResult deleteObject(String classId, String objectId);

	/**
	 * Deletes by id, with the type given as a bean class; this form takes only a callback.
	 */
	public <T extends MinervaBean> void deleteObject(String oid, Class<T> clazz, ServiceCallback callback);

	public <T extends MinervaBean> ServiceResult deleteObjects(Map<String, Object> queries, Class<T> clazz);

	public <T extends MinervaBean> void deleteObjects(Map<String, Object> queries, Class<T> clazz, ServiceCallback callback);

	public <T extends MinervaBean> void getObject(String oid, Class<T> clazz, ServiceBeanCallback callback);

	/**
	 * Fetches by object name plus id, the same shape that MinervaBean.refresh calls on
	 * ObjectService.
	 */
	public void getObject(String objectName, String oid, ServiceObjectCallback callback);

	/**
	 * Takes a mail address, in both a returning form and a callback form.
	 */
	public ServiceResult resetPassword(String mail);

	public void resetPassword(String mail, ServiceCallback callback);

	/**
	 * Bean counterparts of the MinervaObject saves, carrying the same userObject flag.
	 */
	public <T extends MinervaBean> ServiceBeanResult<T> save(T bean, boolean userObject);

	public <T extends MinervaBean> ServiceBeanResult<T> save(T bean);

	public <T extends MinervaBean> void save(T bean, ServiceBeanCallback callback, boolean userObject);

	public <T extends MinervaBean> void save(T bean, ServiceBeanCallback callback);

	public <T extends MinervaBean> ServiceBeanResult<T> update(T bean);

	public <T extends MinervaBean> void update(T bean, ServiceBeanCallback callback);

}
