/*
 * Serializable base of client call results: the return code, to compare with ResultCode values,
 * and its message, which are 0 and null until the call sets them.
 */
package com.drake.mnr.model.data;

import java.io.Serializable;

/**
 * Outcome of a client call: a ResultCode value and its message.
 */
public class ServiceResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int returnCode;
	private String returnMessage;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
