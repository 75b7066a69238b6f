/*
 * Service result that also carries one MinervaObject, stored and returned through plain accessors
 * with no checks.
 */
package com.drake.mnr.model.data;

public class ServiceObjectResult extends ServiceResult
{

	private static final long	serialVersionUID	= 8317114542010712253L;

	private MinervaObject		object;

	public MinervaObject getObject()
	{
		return object;
	}

	public void setObject(MinervaObject object)
	{
		this.object = object;
	}

}
