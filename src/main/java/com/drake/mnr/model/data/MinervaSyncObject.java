/*
 * Reports, by id and class, one object changed on the server since the last sync; a status of 0
 * marks a deletion, the same 0 that a deleted local row keeps.
 */
package com.drake.mnr.model.data;

/**
 * An object changed on the server since the last sync; status 0 means deleted.
 */
public class MinervaSyncObject {

	private String idObject;
	private String classId;
	private int status;

	public String getIdObject() {
		return idObject;
	}

	public void setIdObject(String idObject) {
		this.idObject = idObject;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
