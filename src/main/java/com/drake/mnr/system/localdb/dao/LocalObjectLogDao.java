/*
 * Creates, deletes and lists LocalObjectLog rows in the local database through ORMLite, on the
 * connection from MinervaClientAbstract. LocalObjectDao appends entries here as it writes objects,
 * and getLocalObjectLogs returns all of them oldest first by timeOperation.
 */
package com.drake.mnr.system.localdb.dao;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.system.localdb.entity.LocalObjectLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalObjectLogDao {

    private static final Logger log = LoggerFactory.getLogger(LocalObjectLogDao.class);

    /**
     * Any failure, including a zero create count, is logged and rethrown as SQLException "Object
     * not saved", which drops the original exception.
     */
    public void saveLocalObjectLog(LocalObjectLog localObjectLog) throws SQLException {

        ConnectionSource connection;
        try {
            Dao<LocalObjectLog, String> localObjectDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();
            localObjectDao = DaoManager.createDao(connection, LocalObjectLog.class);
            int result = localObjectDao.create(localObjectLog);
            if (result <= 0) {
                throw new SQLException("Object not saved");
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new SQLException("Object not saved");
        }
    }

    /**
     * Deletes by the entry's id only; the other fields of the passed object play no part. A
     * missing row gives an SQLException with no message, so the rethrown one also carries a null
     * message.
     */
    public void deleteLocalObjectLog(LocalObjectLog localObjectLog) throws SQLException {

        ConnectionSource connection;
        try {
            Dao<LocalObjectLog, String> localObjectDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();
            localObjectDao = DaoManager.createDao(connection, LocalObjectLog.class);
            int result = localObjectDao.deleteById(localObjectLog.getId());
            if (result <= 0) {
                throw new SQLException();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * An unknown id deletes nothing and is reported as SQLException "Object not deleted".
     */
    public void deleteLocalObjectLog(String idLocalObjectLog) throws SQLException {

        try {
            Dao<LocalObjectLog, String> localObjectDao;
            ConnectionSource connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObjectLog.class);
            int result = localObjectDao.deleteById(idLocalObjectLog);

            if (result <= 0) {
                throw new SQLException("Object not deleted");
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Unlike the other methods, this one logs the caught exception and rethrows it unchanged. The
     * list holds every entry in the table in ascending timeOperation order, and it is empty when
     * there are none.
     */
    public List<LocalObjectLog> getLocalObjectLogs() throws Exception {
        try {
            Dao<LocalObjectLog, String> localObjectDao;
            ConnectionSource connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            localObjectDao = DaoManager.createDao(connection, LocalObjectLog.class);
            QueryBuilder<LocalObjectLog, String> queryBuilder = localObjectDao.queryBuilder();
            queryBuilder.orderBy("timeOperation", true);
            return queryBuilder.query();
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }


}
