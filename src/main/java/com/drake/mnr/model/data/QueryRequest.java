/*
 * Request that carries one MinervaQuery, so the query criteria travel inside a GenericRequest.
 */
package com.drake.mnr.model.data;

public class QueryRequest extends GenericRequest {

	/** Default serial id */
	private static final long serialVersionUID = 1L;

	private MinervaQuery minervaQuery;

	public MinervaQuery getMinervaQuery() {
		return minervaQuery;
	}

	public void setMinervaQuery(MinervaQuery minervaQuery) {
		this.minervaQuery = minervaQuery;
	}

}
