/*
 * Describes a class data value that is not a primitive type by its Java class name, a type string
 * and its JSON text; every field stays null until set.
 */
package com.drake.mnr.model.data;

/**
 * A class data value that is not a primitive, sent as its Java class and its JSON.
 */
public class MinervaObjectField {

	private String javaClass;
	private String type;
	private String json;

	public String getJavaClass() {
		return javaClass;
	}

	public void setJavaClass(String javaClass) {
		this.javaClass = javaClass;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
