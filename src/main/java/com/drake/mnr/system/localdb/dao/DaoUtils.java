package com.drake.mnr.system.localdb.dao;

import com.drake.mnr.model.system.MongoId;

public class DaoUtils {

    private DaoUtils() {
    }

    /**
     * Returns the hex string of a new MongoId; the class lock serializes concurrent calls.
     */
    public synchronized static String createId() {
        MongoId id = new MongoId();
        return id.toHexString();
    }
}
