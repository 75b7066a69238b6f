/*
 * Callback that receives a login outcome code, a message and the user object.
 */
package com.drake.mnr.model.callback;

import com.drake.mnr.model.data.MinervaUser;

public interface LoginCallback {

	public <T extends MinervaUser> void loginResult(int returnCode, String returnMessage, T user);
}
