/*
 * OrmLite entity for table db_info, holding one string value per id.
 */
package com.drake.mnr.system.localdb.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named value of the local database, such as the last sync time.
 */
@DatabaseTable(tableName = "db_info")
public class DBInfo {

	/**
	 * Primary key: each id names at most one row.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
