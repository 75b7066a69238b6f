package com.drake.mnr.model.callback;

public interface RequestCallback {

	/**
	 * Reports a request outcome as a code and the JSON that the server answered, null when none
	 * came.
	 */
	public void resultRequest(int resultCode, String jsonResult);

}
