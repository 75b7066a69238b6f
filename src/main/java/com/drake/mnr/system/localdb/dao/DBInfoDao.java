/*
 * Persists and reads a single sync timestamp in the local database as a DBInfo row keyed
 * "lastSync", with the number stored as its decimal text.
 */
package com.drake.mnr.system.localdb.dao;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.system.localdb.entity.DBInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBInfoDao {

    private static final Logger log = LoggerFactory.getLogger(DBInfoDao.class);

    /**
     * Replaces the row by deleting any existing one and then creating a new one. Any failure,
     * including a create count of zero, is logged and reported as SQLException "Info not saved".
     */
    public void setLastSync(long lastSync) throws SQLException {

        ConnectionSource connection;
        try {
            Dao<DBInfo, String> dbInfoDao;

            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            DBInfo info = new DBInfo();
            info.setId("lastSync");
            info.setValue("" + lastSync);

            dbInfoDao = DaoManager.createDao(connection, DBInfo.class);
            dbInfoDao.deleteById("lastSync");
            int result = dbInfoDao.create(info);
            if (result <= 0) {
                throw new SQLException("Info not saved");
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new SQLException("Info not saved");
        }
    }

    /**
     * Returns 0 when the row is missing, when its value is not a number, or when the database
     * cannot be reached, since each of these cases throws into the catch.
     */
    public long getLastSync() {
        ConnectionSource connection;
        long result = 0;

        try {
            connection = MinervaClientAbstract.getAbstractIstance().getLocalConnectionDB();

            DBInfo info = DaoManager.<Dao<DBInfo, String>, DBInfo>createDao(connection, DBInfo.class).queryForId("lastSync");
            result = Long.parseLong(info.getValue());
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return result;
    }


}
