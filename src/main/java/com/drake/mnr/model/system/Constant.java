/*
 * String constants shared across the client: a logging tag and four field-name keys, with
 * instantiation blocked.
 */
package com.drake.mnr.model.system;

public class Constant
{

	public static final String	TAG					= "MinervaClient";

	public static final String	STATUS				= "status";

	public static final String	LAST_UPDATE			= "lastUpdate";

	public static final String	OBJECT_ID			= "objectId";

	public static final String	CLASS_ID			= "classId";


	private Constant()
	{

	}
}
