/*
 * Broadcast receiver that takes no action on any broadcast it receives.
 */
package com.drake.visit4you.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BlueBootStarter extends BroadcastReceiver{
	
	@Override 
	public void onReceive(Context context, Intent intent) {
	}

}
