/*
 * Service result that carries a list of MinervaObjects; the list is stored and returned as given
 * and may be null.
 */
package com.drake.mnr.model.data;

import java.util.List;

public class ServiceObjectsResult extends ServiceResult
{

	private static final long	serialVersionUID	= 8317114542010712253L;

	private List<MinervaObject>	objects;

	public List<MinervaObject> getObjects()
	{
		return objects;
	}

	public void setObjects(List<MinervaObject> objects)
	{
		this.objects = objects;
	}

}
