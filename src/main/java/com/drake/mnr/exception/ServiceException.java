/*
 * Checked exception for service failures; its only constructor sets no message or cause.
 */
package com.drake.mnr.exception;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 8702325807103866470L;

	public ServiceException() {
		// empty constructor
	}
}
