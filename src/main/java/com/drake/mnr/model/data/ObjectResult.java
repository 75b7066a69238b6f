/*
 * Response carrying one MinervaObject in its object field, which stays null until setObject is
 * called.
 */
package com.drake.mnr.model.data;

public class ObjectResult extends GenericResponse {

	/** Default serial id */
	private static final long serialVersionUID = 8317114542010712253L;

	private MinervaObject object;

	public MinervaObject getObject() {
		return object;
	}

	public void setObject(MinervaObject object) {
		this.object = object;
	}

}
