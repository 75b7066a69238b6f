/*
 * Receives each parsed beacon and its estimated distance, which is -1 when rssi is 0.
 */
package com.drake.visit4you.utils.beacon;

public interface IBeaconListener {
	public void beaconDiscovered(IBeacon beacon, double distance);
}
