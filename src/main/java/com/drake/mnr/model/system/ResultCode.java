/*
 * Enumerates call outcomes, each with the int code stored in results and a description for
 * display.
 */
package com.drake.mnr.model.system;

public enum ResultCode
{
	SUCCESS(1, "Success"),
	CONNECTION_ERROR(2, "Connection error"),
	HTTP_REQUEST_ERROR(3, "Http request error"),
	SQL_EXCEPTION(4, "Local database error"),
	USER_ALREDY_EXISTS(5, "User alredy exists"),
	USER_TO_BE_CONFIRM(6, "User to be confirmed"),
	USERNAME_OR_PASSWORD_INVALID(7, "Username or password invalid");

	private int		code;

	private String	description;

	/**
	 * Codes run from 1 to 7 in declaration order, so 0, an unset result code, matches none of
	 * them.
	 */
	private ResultCode(int code, String description)
	{
		this.code = code;
		this.description = description;
	}

	public int getCode()
	{
		return code;
	}

	public String getDescription()
	{
		return description;
	}
}
