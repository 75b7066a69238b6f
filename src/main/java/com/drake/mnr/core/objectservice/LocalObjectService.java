/*
 * Keeps application objects in a local database through a LocalObjectDao, offering save, update,
 * lookup and delete for raw MinervaObject maps and for classes annotated with Bean. The bean forms
 * turn a bean into a MinervaObject with Converter.classToMap and run the raw operation. They then
 * rebuild a bean from the stored result with Converter.mapToClass and copy id, last update, review
 * and status back onto it. Each callback form starts a new thread that runs the matching blocking
 * method and hands its code, message and object to the callback. Outcomes are reported as a
 * ResultCode: SUCCESS, or SQL_EXCEPTION both for DAO errors and for lookups that find nothing.
 */
package com.drake.mnr.core.objectservice;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.annotation.Bean;
import com.drake.mnr.core.ObjectService;
import com.drake.mnr.core.utils.Converter;
import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceBeansCallback;
import com.drake.mnr.model.callback.ServiceCallback;
import com.drake.mnr.model.callback.ServiceObjectCallback;
import com.drake.mnr.model.callback.ServiceObjectsCallback;
import com.drake.mnr.model.data.MinervaBean;
import com.drake.mnr.model.data.MinervaFile;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.MinervaSyncResponse;
import com.drake.mnr.model.data.ServiceBeanResult;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.data.ServiceObjectsResult;
import com.drake.mnr.model.data.ServiceResult;
import com.drake.mnr.model.system.ResultCode;
import com.drake.mnr.system.localdb.dao.DaoUtils;
import com.drake.mnr.system.localdb.dao.LocalObjectDao;
import com.drake.mnr.system.localdb.entity.LocalObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle the local information using service
 *
 */
public class LocalObjectService implements ObjectServiceHandler {
    
    private static final Logger log = LoggerFactory.getLogger(LocalObjectService.class);
    
    /**
     * The single DAO created by the constructor; the blocking methods, and every worker thread
     * started by the callback forms, go through this one instance.
     */
    private LocalObjectDao localObjectDao;
    
    public LocalObjectService() {
        super();
        this.localObjectDao = new LocalObjectDao();
    }
    
    @Override
    public ServiceObjectResult save(MinervaObject minervaObject, boolean ignoreLog) {
        //Set the default data
        String id;
        // A null, empty or whitespace-only id such as "  " gets a fresh DaoUtils id; any other id
        // is kept as given, so saving with an id that already exists reuses that id.
        if (minervaObject.getId() == null || "".equals(minervaObject.getId().trim()))
            id = DaoUtils.createId();
        else
            id = minervaObject.getId();
        minervaObject.setId(id);
        // Every save resets status and review to 1 and stamps the current time and the client's
        // application id, overwriting whatever the caller had set on the object.
        minervaObject.setStatus(1);
        minervaObject.setLastUpdate(System.currentTimeMillis());
        minervaObject.setReview(1);
        minervaObject.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        
        //Clean files into data
        Map<String, Object> tmpData = minervaObject.getClassData();
        Map<String, Object> tmpDataClean = new HashMap<>();
        // Each MinervaFile value gets a new id here, replacing any id it already had. The file
        // object is the same instance held in the class data map, so the new id is also visible in
        // the map stored below.
        for (String key : minervaObject.getClassData().keySet()) {
            if (tmpData.get(key) instanceof MinervaFile) {
                MinervaFile tmpFile = (MinervaFile) tmpData.get(key);
                if (tmpFile != null) {
                    //create an id for the file
                    tmpFile.setId(DaoUtils.createId());
                    tmpDataClean.put(key, tmpFile);
                }
            } else {
                tmpDataClean.put(key, tmpData.get(key));
            }
        }
        minervaObject.setClassData(tmpData);
        // The entity is built only after all defaults are set, so the stored row carries the
        // generated id and stamps; the object returned is converted back from this entity and is
        // not the caller's instance.
        LocalObject localObject = new LocalObject(minervaObject);
        
        ServiceObjectResult result = new ServiceObjectResult();
        try {
            localObjectDao.saveLocalObject(localObject, ignoreLog);
            result.setReturnCode(ResultCode.SUCCESS.getCode());
            result.setReturnMessage("Object saved");
            result.setObject(localObject.toMinervaObject());
        } catch (Exception e) {
            log.error("object save error", e);
            result.setReturnCode(ResultCode.SQL_EXCEPTION.getCode());
            result.setReturnMessage("Object not saved");
            result.setObject(null);
        }
        
        return result;
    }
    
    @Override
    public ServiceObjectResult save(MinervaObject minervaObject) {
        // Plain saves always pass ignoreLog as false to the DAO; only the three-argument form lets
        // a caller set it.
        return this.save(minervaObject, false);
    }
    
    public void save(final MinervaObject minervaObject, final boolean ignoreLog, final ServiceObjectCallback callback) {
        // With a null callback the method returns at once and nothing is saved. Otherwise the
        // blocking save runs on a new thread, and the callback is invoked on that thread, not the
        // caller's.
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceObjectResult result = save(minervaObject, ignoreLog);
                callback.serviceObjectResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
            }
        });
        thread.start();
    }
    
    @Override
    public void save(MinervaObject minervaObject, ServiceObjectCallback callback) {
        this.save(minervaObject, false, callback);
    }
    
    @Override
    public <T extends MinervaBean> ServiceBeanResult<T> save(T objectBean) {
        ServiceBeanResult<T> result = new ServiceBeanResult<>();
        MinervaObject mnObj = new MinervaObject();
        // The bean's class must carry the Bean annotation: getAnnotation returns null otherwise,
        // and reading name() then throws before anything is saved. The annotation's name becomes
        // the class id of the stored object.
        Bean annotationClass = objectBean.getClass().getAnnotation(Bean.class);
        mnObj.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        mnObj.setClassId(annotationClass.name());
        String id;
        if (objectBean.getId() == null || "".equals(objectBean.getId().trim())) {
            id = DaoUtils.createId();
        } else {
            id = objectBean.getId();
        }
        mnObj.setId(id);
        mnObj.setLastUpdate(System.currentTimeMillis());
        mnObj.setStatus(1);
        mnObj.setReview(1);
        // The defaults set above are set again by save(MinervaObject), which also gives new ids to
        // any MinervaFile values in the converted map.
        mnObj.setClassData(Converter.classToMap(objectBean));
        
        ServiceObjectResult resultTmp = this.save(mnObj);
        // On success the bean is rebuilt from the stored class data and the four system fields are
        // copied from the stored object, so the returned bean is a new instance and not
        // objectBean. On failure the result object stays unset, while the code and message are
        // still copied below.
        if (resultTmp.getReturnCode() == ResultCode.SUCCESS.getCode()) {
            MinervaObject obj = resultTmp.getObject();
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
    
    @Override
    public <T extends MinervaBean> void save(final T objectBean, final ServiceBeanCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            // Conversion to and from the map happens inside the worker thread, so the caller never
            // blocks on it.
            @Override
            public void run() {
                ServiceBeanResult<T> result = save(objectBean);
                callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
            }
        });
        thread.start();
    }
    
    @Override
    public ServiceObjectResult update(MinervaObject minervaObject) {
        //Set the default data
        minervaObject.setLastUpdate(System.currentTimeMillis());
        // Review goes up by one on every update; for example, an object read with review 3 is
        // stored with review 4. Id and status are taken as given, and file values get no new ids
        // as they do in save.
        minervaObject.setReview(minervaObject.getReview() + 1);
        minervaObject.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        LocalObject localObject = new LocalObject(minervaObject);
        
        ServiceObjectResult result = new ServiceObjectResult();
        try {
            // DAO failures are mapped exactly as in save: SQL_EXCEPTION, a fixed message and a
            // null object.
            localObjectDao.updateLocalObject(localObject);
            result.setReturnCode(ResultCode.SUCCESS.getCode());
            result.setReturnMessage("Object updated");
            result.setObject(localObject.toMinervaObject());
        } catch (Exception e) {
            log.error("object update error", e);
            result.setReturnCode(ResultCode.SQL_EXCEPTION.getCode());
            result.setReturnMessage("Object not updated");
            result.setObject(null);
        }
        
        return result;
    }
    
    @Override
    public void update(final MinervaObject minervaObject, final ServiceObjectCallback callback) {
        // A null callback makes this return without running the update.
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceObjectResult result = update(minervaObject);
                callback.serviceObjectResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
            }
        });
        thread.start();
    }
    
    @Override
    public <T extends MinervaBean> ServiceBeanResult<T> update(T objectBean) {
        ServiceBeanResult<T> result = new ServiceBeanResult<>();
        MinervaObject mnObj = new MinervaObject();
        Bean annotationClass = objectBean.getClass().getAnnotation(Bean.class);
        mnObj.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        mnObj.setClassId(annotationClass.name());
        // The id, status and review come from the bean as they are, with no id generated. The raw
        // update then adds one to the review, so a bean holding review 2 comes back with review 3.
        mnObj.setId(objectBean.getId());
        mnObj.setLastUpdate(System.currentTimeMillis());
        mnObj.setStatus(objectBean.getStatus());
        mnObj.setReview(objectBean.getReview());
        mnObj.setClassData(Converter.classToMap(objectBean));
        
        ServiceObjectResult resultTmp = this.update(mnObj);
        if (resultTmp.getReturnCode() == ResultCode.SUCCESS.getCode()) {
            MinervaObject obj = resultTmp.getObject();
            // The unchecked cast is needed because getClass() yields a Class of a wildcard type;
            // the rebuilt bean has the same runtime class as objectBean.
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
    
    @Override
    public <T extends MinervaBean> void update(final T objectBean, final ServiceBeanCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceBeanResult<T> result = update(objectBean);
                callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
            }
        });
        thread.start();
    }
    
    @Override
    public ServiceObjectResult getObject(MinervaQuery minervaQuery) {
        ServiceObjectResult result = new ServiceObjectResult();
        LocalObject object = null;
        try {
            // An "_id" key takes precedence: the object is fetched by that id alone, and the class
            // id and any other filter keys are not used. Its value must be a String, or the cast
            // throws and the error is reported by the catch below.
            if (minervaQuery.getFilterData() != null && minervaQuery.getFilterData().containsKey("_id")) {//is a filter based on id
                //search for id
                object = localObjectDao.getLocalObject((String) minervaQuery.getFilterData().get("_id"));
            } else {
                String classId = minervaQuery.getClassId();
                // Otherwise the class-scoped filter lookup runs and only the first match is kept.
                // With several matches the rest are dropped, in whatever order the DAO returns
                // them; a null filter reaches the DAO as null.
                List<LocalObject> tmp = localObjectDao.getObjectsByFilterData(classId, minervaQuery.getFilterData());
                if (tmp != null && !tmp.isEmpty()) {
                    object = tmp.get(0);
                }
            }
            
            if (object != null) {
                result.setReturnCode(ResultCode.SUCCESS.getCode());
                result.setReturnMessage("Query executed");
                result.setObject(object.toMinervaObject());
            } else {
                result.setReturnCode(ResultCode.SQL_EXCEPTION.getCode());
                result.setReturnMessage("Object not found");
                result.setObject(null);
            }
            
        } catch (Exception e) {
            log.error("get object error", e);
            result.setReturnCode(ResultCode.SQL_EXCEPTION.getCode());
            // Here the message is the exception's own, which can be null for exceptions built
            // without one.
            result.setReturnMessage(e.getMessage());
            result.setObject(null);
        }
        
        return result;
    }
    
    @Override
    public void getObject(final MinervaQuery minervaQuery, final ServiceObjectCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceObjectResult result = getObject(minervaQuery);
                callback.serviceObjectResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
            }
        });
        thread.start();
    }
    
    @Override
    public void getObject(String objectClass, String idObject, ServiceObjectCallback callback) {
        // Builds an id-only query. Because "_id" wins in getObject, the class name only labels the
        // query. A null callback makes the delegated overload return without running the lookup.
        MinervaQuery query = new MinervaQuery(objectClass);
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("_id", idObject);
        query.setFilterData(filterMap);
        
        this.getObject(query, callback);
    }
    
    @Override
    public <T extends MinervaBean> ServiceBeanResult<T> getObject(MinervaQuery minervaQuery, Class<T> classObj) {
        ServiceBeanResult<T> result = new ServiceBeanResult<>();
        
        ServiceObjectResult tmpRes = this.getObject(minervaQuery);
        // Failed lookups leave the bean unset and pass the raw code and message through; on
        // success the conversion matches the one used after save.
        if (tmpRes.getReturnCode() == ResultCode.SUCCESS.getCode()) {
            MinervaObject obj = tmpRes.getObject();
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
    
    @Override
    public <T extends MinervaBean> ServiceBeanResult<T> getObject(Map<String, Object> filter, Class<T> classObj) {
        // The class id comes from the Bean annotation, which must be present. The filter is passed
        // unchanged, so an "_id" entry in it still overrides the class.
        Bean annotationClass = classObj.getAnnotation(Bean.class);
        MinervaQuery query = new MinervaQuery(annotationClass.name());
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        query.setFilterData(filter);
        
        return this.getObject(query, classObj);
    }
    
    @Override
    public <T extends MinervaBean> void getObject(final MinervaQuery minervaQuery, final Class<T> classObj, final ServiceBeanCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceBeanResult<T> result = getObject(minervaQuery, classObj);
                callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
            }
        });
        thread.start();
    }
    
    @Override
    public <T extends MinervaBean> void getObject(final Map<String, Object> filter, final Class<T> classObj, final ServiceBeanCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceBeanResult<T> result = getObject(filter, classObj);
                callback.serviceBeanResult(result.getReturnCode(), result.getReturnMessage(), result.getObject());
            }
        });
        thread.start();
    }
    
    @Override
    public <T extends MinervaBean> void getObject(String idObject, Class<T> classObj, ServiceBeanCallback callback) {
        // The id form builds an "_id" filter and uses the class only for its annotation name. The
        // callback check happens in the delegated overload.
        Bean annotationClass = classObj.getAnnotation(Bean.class);
        MinervaQuery query = new MinervaQuery(annotationClass.name());
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("_id", idObject);
        query.setFilterData(filterMap);
        
        this.getObject(query, classObj, callback);
    }
    
    @Override
    public ServiceObjectsResult getObjects(MinervaQuery minervaQuery) {
        ServiceObjectsResult result = new ServiceObjectsResult();
        List<LocalObject> objects;
        try {
            String classId = minervaQuery.getClassId();
            // A null filter lists every object of the class; any non-null map, even an empty one,
            // goes through the filter lookup instead.
            if (minervaQuery.getFilterData() != null)
                objects = localObjectDao.getObjectsByFilterData(classId, minervaQuery.getFilterData());
            else
                objects = localObjectDao.getObjectsByClass(classId);
            // Only a null list from the DAO counts as failure; an empty list is a success that
            // carries no objects.
            if (objects != null) {
                result.setReturnCode(ResultCode.SUCCESS.getCode());
                result.setReturnMessage("Query executed");
                List<MinervaObject> resultObjects = new LinkedList<>();
                for (LocalObject lo : objects) {
                    resultObjects.add(lo.toMinervaObject());
                }
                // Each entity is converted in DAO order into a new list, so later changes to the
                // returned objects do not touch the DAO's list.
                result.setObjects(resultObjects);
            } else {
                result.setReturnCode(ResultCode.SQL_EXCEPTION.getCode());
                result.setReturnMessage("Object not found");
                result.setObjects(null);
            }
        } catch (Exception e) {
            log.error("get objects error", e);
            result.setReturnCode(ResultCode.SQL_EXCEPTION.getCode());
            result.setReturnMessage(e.getMessage());
            result.setObjects(null);
        }
        return result;
    }
    
    @Override
    public void getObjects(final MinervaQuery minervaQuery, final ServiceObjectsCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceObjectsResult result = getObjects(minervaQuery);
                callback.serviceObjectsResult(result.getReturnCode(), result.getReturnMessage(), result.getObjects());
            }
        });
        thread.start();
    }
    
    @Override
    public void getObjects(String objectName, Map<String, Object> filter, ServiceObjectsCallback callback) {
        MinervaQuery query = new MinervaQuery(objectName);
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        // A null filter is replaced by an empty map, so this path and the bean path below always
        // use the filter lookup and never getObjectsByClass.
        if (filter == null)
            query.setFilterData(new HashMap<String, Object>());
        else
            query.setFilterData(filter);
        
        this.getObjects(query, callback);
    }
    
    @Override
    public <T extends MinervaBean> void getObjects(final MinervaQuery minervaQuery, final Class<T> objectClass, final ServiceBeansCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceObjectsResult resultTmp = getObjects(minervaQuery);
                List<MinervaObject> minervaObjects = resultTmp.getObjects();
                List<T> result = new LinkedList<>();
                // A failed lookup has no list: the callback gets its code and message with no beans.
                for (MinervaObject obj : minervaObjects == null ? new LinkedList<MinervaObject>() : minervaObjects) {
                    // Each stored object becomes a new bean of objectClass, with its id, last
                    // update, review and status copied from the stored object rather than from the
                    // class data.
                    T resultBean = Converter.mapToClass(obj.getClassData(), objectClass);
                    resultBean.setId(obj.getId());
                    resultBean.setLastUpdate(obj.getLastUpdate());
                    resultBean.setReview(obj.getReview());
                    resultBean.setStatus(obj.getStatus());
                    result.add(resultBean);
                }
                // The callback always receives the raw query's code and message together with a
                // list, which may be empty but is never null.
                callback.serviceBeansResult(resultTmp.getReturnCode(), resultTmp.getReturnMessage(), result);
            }
        });
        thread.start();
    }
    
    @Override
    public <T extends MinervaBean> void getObjects(final Map<String, Object> filter, final Class<T> objectClass, final ServiceBeansCallback callback) {
        // The class must carry the Bean annotation; its name becomes the class id, and the
        // callback check happens in the delegated overload.
        Bean annotationClass = objectClass.getAnnotation(Bean.class);
        MinervaQuery query = new MinervaQuery(annotationClass.name());
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        if (filter == null)
            query.setFilterData(new HashMap<String, Object>());
        else
            query.setFilterData(filter);
        
        this.getObjects(query, objectClass, callback);
    }
    
    public ServiceResult deleteObjects(MinervaQuery minervaQuery, boolean ignoreLog) {
        ServiceResult result = new ServiceResult();
        try {
            String classId = minervaQuery.getClassId();
            // The filter decides what is deleted. A null filter removes every object of the class.
            // An "_id" key removes that single object, regardless of class or other keys. Any
            // other map deletes by filter within the class. ignoreLog is passed to each of these
            // DAO calls.
            if (minervaQuery.getFilterData() == null) {
                localObjectDao.deleteLocalObjectsByClass(classId, ignoreLog);
            } else if ((minervaQuery.getFilterData() != null) && (minervaQuery.getFilterData().containsKey("_id"))) {
                String idObjDelete = (String) minervaQuery.getFilterData().get("_id");
                localObjectDao.deleteLocalObject(idObjDelete, ignoreLog);
            } else {
                localObjectDao.deleteLocalObjectsByFilterData(classId, minervaQuery.getFilterData(), ignoreLog);
            }
            // Success is reported whenever the DAO call returns without throwing; nothing here
            // checks how many objects were removed.
            result.setReturnCode(ResultCode.SUCCESS.getCode());
            result.setReturnMessage("Objects deleted");
        } catch (Exception e) {
            log.error("object delete error", e);
            result.setReturnCode(ResultCode.SQL_EXCEPTION.getCode());
            // On failure the exception's own message is returned, as in the lookups.
            result.setReturnMessage(e.getMessage());
        }
        return result;
    }
    
    @Override
    public ServiceResult deleteObjects(MinervaQuery minervaQuery) {
        return deleteObjects(minervaQuery, false);
    }
    
    @Override
    public <T extends MinervaBean> ServiceResult deleteObjects(Map<String, Object> filterMap, Class<T> objectClass) {
        Bean annotationClass = objectClass.getAnnotation(Bean.class);
        MinervaQuery query = new MinervaQuery(annotationClass.name());
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        // A null filterMap is passed through unchanged, so deleteObjects then removes every object
        // of the bean's class; for example, passing null with a Bean-annotated class clears that
        // whole class.
        query.setFilterData(filterMap);
        
        return this.deleteObjects(query);
    }
    
    @Override
    public void deleteObjects(final MinervaQuery minervaQuery, final ServiceCallback callback) {
        // A null callback makes this return without deleting anything.
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult result = deleteObjects(minervaQuery);
                callback.serviceResult(result.getReturnCode(), result.getReturnMessage());
            }
        });
        thread.start();
    }
    
    @Override
    public <T extends MinervaBean> void deleteObjects(final Map<String, Object> filterMap, final Class<T> objectClass, final ServiceCallback callback) {
        if (callback == null)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult result = deleteObjects(filterMap, objectClass);
                callback.serviceResult(result.getReturnCode(), result.getReturnMessage());
            }
        });
        thread.start();
    }
    
    @Override
    public <T extends MinervaBean> void deleteObject(String idObject, Class<T> objectClass, ServiceCallback callback) {
        Bean annotationClass = objectClass.getAnnotation(Bean.class);
        MinervaQuery query = new MinervaQuery(annotationClass.name());
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("_id", idObject);
        query.setFilterData(filterMap);
        
        // The id query is handed, with the callback, to a new ObjectService instance rather than
        // to this handler's own deleteObjects.
        ObjectService service = new ObjectService();
        service.deleteObjects(query, callback);
    }
    
    @Override
    public ServiceResult deleteObject(String classId, String objectId) {
        return deleteObject(classId, objectId, false);
    }
    
    /**
     * Deletes the single object whose id is objectId through the "_id" branch of deleteObjects;
     * classId only names the query, and ignoreLog reaches the DAO.
     */
    public ServiceResult deleteObject(String classId, String objectId, boolean ignoreLog) {
        MinervaQuery query = new MinervaQuery(classId);
        query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("_id", objectId);
        query.setFilterData(filterMap);
        
        return deleteObjects(query, ignoreLog);
    }
    
    @Override
    public void resetPassword(String mail, ServiceCallback callback) {
        // The local store offers no password reset; both forms throw
        // UnsupportedOperationException, the callback form before any thread is started.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public ServiceResult resetPassword(String mail) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void save(MinervaObject minervaObject, ServiceObjectCallback callback, boolean userObject) {
        // The userObject flag has no effect here: this form and the two below delegate to the
        // plain saves, with ignoreLog left false.
        this.save(minervaObject, callback);
    }
    
    @Override
    public <T extends MinervaBean> ServiceBeanResult<T> save(T objectBean, boolean userObject) {
        return this.save(objectBean);
    }
    
    @Override
    public <T extends MinervaBean> void save(T objectBean, ServiceBeanCallback callback, boolean userObject) {
        this.save(objectBean, callback);
    }
    
    @Override
    public MinervaSyncResponse getObjectsToSync(long lastSync) {
        return null;
    }
}
