/*
 * Maps Java primitive, wrapper and String class names to short type names. Each primitive and its
 * wrapper share one name, so INT and INT_O both report int.
 */
package com.drake.mnr.model.system;

public enum PrimitiveTypes
{
	INT("int", int.class.getName()),
	DOUBLE("double", double.class.getName()),
	FLOAT("float", float.class.getName()),
	SHORT("short", short.class.getName()),
	LONG("long", long.class.getName()),
	BYTE("byte", byte.class.getName()),
	CHAR("char", char.class.getName()),
	BOOLEAN("boolean", boolean.class.getName()),
	STRING("string", String.class.getName()),
	INT_O("int", Integer.class.getName()),
	DOUBLE_O("double", Double.class.getName()),
	FLOAT_O("float", Float.class.getName()),
	SHORT_O("short", Short.class.getName()),
	LONG_O("long", Long.class.getName()),
	BYTE_O("byte", Byte.class.getName()),
	CHAR_O("char", Character.class.getName()),
	BOOLEAN_O("boolean", Boolean.class.getName());

	private String	name;

	private String	javaClass;

	private PrimitiveTypes(String name, String javaClass)
	{

		this.name = name;
		this.javaClass = javaClass;

	}

	/**
	 * Compares against the fully qualified getName values, so "int" and "java.lang.Integer" give
	 * true, while "Integer" or "java.lang.Object" give false; a null argument gives false because
	 * equals(null) is false.
	 */
	public static boolean isPrimitiveType(String javaClass)
	{

		for (PrimitiveTypes primitiveType : PrimitiveTypes.values())
		{

			if (primitiveType.getJavaClass().equals(javaClass))
			{
				return true;
			}
		}

		return false;
	}

	public String getName()
	{
		return name;
	}

	protected void setName(String name)
	{
		this.name = name;
	}

	public String getJavaClass()
	{
		return javaClass;
	}

	protected void setJavaClass(String javaClass)
	{
		this.javaClass = javaClass;
	}

}
