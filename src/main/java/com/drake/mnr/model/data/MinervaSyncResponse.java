/*
 * Response holding a list of MinervaSyncObject entries; no constructor initializes it, so it stays
 * null until set.
 */
package com.drake.mnr.model.data;

import java.util.List;

public class MinervaSyncResponse extends GenericResponse {

	/** Default serial id */
	private static final long serialVersionUID = 1L;

	private List<MinervaSyncObject> syncObjects;

	public List<MinervaSyncObject> getSyncObjects() {
		return syncObjects;
	}

	public void setSyncObjects(List<MinervaSyncObject> syncObjects) {
		this.syncObjects = syncObjects;
	}
}
