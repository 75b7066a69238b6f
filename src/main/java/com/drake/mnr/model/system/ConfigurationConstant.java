/*
 * Non-instantiable class with only a private constructor and no other members.
 */
package com.drake.mnr.model.system;

public class ConfigurationConstant
{

	private ConfigurationConstant()
	{

	}
}
