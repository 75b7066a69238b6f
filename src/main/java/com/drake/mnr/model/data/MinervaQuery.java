/*
 * Names the class and the application to search and the entries that an object's data must hold.
 * putFilter creates the map on first use, so a query without filters keeps filterData null, which
 * the tests show lists the whole class.
 */
package com.drake.mnr.model.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Selects the objects of one class whose data holds every entry of filterData; filterData stays
 * null until a filter is put or set.
 */
public class MinervaQuery {

	private String classId;
	private String applicationId;
	private Map<String, Object> filterData;

	public MinervaQuery() {
	}

	public MinervaQuery(String classId) {
		this.classId = classId;
	}

	public void putFilter(String key, Object value) {
		// A repeated key replaces its earlier value.
		if (filterData == null) {
			filterData = new HashMap<String, Object>();
		}
		filterData.put(key, value);
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public Map<String, Object> getFilterData() {
		return filterData;
	}

	public void setFilterData(Map<String, Object> filterData) {
		this.filterData = filterData;
	}
}
