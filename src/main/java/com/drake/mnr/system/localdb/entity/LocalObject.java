/*
 * ORMLite entity for the local_object table that stores a MinervaObject's id, timestamps, review,
 * status and class id as columns, with its class-data map kept as Java-serialized bytes in
 * mapData. The MinervaObject constructor serializes the map, and toMinervaObject reverses it.
 * toByteArray serializes the whole entity. A failure while converting the map is only logged, so
 * the result can lack its map data.
 */
package com.drake.mnr.system.localdb.entity;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.model.data.MinervaObject;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DatabaseTable(tableName = "local_object")
public class LocalObject implements Serializable {

	private static final long serialVersionUID = -4645011174732589972L;

	private static final Logger log = LoggerFactory.getLogger(LocalObject.class);

	/**
	 * Primary key, so saving another LocalObject with the same id addresses the same row.
	 */
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField
	private long lastUpdate;
	
	@DatabaseField
	private int review;
	
	@DatabaseField
	private int status;
	
	@DatabaseField
	private String classId;
	
	/**
	 * Stored as a raw byte column; only toMinervaObject reads it back as a Map.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] mapData;
	
	public LocalObject() {
		
	}
	
	/**
	 * Scalar fields are copied first, so if serializing the class data throws, they are kept and
	 * mapData stays null.
	 */
	public LocalObject(MinervaObject object) {
		this.id = object.getId();
		this.lastUpdate = object.getLastUpdate();
		this.review = object.getReview();
		this.status = object.getStatus();
		this.classId = object.getClassId();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object.getClassData());
			this.mapData = bos.toByteArray();
			oos.close();
			bos.close();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	public MinervaObject toMinervaObject() {
		MinervaObject obj = new MinervaObject();
		// The application id has no column here; it is taken from the client instance each time
		// this runs.
		obj.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
		obj.setId(this.id);
		obj.setLastUpdate(this.lastUpdate);
		obj.setReview(this.review);
		obj.setStatus(this.status);
		obj.setClassId(this.classId);
		try {
			// A null mapData makes this constructor throw; the catch logs it and the object is
			// returned without class data.
			ByteArrayInputStream bis = new ByteArrayInputStream(this.mapData);
			ObjectInputStream ois = new ObjectInputStream(bis);
			// The cast is unchecked; bytes holding another type fail with ClassCastException,
			// which is caught and logged the same way.
			Map<String, Object> value = (Map<String, Object>) ois.readObject();
			ois.close();
			bis.close();
			obj.setClassData(value);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		return obj;
	}
	
	/**
	 * Unlike the constructor, a failure here is logged and then rethrown to the caller.
	 */
	public byte[] toByteArray() throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			byte[] bytes = bos.toByteArray();
			oos.close();
			bos.close();
			
			return bytes;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public byte[] getMapData() {
		return mapData;
	}

	public void setMapData(byte[] mapData) {
		this.mapData = mapData;
	}
	
	/**
	 * The copy refers to the same mapData array as this object, so changing those bytes in place
	 * affects both.
	 */
	@Override
	public LocalObject clone() {
		LocalObject object = new LocalObject();
		object.setId(this.id);
		object.setClassId(this.classId);
		object.setLastUpdate(this.lastUpdate);
		object.setStatus(this.status);
		object.setReview(this.review);
		object.setMapData(this.mapData);
		
		return object;
	}
}
