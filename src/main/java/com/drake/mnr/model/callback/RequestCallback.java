package com.drake.mnr.model.callback;

public interface RequestCallback {

	/**
	 * Reports a request outcome as a code and message only.
	 */
	public void resultRequest(int resultCode, String resultMessage);

}
