/*
 * Callback for operations that report only a result code and a message.
 */
package com.drake.mnr.model.callback;

public interface ServiceCallback {

	public void serviceResult(int returnCode, String returnMessage);
}
