/*
 * Android Service without binding: onBind returns null, so it can be started but not bound.
 */
package com.drake.visit4you.context;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that Application starts; it offers no binding.
 */
public class BlueService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
