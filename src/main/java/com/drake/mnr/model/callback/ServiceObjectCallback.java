/*
 * Callback that delivers one MinervaObject together with the result code and a message.
 */
package com.drake.mnr.model.callback;

import com.drake.mnr.model.data.MinervaObject;

public interface ServiceObjectCallback {

	public void serviceObjectResult(int returnCode, String returnMessage, MinervaObject minervaObject);
}
