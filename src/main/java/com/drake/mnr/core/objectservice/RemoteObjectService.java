/*
 * Turns local objects and annotated beans into JSON requests, posts them to service endpoints
 * whose URLs come from the client's configuration properties, and turns the replies back into
 * objects or beans. Every blocking method catches its own exceptions and reports the outcome as a
 * return code and message instead of throwing. Each callback variant runs the matching blocking
 * method on a new thread and hands that result to the callback. Bean methods build a MinervaObject
 * from the class's @Bean name and the bean's fields, delegate to the object methods, and rebuild a
 * bean of the same class from the reply. Outgoing non-primitive field values are wrapped as
 * MinervaObjectField with their class name and JSON, and refactorObject reverses that on objects
 * read back; no state is shared between calls, since mappers and request managers are created per
 * call.
 */
package com.drake.mnr.core.objectservice;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.annotation.Bean;
import com.drake.mnr.core.HttpRequestManager;
import com.drake.mnr.core.utils.Converter;
import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceBeansCallback;
import com.drake.mnr.model.callback.ServiceCallback;
import com.drake.mnr.model.callback.ServiceObjectCallback;
import com.drake.mnr.model.callback.ServiceObjectsCallback;
import com.drake.mnr.model.core.RequestResult;
import com.drake.mnr.model.data.MinervaBean;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaObjectField;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.MinervaSyncRequest;
import com.drake.mnr.model.data.MinervaSyncResponse;
import com.drake.mnr.model.data.ObjectRequest;
import com.drake.mnr.model.data.PasswordRecoveryRequest;
import com.drake.mnr.model.data.QueryRequest;
import com.drake.mnr.model.data.ServiceBeanResult;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.data.ServiceObjectsResult;
import com.drake.mnr.model.data.ServiceResult;
import com.drake.mnr.model.system.PrimitiveTypes;
import com.drake.mnr.model.system.ResultCode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Handles interactions with data service
 * 
 *
 */
public class RemoteObjectService implements ObjectServiceHandler {

	private static final Logger log = LoggerFactory.getLogger(RemoteObjectService.class);
	
	/**
	 * Rebuilds the class data fields sent as MinervaObjectField into their Java objects, only
	 * for Java's own classes (java.*) and arrays of them or of primitives;
	 * fields that cannot be rebuilt are kept as they are.
	 * 
	 * @param object
	 * @return
	 */
	private MinervaObject refactorObject(MinervaObject object) {
		// Works on the map the server reply was parsed into, where each value is either a plain
		// JSON value or the map form of a MinervaObjectField written by save or update.
		Map<String, Object> data = object.getClassData();
		// Results go into a new map that replaces the old one at the end, so the map being
		// iterated is never changed during the loop.
		Map<String, Object> refactorData = new HashMap<>();
		ObjectMapper mapper = new ObjectMapper();
		for (String key : data.keySet()) {
			Object tmp = data.get(key);
			try {
				// convertValue throws for values that are not field-shaped, such as a bare number,
				// so those land in the catch and are kept unchanged.
				MinervaObjectField tmpField = mapper.convertValue(tmp, MinervaObjectField.class);
				// Passing false loads the named class without initializing it, so no static
				// initializer runs for a class name taken from the reply.
				Class<?> javaClass = Class.forName(tmpField.getJavaClass(), false, getClass().getClassLoader());
				Class<?> elementClass = javaClass;
				// Unwraps array types down to their element: for the name "[[I" the loop passes
				// int[][] and int[] and stops at int, which is primitive and so allowed.
				while (elementClass.isArray()) {
					elementClass = elementClass.getComponentType();
				}
				// Any element type that is neither primitive nor under java.* is refused by
				// throwing, so the catch keeps the raw value; java.util.ArrayList or
				// java.lang.String pass this check.
				if (!elementClass.isPrimitive() && !elementClass.getName().startsWith("java.")) {
					throw new ClassNotFoundException(tmpField.getJavaClass());
				}
				// Parses the stored JSON text as the loaded class, so a field sent as a
				// java.util.Date comes back as a Date rather than as a map.
				Object obj = mapper.readValue(tmpField.getJson(), javaClass);
				refactorData.put(key, obj);
			} catch (Exception e) {
				// Any failure, from an unknown class name to malformed JSON, keeps the original
				// value, so one unreadable field never fails the whole object.
				refactorData.put(key, tmp);
			} 
		}
		// The same object is changed in place and also returned, so callers can pass the call
		// straight into a setter.
		object.setClassData(refactorData);
		return object;
	}
	
	/** {@inheritDoc} */
	@Override
	public ServiceObjectResult save(MinervaObject minervaObject) {
		// Defaults to the plain object endpoint rather than the user object one.
		return save(minervaObject, false);
	}

	/** {@inheritDoc} */
	@Override
	public ServiceObjectResult save(MinervaObject minervaObject, boolean userObject) {
		// Starts empty so that error paths only fill in a code and a message; on success it is
		// replaced by the parsed reply.
		ServiceObjectResult result = new ServiceObjectResult();
		try {
			HttpRequestManager requestManager = new HttpRequestManager();
			ObjectMapper mapper = new ObjectMapper();
			// Keeps a reference to the caller's own map so it can be put back once the request
			// JSON is written.
			Map<String, Object> data = minervaObject.getClassData();
			Map<String, Object> refactoredData = new HashMap<>();
			for (String key : data.keySet()) {
				Object tmp = data.get(key);
				// A null value is sent as an empty String so that getClass() can be called on it
				// below instead of throwing.
				if (tmp == null) {
					tmp = "";
				}
				// Values whose class name PrimitiveTypes accepts go as they are; everything else
				// is wrapped with its class name and its own JSON text, which refactorObject reads
				// back.
				if (PrimitiveTypes.isPrimitiveType(tmp.getClass().getName())) {
					refactoredData.put(key, tmp);
				} else {
					MinervaObjectField field = new MinervaObjectField();
					field.setJavaClass(tmp.getClass().getName());
					// Type and javaClass both get the runtime class name; only javaClass is read
					// back by refactorObject.
					field.setType(tmp.getClass().getName());
					field.setJson(mapper.writeValueAsString(tmp));
					refactoredData.put(key, field);
				}		
			}
			// The wrapped map is swapped in only for as long as it takes to serialize the request.
			minervaObject.setClassData(refactoredData);
			ObjectRequest request = new ObjectRequest();
			request.setApplicationId(minervaObject.getApplicationId());
			request.setMinervaObject(minervaObject);
			String json = mapper.writeValueAsString(request);
			// the caller's object keeps its own data, so a failed call can be made again with it
			minervaObject.setClassData(data);
			RequestResult reqRes;
			// userObject only picks between two endpoint properties; the request body is the same
			// in both cases.
			if (!userObject) {
				reqRes = requestManager.executePostRequest(
						MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.saveObject"), json);
			} else {
				reqRes = requestManager.executePostRequest(
						MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.saveoUserObject"), json);
			}
			// Only the HTTP result code decides success here; the code and message parsed from the
			// body are then overwritten with SUCCESS and a fixed message.
			if (ResultCode.SUCCESS.getCode() == reqRes.getResultCode()) {
				String jsonTmp = reqRes.getJsonResult();
				result = mapper.readValue(jsonTmp, ServiceObjectResult.class);
				// The returned object's fields are unwrapped back into Java values before the
				// caller sees them.
				result.setObject(refactorObject(result.getObject()));
				result.setReturnCode(ResultCode.SUCCESS.getCode());
				result.setReturnMessage("Object saved");
			} else {
				result.setReturnCode(reqRes.getResultCode());
				result.setReturnMessage("Http request error");
			}
		} catch (Exception e) {
			log.error("object save error", e);
			// Any exception, including a JSON error, is reported as CONNECTION_ERROR with the
			// exception's message; nothing is thrown to the caller.
			result.setReturnCode(ResultCode.CONNECTION_ERROR.getCode());
			result.setReturnMessage(e.getMessage());
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void save(final MinervaObject minervaObject, final ServiceObjectCallback callback) {
		save(minervaObject, callback, false);		
	}
	
	/** {@inheritDoc} */
	@Override
	public void save(final MinervaObject minervaObject, final ServiceObjectCallback callback, final boolean userObject) {
		// With no callback the method returns at once and no request is sent at all.
		if (callback == null) {
			return;
		}
		// Each call starts its own thread, and the callback runs on that thread rather than the
		// caller's, so anything the callback touches must allow access from another thread.
		new Thread(new Runnable() {
			public void run() {
				// Runs the blocking save, so failures reach the callback as codes and messages
				// rather than as exceptions.
				ServiceObjectResult result = save(minervaObject, userObject);
				callback.serviceObjectResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());				
			}
		}).start();
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> ServiceBeanResult<T> save(T objectBean) {
		return save(objectBean, false);		
	}
	
	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> ServiceBeanResult<T> save(T objectBean, boolean userObject) {
		ServiceBeanResult<T> result = new ServiceBeanResult<>();
		//Convert object in minerva object
		MinervaObject mnObj = new MinervaObject();
		// The annotation is read from the bean's runtime class; a class without @Bean gives null
		// here, and the name() call below then throws to the caller, outside any try.
		Bean annotationClass = objectBean.getClass().getAnnotation(Bean.class);
		
		// The application id comes from the shared client instance, not from the bean.
		mnObj.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		mnObj.setClassId(annotationClass.name());
		mnObj.setId(objectBean.getId());
		mnObj.setLastUpdate(objectBean.getLastUpdate());
		mnObj.setStatus(objectBean.getStatus());
		mnObj.setReview(objectBean.getReview());
		// Converter turns the bean's fields into the class data map that the object save then
		// wraps field by field.
		mnObj.setClassData(Converter.classToMap(objectBean));
		
		//Execute save
		ServiceObjectResult resultTmp = save(mnObj, userObject);
		
		// On failure no bean is set, so the result carries only the code and message and its
		// object stays null.
		if (resultTmp.getReturnCode() == ResultCode.SUCCESS.getCode()) {
			MinervaObject obj = resultTmp.getObject();
			//Result object to bean
			T resultBean = (T) Converter.mapToClass(obj.getClassData(), objectBean.getClass());
			resultBean.setId(obj.getId());
			resultBean.setLastUpdate(obj.getLastUpdate());
			resultBean.setReview(obj.getReview());
			resultBean.setStatus(obj.getStatus());
			result.setObject(resultBean);
		}
		result.setReturnCode(resultTmp.getReturnCode());
		result.setReturnMessage(resultTmp.getReturnMessage());
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void save(final T objectBean, final ServiceBeanCallback callback) {
		save(objectBean, callback, false);
	}
	
	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void save(
			final T objectBean, final ServiceBeanCallback callback,
			final boolean userObject) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceBeanResult<T> result = save(objectBean, userObject);
				callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());		
			}
		}).start();
	}
	
	/** {@inheritDoc} */
	@Override
	public ServiceObjectResult update(MinervaObject minervaObject) {
		// Same flow as save: wrap fields, serialize, restore the caller's map, post to the update
		// endpoint and unwrap the reply.
		ServiceObjectResult result = new ServiceObjectResult();
		try {
			HttpRequestManager requestManager = new HttpRequestManager();
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> data = minervaObject.getClassData();
			Map<String, Object> refactoredData = new HashMap<>();
			for (String key : data.keySet()) {
				Object tmp = data.get(key);
				if (tmp == null) {
					tmp = "";
				}
				if (PrimitiveTypes.isPrimitiveType(tmp.getClass().getName())) {
					refactoredData.put(key, tmp);
				} else {
					MinervaObjectField field = new MinervaObjectField();
					field.setJavaClass(tmp.getClass().getName());
					field.setType(tmp.getClass().getName());
					field.setJson(mapper.writeValueAsString(tmp));
					refactoredData.put(key, field);
				}
			}
			minervaObject.setClassData(refactoredData);
			ObjectRequest request = new ObjectRequest();
			request.setApplicationId(minervaObject.getApplicationId());
			request.setMinervaObject(minervaObject);
			String json = mapper.writeValueAsString(request);
			// the caller's object keeps its own data, so a failed call can be made again with it
			minervaObject.setClassData(data);
			// Updates have no user-object choice; a single endpoint property is used.
			RequestResult reqRes = requestManager.executePostRequest(
					MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.updateObject"), json);
			if (ResultCode.SUCCESS.getCode() == reqRes.getResultCode()) {
				String jsonTmp = reqRes.getJsonResult();
				result = mapper.readValue(jsonTmp, ServiceObjectResult.class);
				result.setObject(refactorObject(result.getObject()));
				result.setReturnCode(ResultCode.SUCCESS.getCode());
				result.setReturnMessage("Object updated");
			} else {
				result.setReturnCode(reqRes.getResultCode());
				result.setReturnMessage("Http request error");
			}
		} catch (Exception e) {
			log.error("object update error", e);
			// Errors are mapped exactly as in save, so one result handler fits both.
			result.setReturnCode(ResultCode.CONNECTION_ERROR.getCode());
			result.setReturnMessage(e.getMessage());
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void update(final MinervaObject minervaObject, final ServiceObjectCallback callback) {
		// Returns without sending anything when no callback is given.
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceObjectResult result = update(minervaObject);
				callback.serviceObjectResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
				
			}
		}).start();		
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> ServiceBeanResult<T> update(T objectBean) {
		// Builds the object the same way as the bean save, so the @Bean requirement and the
		// copying of the four header values are the same.
		ServiceBeanResult<T> result = new ServiceBeanResult<>();
		//Convert object in minerva object
		MinervaObject mnObj = new MinervaObject();
		Bean annotationClass = objectBean.getClass().getAnnotation(Bean.class);
		
		mnObj.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		mnObj.setClassId(annotationClass.name());
		mnObj.setId(objectBean.getId());
		mnObj.setLastUpdate(objectBean.getLastUpdate());
		mnObj.setStatus(objectBean.getStatus());
		mnObj.setReview(objectBean.getReview());
		mnObj.setClassData(Converter.classToMap(objectBean));
		//Execute update
		ServiceObjectResult resultTmp = update(mnObj);
		
		if (resultTmp.getReturnCode() == ResultCode.SUCCESS.getCode()) {
			MinervaObject obj = resultTmp.getObject();
			//Result object to bean
			T resultBean = (T) Converter.mapToClass(obj.getClassData(), objectBean.getClass());
			resultBean.setId(obj.getId());
			resultBean.setLastUpdate(obj.getLastUpdate());
			resultBean.setReview(obj.getReview());
			resultBean.setStatus(obj.getStatus());
			result.setObject(resultBean);
		}
		result.setReturnCode(resultTmp.getReturnCode());
		result.setReturnMessage(resultTmp.getReturnMessage());
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void update(final T objectBean, final ServiceBeanCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceBeanResult<T> result = update(objectBean);
				callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());				
			}
		}).start();	
	}

	/** {@inheritDoc} */
	@Override
	public ServiceObjectResult getObject(MinervaQuery minervaQuery) {
		// Unlike save and update, a successful reply keeps the return code and message parsed from
		// the body, so the service's own code reaches the caller.
		ServiceObjectResult result = new ServiceObjectResult();
		try {
			HttpRequestManager requestManager = new HttpRequestManager();
			QueryRequest queryRequest = new QueryRequest();
			queryRequest.setMinervaQuery(minervaQuery);
			// The request's application id is taken from the query, so the query must carry one;
			// the helper overloads set it from the client instance.
			queryRequest.setApplicationId(minervaQuery.getApplicationId());
			ObjectMapper mapper = new ObjectMapper();
			String json = mapper.writeValueAsString(queryRequest);
			RequestResult reqRes = requestManager.executePostRequest(
					MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.getObject"), json);
			if (ResultCode.SUCCESS.getCode() == reqRes.getResultCode()) {
				String jsonTmp = reqRes.getJsonResult();
				result = mapper.readValue(jsonTmp, ServiceObjectResult.class);
				// Field unwrapping runs only on the success branch.
				result.setObject(refactorObject(result.getObject()));
			} else {
				result.setReturnCode(reqRes.getResultCode());
				result.setReturnMessage("Http request error");
			}
		} catch (Exception e) {
			log.error("get object error", e);
			result.setReturnCode(ResultCode.CONNECTION_ERROR.getCode());
			result.setReturnMessage(e.getMessage());
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void getObject(final MinervaQuery minervaQuery, final ServiceObjectCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceObjectResult result = getObject(minervaQuery);
				callback.serviceObjectResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());				
			}
		}).start();
	}
	
	/** {@inheritDoc} */
	@Override
	public void getObject(String objectClass, String idObject, ServiceObjectCallback callback) {
		// Looks an object up by id: the filter holds only the key "_id" with the given value, for
		// example {"_id": "abc"}.
		MinervaQuery query = new MinervaQuery(objectClass);
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		Map<String, Object> filterMap = new HashMap<>();
		filterMap.put("_id", idObject);
		query.setFilterData(filterMap);
		// Delegates to the callback form, so a null callback means no request is sent.
		getObject(query, callback);		
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> ServiceBeanResult<T> getObject(MinervaQuery minervaQuery, Class<T> classObj){
		ServiceBeanResult<T> result = new ServiceBeanResult<T>();
		ServiceObjectResult tmpRes = getObject(minervaQuery);
		// Success here means the code parsed from the reply body equals SUCCESS; any other code
		// leaves the bean unset.
		if (tmpRes.getReturnCode() == ResultCode.SUCCESS.getCode()) {
			MinervaObject obj = tmpRes.getObject();
			
			// Converter builds the bean from the unwrapped data; the four header values come from
			// the object itself.
			T resultBean = Converter.mapToClass(obj.getClassData(), classObj);
			resultBean.setId(obj.getId());
			resultBean.setLastUpdate(obj.getLastUpdate());
			resultBean.setReview(obj.getReview());
			resultBean.setStatus(obj.getStatus());
			result.setObject(resultBean);
		}
		result.setReturnCode(tmpRes.getReturnCode());
		result.setReturnMessage(tmpRes.getReturnMessage());
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> ServiceBeanResult<T> getObject(
			Map<String, Object> filter, Class<T> classObj) {
		// The class id sent to the service is the @Bean name of the requested class, so classObj
		// must carry that annotation.
		Bean annotationClass = classObj.getAnnotation(Bean.class);
		MinervaQuery query = new MinervaQuery(annotationClass.name());
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		// The filter map is used as given, so a null filter reaches the query unchanged here,
		// unlike in getObjects.
		query.setFilterData(filter);
		return getObject(query, classObj);
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void getObject(
			final MinervaQuery minervaQuery, final Class<T> classObj,
			final ServiceBeanCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceBeanResult<T> result = getObject(minervaQuery, classObj);
				callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());				
			}
		}).start();
		
	}
	
	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void getObject(
			final Map<String, Object> filter, final Class<T> classObj,
			final ServiceBeanCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceBeanResult<T> result = getObject(filter, classObj);
				callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());				
			}
		}).start();
		
	}
	
	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void getObject(String idObject, Class<T> classObj, ServiceBeanCallback callback) {
		// Builds an id query under the class's @Bean name and hands it to the query callback form.
		Bean annotationClass = classObj.getAnnotation(Bean.class);
		MinervaQuery query = new MinervaQuery(annotationClass.name());
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		Map<String, Object> filterMap = new HashMap<>();
		filterMap.put("_id", idObject);
		query.setFilterData(filterMap);
		getObject(query, classObj, callback);
	}
	
	/** {@inheritDoc} */
	@Override
	public ServiceObjectsResult getObjects(MinervaQuery minervaQuery) {
		// Starts as an empty list so the result always holds a list, empty on any failure, never
		// null.
		List<MinervaObject> resultTmp = new LinkedList<>();
		ServiceObjectsResult result = new ServiceObjectsResult();
		// Success is assumed up front and replaced only on the failure paths.
		result.setReturnCode(ResultCode.SUCCESS.getCode());
		result.setReturnMessage("Query executed");
		try {
			HttpRequestManager requestManager = new HttpRequestManager();
			QueryRequest queryRequest = new QueryRequest();
			queryRequest.setMinervaQuery(minervaQuery);
			queryRequest.setApplicationId(minervaQuery.getApplicationId());
			ObjectMapper mapper = new ObjectMapper();
			String json = mapper.writeValueAsString(queryRequest);
			RequestResult reqRes = requestManager.executePostRequest(
					MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.getObjects"), json);
			if (ResultCode.SUCCESS.getCode() == reqRes.getResultCode()) {
				String jsonTmp = reqRes.getJsonResult();
				// The body is read as a bare JSON array of objects, so no code or message is taken
				// from it.
				resultTmp = mapper.readValue(jsonTmp,
				mapper.getTypeFactory().constructCollectionType(List.class,
						MinervaObject.class));
				// Each parsed object is unwrapped into a fresh list, which then replaces the
				// parsed one.
				List<MinervaObject> temp = new LinkedList<>();
				for (MinervaObject object: resultTmp) {
					temp.add(refactorObject(object));
				}
				resultTmp = temp;
			} else {
				result.setReturnCode(reqRes.getResultCode());
				result.setReturnMessage("Http request error");
			}
		} catch (Exception e) {
			log.error("get objects error", e);
			result.setReturnCode(ResultCode.CONNECTION_ERROR.getCode());
			result.setReturnMessage(e.getMessage());
		}
		// Set after the try so that failure paths also return the empty list.
		result.setObjects(resultTmp);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void getObjects(final MinervaQuery minervaQuery, final ServiceObjectsCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceObjectsResult result = getObjects(minervaQuery);
				callback.serviceObjectsResult(result.getReturnCode(), result.getReturnMessage(), result.getObjects());				
			}
		}).start();
	}
	
	/** {@inheritDoc} */
	@Override
	public void getObjects(String objectName, Map<String, Object> filter, ServiceObjectsCallback callback) {
		MinervaQuery query = new MinervaQuery(objectName);
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		// A null filter is replaced by an empty map, so the query always carries a map.
		if (filter == null) {
			query.setFilterData(new HashMap<String, Object>());
		} else {
			query.setFilterData(filter);
		}
		getObjects(query, callback);
	}
	
	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean>  void getObjects(
			final MinervaQuery minervaQuery, final Class<T> objectClass,
			final ServiceBeansCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// The blocking call runs first; when it fails its list is empty, so the loop does
				// nothing and the callback gets an empty bean list with the error code.
				ServiceObjectsResult resultTmp = getObjects(minervaQuery);
				List<MinervaObject> minervaObjects = resultTmp.getObjects();
				List<T> result = new LinkedList<>();
				for (MinervaObject obj: minervaObjects) {
					// Each object becomes a bean with the same four header values copied as in the
					// single-object path.
					T resultBean = Converter.mapToClass(obj.getClassData(), objectClass);
					resultBean.setId(obj.getId());
					resultBean.setLastUpdate(obj.getLastUpdate());
					resultBean.setReview(obj.getReview());
					resultBean.setStatus(obj.getStatus());
					result.add(resultBean);
				}
				callback.serviceBeansResult(resultTmp.getReturnCode(), resultTmp.getReturnMessage(), result);
			}
		}).start();
	}
	
	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void getObjects(Map<String, Object> filter,
			Class<T> objectClass, ServiceBeansCallback callback) {
		// Needs @Bean on objectClass for the class id; a null filter is replaced as in the object
		// form.
		Bean annotationClass = objectClass.getAnnotation(Bean.class);
		MinervaQuery query = new MinervaQuery(annotationClass.name());
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		if (filter == null) {
			query.setFilterData(new HashMap<String, Object>());
		} else {
			query.setFilterData(filter);
		}
		getObjects(query, objectClass, callback);
	}
	
	/** {@inheritDoc} */
	@Override
	public ServiceResult deleteObjects(MinervaQuery minervaQuery){
		// Only the HTTP result decides the outcome; the reply body is never read.
		ServiceResult result = new ServiceResult();
		try {
			HttpRequestManager requestManager = new HttpRequestManager();
			QueryRequest queryRequest = new QueryRequest();
			queryRequest.setMinervaQuery(minervaQuery);
			queryRequest.setApplicationId(minervaQuery.getApplicationId());
			ObjectMapper mapper = new ObjectMapper();
			String json = mapper.writeValueAsString(queryRequest);
			RequestResult reqRes = requestManager.executePostRequest(
					MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.deleteObjects"), json);
			if (ResultCode.SUCCESS.getCode() == reqRes.getResultCode()) {
				result.setReturnCode(ResultCode.SUCCESS.getCode());
				result.setReturnMessage("Object deleted");
			} else {
				result.setReturnCode(reqRes.getResultCode());
				result.setReturnMessage("Http request error");
			}
		} catch (Exception e) {
			log.error("objects delete error", e);
			result.setReturnCode(ResultCode.CONNECTION_ERROR.getCode());
			result.setReturnMessage(e.getMessage());
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void deleteObjects(final MinervaQuery minervaQuery, final ServiceCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceResult result = deleteObjects(minervaQuery);
				callback.serviceResult(result.getReturnCode(), result.getReturnMessage());	
			}
		}).start();		
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> ServiceResult deleteObjects(
			Map<String, Object> filterMap, Class<T> objectClass) {
		// The filter map is passed through as given, null included.
		Bean annotationClass = objectClass.getAnnotation(Bean.class);
		MinervaQuery query = new MinervaQuery(annotationClass.name());
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		query.setFilterData(filterMap);
		return deleteObjects(query);
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void deleteObjects(final Map<String, Object> filterMap,
			final Class<T> objectClass, final ServiceCallback callback) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceResult result = deleteObjects(filterMap, objectClass);
				callback.serviceResult(result.getReturnCode(), result.getReturnMessage());				
			}
		}).start();
	}

	/** {@inheritDoc} */
	@Override
	public <T extends MinervaBean> void deleteObject(String idObject, Class<T> objectClass,
			ServiceCallback callback) {
		// Deletes by id: the query filters on "_id" under the class's @Bean name and goes through
		// the callback form, so nothing is sent without a callback.
		Bean annotationClass = objectClass.getAnnotation(Bean.class);
		MinervaQuery query = new MinervaQuery(annotationClass.name());
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		Map<String, Object> filterMap = new HashMap<>();
		filterMap.put("_id", idObject);
		query.setFilterData(filterMap);
		deleteObjects(query, callback);
	}

	/** {@inheritDoc} */
	@Override
	public ServiceResult deleteObject(String classId, String objectId) {
		// Blocking delete by id, with the class id given as a string instead of being read from an
		// annotation.
		MinervaQuery query = new MinervaQuery(classId);
		query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		Map<String, Object> filterMap = new HashMap<>();
		filterMap.put("_id", objectId);
		query.setFilterData(filterMap);
		return deleteObjects(query);
	}
	
	/** {@inheritDoc} */
	@Override
	public MinervaSyncResponse getObjectsToSync(long lastSync) {
		// Starts empty so failures only set a code and a message; on success it is replaced by the
		// parsed reply.
		MinervaSyncResponse response = new MinervaSyncResponse();
		try {
			HttpRequestManager requestManager = new HttpRequestManager();
			MinervaSyncRequest request = new MinervaSyncRequest();
			request.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
			// The application id comes from the client instance rather than from an argument, and
			// lastSync is sent unchanged.
			request.setLastSync(lastSync);
			ObjectMapper mapper = new ObjectMapper();
			String json = mapper.writeValueAsString(request);
			RequestResult reqRes = requestManager.executePostRequest(
					MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.getObjectsToSync"), json);
			if (ResultCode.SUCCESS.getCode() == reqRes.getResultCode()) {
				String jsonTmp = reqRes.getJsonResult();
				// No field unwrapping is applied to this reply, unlike the object reads.
				response = mapper.readValue(jsonTmp, MinervaSyncResponse.class);
				response.setReturnCode(ResultCode.SUCCESS.getCode());
				response.setReturnMessage("Object saved");
			} else {
				response.setReturnCode(reqRes.getResultCode());
				response.setReturnMessage("Http request error");
			}
		} catch (Exception e) {
			log.error("get objects to sync error", e);
			// Exceptions here are reported as HTTP_REQUEST_ERROR, not the CONNECTION_ERROR used by
			// the object methods.
			response.setReturnCode(ResultCode.HTTP_REQUEST_ERROR.getCode());
			response.setReturnMessage(e.getMessage());
		}
		return response;
	}
	
	/** {@inheritDoc} */
	@Override
	public ServiceResult resetPassword(String mail) {
		ServiceResult result = new ServiceResult();
		try {
			PasswordRecoveryRequest prr = new PasswordRecoveryRequest();
			prr.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
			prr.setMail(mail);
			HttpRequestManager requestManager = new HttpRequestManager();
			ObjectMapper mapper = new ObjectMapper();
			String json = mapper.writeValueAsString(prr);
			
			RequestResult reqRes = requestManager.executePostRequest(
					MinervaClientAbstract.getAbstractIstance().getProperty("minerva.services.resetPassword"), json);
			// The HTTP result code is passed through whether or not it is SUCCESS; only the
			// message depends on it.
			result.setReturnCode(reqRes.getResultCode());
			result.setReturnMessage(ResultCode.SUCCESS.getCode() == reqRes.getResultCode() ? "Password reset requested" : "Http request error");
		} catch (Exception e) {
			// Exceptions are not logged here, only turned into HTTP_REQUEST_ERROR with their
			// message.
			result.setReturnCode(ResultCode.HTTP_REQUEST_ERROR.getCode());
			result.setReturnMessage(e.getMessage());
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void resetPassword(final String mail,
			final ServiceCallback callback) {
		// Without a callback the reset is not requested at all.
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ServiceResult result = resetPassword(mail);
				callback.serviceResult(result.getReturnCode(), result.getReturnMessage());			
			}
		}).start();	
		
	}

}
