/*
 * Quartz job that runs the shared Synchronizer on each trigger; a trigger firing during a run
 * returns at once.
 */
package com.drake.mnr.model.system.sync;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SynchronizerJob implements Job
{

	@Override
	public void execute(JobExecutionContext executionContext) throws JobExecutionException
	{
		Synchronizer synchronizer = Synchronizer.getIstance();
		synchronizer.execute();
	}

}
