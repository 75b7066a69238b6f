/*
 * Serializable base holding the application id that every request to the services carries;
 * getRequestKey returns null here and subclasses may override it.
 */
package com.drake.mnr.model.data;

import java.io.Serializable;

/**
 * Base of the requests sent to the services; getRequestKey names the property that holds the
 * service address.
 */
public class GenericRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applicationId;

	public String getRequestKey() {
		return null;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
}
