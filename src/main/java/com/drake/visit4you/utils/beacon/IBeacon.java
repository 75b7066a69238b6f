/*
 * Holds one decoded iBeacon advertisement; getUuidHexString turns the uuid bytes into text so they
 * can be compared.
 */
package com.drake.visit4you.utils.beacon;

/**
 * An iBeacon advertisement: its 16-byte proximity uuid, major, minor and measured power.
 */
public class IBeacon {

	private byte[] uuid;
	private int major;
	private int minor;
	private int powerValue;

	/**
	 * The uuid as 32 lowercase hex digits, without dashes.
	 */
	public String getUuidHexString() {
		StringBuilder hex = new StringBuilder();
		for (byte b : uuid) {
			// Masking with 0xff keeps negative bytes positive, so byte -1 becomes 255 and prints
			// ff. Each byte gives exactly two digits, so 16 bytes give 32.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public byte[] getUuid() {
		return uuid;
	}

	public void setUuid(byte[] uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getPowerValue() {
		return powerValue;
	}

	public void setPowerValue(int powerValue) {
		this.powerValue = powerValue;
	}
}
