/*
 * Stores LocalObject rows in the local database through ORMLite, using the connection from
 * MinervaClientAbstract, and treats deletion as a soft delete that sets status to 0. Every write
 * method has a two-argument form, and its shorter form passes ignoreLog false. With ignoreLog
 * false, each written object also gets a LocalObjectLog entry, saved through logDao, that holds
 * the operation type, the current time and a byte snapshot of the object. Read methods return only
 * rows with status 1, and getObjectsByFilterData narrows a class query in memory by matching
 * entries in each object's class data.
 */
package com.drake.mnr.system.localdb.dao;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.exception.ServiceException;
import com.drake.mnr.system.localdb.entity.LocalObject;
import com.drake.mnr.system.localdb.entity.LocalObjectLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalObjectDao {

    private static final Logger log = LoggerFactory.getLogger(LocalObjectDao.class);

    /**
     * Shared by all write methods to append their log entries.
     */
    private LocalObjectLogDao logDao = new LocalObjectLogDao();

    public void saveLocalObject(LocalObject localObject) throws ServiceException {
        saveLocalObject(localObject, false);
    }

    /**
     * Creates the row only for a new id. When a row with this id already exists, in any status,
     * the call becomes updateLocalObject with the same ignoreLog and returns, so a soft-deleted
     * object saved again is rewritten rather than inserted. The row is created before its log
     * entry is built, so a failure while logging still reaches the caller as ServiceException
     * after the create ran.
     */
    public void saveLocalObject(LocalObject localObject, boolean ignoreLog) throws ServiceException {
        ConnectionSource connection;
        try {
            Dao<LocalObject, String> localObjectDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);

            LocalObject tmp = localObjectDao.queryForId(localObject.getId());
            if (tmp != null) {
                updateLocalObject(localObject, ignoreLog);
                return;
            }

            log.info("Mirco ******************************************************************Salvo localObject con id " + localObject.getId() + " - - " + localObject.getClassId());
            int result = localObjectDao.create(localObject);
            log.info("Mirco ******************************************************************localObject id salvato " + localObject.getId() + " - - " + localObject.getClassId());
            if (result <= 0) {
                throw new SQLException("Object not saved");
            }
            if (!ignoreLog) {
                // This local variable shadows the class logger inside the block, so log here is
                // the entry being built.
                LocalObjectLog log = new LocalObjectLog();
                log.setId(DaoUtils.createId());
                log.setTimeOperation(System.currentTimeMillis());
                log.setTypeOperation(LocalObjectLog.SAVE);
                log.setIdLocalObject(localObject.getId());
                log.setLocalObject(localObject.toByteArray());
                logDao.saveLocalObjectLog(log);
            }

            // Only save and update clear ORMLite's DaoManager caches; the delete methods do not.
            DaoManager.clearCache();
            DaoManager.clearDaoCache();
        } catch (Exception e) {
            // Every failure, including a zero create count, reaches the caller as a
            // ServiceException with no message or cause; only the original message is logged.
            log.error(e.getMessage());
            throw new ServiceException();
        }
    }

    public void updateLocalObject(LocalObject localObject) throws ServiceException {
        updateLocalObject(localObject, false);
    }

    /**
     * Writes every field of the object to the row with its id and never inserts. A zero update
     * count, as for an unknown id, becomes a ServiceException.
     */
    public void updateLocalObject(LocalObject localObject, boolean ignoreLog) throws ServiceException {
        ConnectionSource connection;
        try {
            Dao<LocalObject, String> localObjectDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            int result;
            result = localObjectDao.update(localObject);

            if (result <= 0) {
                throw new SQLException("Object not changed");
            }
            if (!ignoreLog) {
                log.info("Salvo il log per update di " + localObject.getId());
                LocalObjectLog log = new LocalObjectLog();
                log.setId(DaoUtils.createId());
                log.setTimeOperation(System.currentTimeMillis());
                log.setTypeOperation(LocalObjectLog.UPDATE);
                log.setIdLocalObject(localObject.getId());
                log.setLocalObject(localObject.toByteArray());
                logDao.saveLocalObjectLog(log);
            }

            DaoManager.clearCache();
            DaoManager.clearDaoCache();
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new ServiceException();
        }
    }

    public void deleteLocalObject(LocalObject localObject) throws ServiceException {
        deleteLocalObject(localObject, false);
    }

    /**
     * Soft delete that changes the caller's object: status is set to 0 and the whole object is
     * written back, so the logged snapshot already shows status 0. A zero update count is raised
     * as SQLException and reported as ServiceException.
     */
    public void deleteLocalObject(LocalObject localObject, boolean ignoreLog) throws ServiceException {
        ConnectionSource connection;
        try {
            Dao<LocalObject, String> localObjectDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            localObject.setStatus(0);
            int result;
            result = localObjectDao.update(localObject);

            if (result <= 0) {
                throw new SQLException();
            }
            if (!ignoreLog) {
                LocalObjectLog log = new LocalObjectLog();
                log.setId(DaoUtils.createId());
                log.setTimeOperation(System.currentTimeMillis());
                log.setTypeOperation(LocalObjectLog.DELETE);
                log.setIdLocalObject(localObject.getId());
                log.setLocalObject(localObject.toByteArray());
                logDao.saveLocalObjectLog(log);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new ServiceException();
        }
    }

    public void deleteLocalObject(String idLocalObject) throws ServiceException {
        deleteLocalObject(idLocalObject, false);
    }

    /**
     * Works on the stored row rather than on a caller's copy. An unknown id returns quietly, with
     * no write and no log entry. The snapshot is read again after the update, so it holds the
     * stored state with status 0.
     */
    public void deleteLocalObject(String idLocalObject, boolean ignoreLog) throws ServiceException {
        ConnectionSource connection;
        try {
            Dao<LocalObject, String> localObjectDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            LocalObject tmp = localObjectDao.queryForId(idLocalObject);
            if (tmp == null) {
                return;
            }
            log.info("Elimino " + tmp.getClassId() + " - " + tmp.getClassId());
            tmp.setStatus(0);
            int result = localObjectDao.update(tmp);

            if (result <= 0) {
                throw new SQLException("Object not deleted");
            }
            if (!ignoreLog) {
                LocalObjectLog log = new LocalObjectLog();
                log.setId(DaoUtils.createId());
                log.setTimeOperation(System.currentTimeMillis());
                log.setTypeOperation(LocalObjectLog.DELETE);
                log.setIdLocalObject(idLocalObject);
                log.setLocalObject(localObjectDao.queryForId(idLocalObject).toByteArray());
                logDao.saveLocalObjectLog(log);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new ServiceException();
        }
    }

    public void deleteLocalObjectsByClass(String objectClass) throws SQLException {
        deleteLocalObjectsByClass(objectClass, false);
    }

    /**
     * Soft-deletes every row of the class, including rows already at status 0, which are written
     * and logged again. Per-row update counts are ignored. A failure part way leaves the earlier
     * rows updated and surfaces as SQLException carrying only the original message.
     */
    public void deleteLocalObjectsByClass(String objectClass, boolean ignoreLog) throws SQLException {
        ConnectionSource connection;
        try {
            Dao<LocalObject, String> localObjectDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();
            log.info("Cerco gli oggetti " + objectClass + " da eliminare");

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            QueryBuilder<LocalObject, String> queryBuilder = localObjectDao.queryBuilder();
            queryBuilder.where().eq("classId", objectClass);
            List<LocalObject> tmp = queryBuilder.query();
            for (LocalObject tmpObj : tmp) {
                log.info("Elimino " + tmpObj.getClassId() + " - " + tmpObj.getClassId());
                tmpObj.setStatus(0);
                localObjectDao.update(tmpObj);
                if (!ignoreLog) {
                    LocalObjectLog log = new LocalObjectLog();
                    log.setId(DaoUtils.createId());
                    log.setTimeOperation(System.currentTimeMillis());
                    log.setTypeOperation(LocalObjectLog.DELETE);
                    log.setIdLocalObject(tmpObj.getId());
                    log.setLocalObject(tmpObj.toByteArray());
                    logDao.saveLocalObjectLog(log);
                }
            }
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    public void deleteLocalObjectsByFilterData(final String objectClass, final Map<String, Object> filterData) throws SQLException {
        deleteLocalObjectsByFilterData(objectClass, filterData, false);
    }

    /**
     * Matches through getObjectsByFilterData, so only status 1 rows whose class data fits the
     * filter are soft-deleted and logged. An empty filter hits every active row of the class.
     */
    public void deleteLocalObjectsByFilterData(final String objectClass, final Map<String, Object> filterData, boolean ignoreLog) throws SQLException {

        try {
            log.info("Cerco gli oggetti " + objectClass + " da eliminare");
            // The matching list is read in full before the loop starts, so the updates in the loop
            // do not change which objects are selected.
            List<LocalObject> tmp = getObjectsByFilterData(objectClass, filterData);
            ConnectionSource connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();
            Dao<LocalObject, String> localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            for (LocalObject tmpObj : tmp) {
                log.info("Elimino " + tmpObj.getClassId() + " - " + tmpObj.getClassId());
                tmpObj.setStatus(0);
                localObjectDao.update(tmpObj);
                if (!ignoreLog) {
                    LocalObjectLog log = new LocalObjectLog();
                    log.setId(DaoUtils.createId());
                    log.setTimeOperation(System.currentTimeMillis());
                    log.setTypeOperation(LocalObjectLog.DELETE);
                    log.setIdLocalObject(tmpObj.getId());
                    log.setLocalObject(tmpObj.toByteArray());
                    logDao.saveLocalObjectLog(log);
                }
            }
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Returns null both when no row has the id and when the row is soft-deleted, so callers cannot
     * tell the two apart. Any failure becomes ServiceException.
     */
    public LocalObject getLocalObject(String idObject) throws ServiceException {
        ConnectionSource connection;
        try {
            Dao<LocalObject, String> localObjectDao;
            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            LocalObject tmp = localObjectDao.queryForId(idObject);
            if (tmp != null && tmp.getStatus() == 1) {
                return tmp;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ServiceException();
        }
    }

    public List<LocalObject> getObjectsByClass(String objectClass) throws SQLException {
        try {
            Dao<LocalObject, String> localObjectDao;

            ConnectionSource connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            QueryBuilder<LocalObject, String> queryBuilder = localObjectDao.queryBuilder();
            // An exact match on classId together with status 1 excludes soft-deleted rows.
            queryBuilder.where().eq("classId", objectClass).and().eq("status", 1);
            return queryBuilder.query();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    public List<LocalObject> getObjectsByClass(String objectClass, long updatedFrom) throws SQLException {
        try {
            ConnectionSource connection;
            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            Dao<LocalObject, String> localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            QueryBuilder<LocalObject, String> queryBuilder = localObjectDao.queryBuilder();
            // The lastUpdate bound is inclusive: with updatedFrom 1000, a row whose lastUpdate is
            // 1000 is returned and one at 999 is not.
            queryBuilder.where().eq("classId", objectClass).and().ge("lastUpdate", updatedFrom).and().eq("status", 1);
            return queryBuilder.query();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    public List<LocalObject> getObjectsByFilterData(final String objectClass, final Map<String, Object> filterData) throws SQLException {

        try {
            Dao<LocalObject, String> localObjectDao;
            ConnectionSource connection;
            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObject.class);
            QueryBuilder<LocalObject, String> queryBuilder = localObjectDao.queryBuilder();
            queryBuilder.where().eq("classId", objectClass).and().eq("status", 1);
            List<LocalObject> tmp = queryBuilder.query();

            // Keep only objects whose class data matches every entry of filterData
            Predicate<LocalObject> predicate = new Predicate<LocalObject>() {
                @Override
                public boolean evaluate(LocalObject localObj) {
                    Map<String, Object> tmp = localObj.toMinervaObject().getClassData();
                    boolean result = true;
                    for (Map.Entry<String, Object> entry : filterData.entrySet()) {
                        String key = entry.getKey();
                        if (!filterData.get(key).equals(tmp.get(key))) {
                            return false;
                        }
                    }
                    return result;
                }
            };

            // Removes the non-matching objects in place from the query result, and that same list
            // is what gets returned.
            CollectionUtils.filter(tmp, predicate);
            return tmp;
        } catch (Exception e) {
            throw new SQLException(e.getMessage());

        }
    }
}
