/*
 * Callback for single-bean operations, receiving the result code, a message and the bean.
 */
package com.drake.mnr.model.callback;

import com.drake.mnr.model.data.MinervaBean;

public interface ServiceBeanCallback {

	public <T extends MinervaBean> void serviceBeanResult(int returnCode, String returnMessage, T bean);
}
