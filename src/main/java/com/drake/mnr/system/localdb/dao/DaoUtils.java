package com.drake.mnr.system.localdb.dao;

import org.bson.types.ObjectId;

public class DaoUtils {

    private DaoUtils() {
    }

    /**
     * Returns the hex string of a new ObjectId; the class lock serializes concurrent calls.
     */
    public synchronized static String createId() {
        ObjectId id = new ObjectId();
        return id.toHexString();
    }
}
