/*
 * Callback for bean list queries, receiving the result code, a message and the typed list.
 */
package com.drake.mnr.model.callback;

import com.drake.mnr.model.data.MinervaBean;

import java.util.List;

public interface ServiceBeansCallback {

	public <T extends MinervaBean> void serviceBeansResult(int returnCode, String returnMessage, List<T> beans);
}
