/*
 * Callback that delivers a list of MinervaObject results together with the result code and a
 * message.
 */
package com.drake.mnr.model.callback;

import com.drake.mnr.model.data.MinervaObject;

import java.util.List;

public interface ServiceObjectsCallback {

	public void serviceObjectsResult(int returnCode, String returnMessage, List<MinervaObject> minervaObjects);
}
