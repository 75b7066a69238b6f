/*
 * Serializable record of the data server: its identity, owning application, class, last update
 * time, status and review counters, and a map of class data. get reads one class data entry
 * without the caller first checking whether the map was ever set.
 */
package com.drake.mnr.model.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A stored object of the data server: its class, its owner application and its data.
 */
public class MinervaObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String applicationId;
	private String classId;
	private long lastUpdate;
	private int status;
	private int review;
	/**
	 * Keyed by field name and null until setClassData. The getter returns this same map, so a
	 * caller that changes it changes the object, as the tests do before saving.
	 */
	private Map<String, Object> classData;

	/**
	 * The value of classData under key, null when absent.
	 */
	public Object get(String key) {
		// A null map answers null for every key, the same as a missing key.
		return classData == null ? null : classData.get(key);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReview() {
		return review;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public Map<String, Object> getClassData() {
		return classData;
	}

	public void setClassData(Map<String, Object> classData) {
		this.classData = classData;
	}
}
