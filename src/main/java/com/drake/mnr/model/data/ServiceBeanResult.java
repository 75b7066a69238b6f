/*
 * Adds one bean of type T to a client call's code and message; getObject is null until set.
 */
package com.drake.mnr.model.data;

/**
 * Result holding one bean; it stays null until set.
 */
public class ServiceBeanResult<T extends MinervaBean> extends ServiceResult {

	private static final long serialVersionUID = 1L;

	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}
}
