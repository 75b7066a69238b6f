/*
 * ORMLite entity for the local_object_log table that records one operation on a local object. Each
 * row holds the kind of operation as one of the string constants, when it happened, the id of the
 * affected object and a byte snapshot.
 */
package com.drake.mnr.system.localdb.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "local_object_log")
public class LocalObjectLog {
	
	/**
	 * SAVE, UPDATE and DELETE are the values meant for typeOperation.
	 */
	public static final String SAVE = "save";

	public static final String UPDATE = "update";

	public static final String DELETE = "delete";
	
	@DatabaseField(id = true)
	private String id;
	
	/**
	 * Separate from this row's own id, so many log rows can point to one local object.
	 */
	@DatabaseField
	private String idLocalObject;

	/**
	 * Holds bytes rather than a LocalObject instance, despite the name.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] localObject;
	
	@DatabaseField
	private long timeOperation;
	
	@DatabaseField
	private String typeOperation;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public long getTimeOperation() {
		return timeOperation;
	}
	
	public void setTimeOperation(long timeOperation) {
		this.timeOperation = timeOperation;
	}
	
	public String getTypeOperation() {
		return typeOperation;
	}
	
	public void setTypeOperation(String typeOperation) {
		this.typeOperation = typeOperation;
	}

	public String getIdLocalObject() {
		return idLocalObject;
	}

	public void setIdLocalObject(String idLocalObject) {
		this.idLocalObject = idLocalObject;
	}
	
	public byte[] getLocalObject() {
		return localObject;
	}
	
	public void setLocalObject(byte[] localObject) {
		this.localObject = localObject;
	}
}
