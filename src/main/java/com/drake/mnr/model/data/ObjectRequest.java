/*
 * Request that carries one MinervaObject as its payload, with plain accessors and no other state.
 */
package com.drake.mnr.model.data;

public class ObjectRequest extends GenericRequest {

	/** Default serial id */
	private static final long serialVersionUID = 1L;

	private MinervaObject minervaObject;

	public MinervaObject getMinervaObject() {
		return minervaObject;
	}

	public void setMinervaObject(MinervaObject minervaObject) {
		this.minervaObject = minervaObject;
	}
}
