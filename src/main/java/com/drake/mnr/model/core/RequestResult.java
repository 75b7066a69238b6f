/*
 * Plain holder for one HTTP request's outcome: a ResultCode value, which is 0 until set, and the
 * JSON body.
 */
package com.drake.mnr.model.core;

/**
 * Outcome of an HTTP request: a ResultCode value and the JSON body, null when there is none.
 */
public class RequestResult {

	private int resultCode;
	private String jsonResult;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getJsonResult() {
		return jsonResult;
	}

	public void setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
	}
}
