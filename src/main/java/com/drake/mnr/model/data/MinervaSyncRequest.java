/*
 * Request that carries a single long lastSync value, matching the argument of getObjectsToSync.
 */
package com.drake.mnr.model.data;

public class MinervaSyncRequest extends GenericRequest {

	/** Default serial id */
	private static final long serialVersionUID = 1L;

	private long lastSync;

	public long getLastSync() {
		return lastSync;
	}

	public void setLastSync(long lastSync) {
		this.lastSync = lastSync;
	}
}
