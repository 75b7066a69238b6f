/*
 * Synchronizes a local object store with a remote object service in two phases: it replays logged
 * local save, update and delete operations remotely, then pulls objects changed since the
 * persisted sync point. One lazily created instance is shared, and an AtomicBoolean keeps runs
 * from overlapping. The persisted sync point is set to the run's start time only if neither phase
 * throws; the lastSync field separately records when each attempt ended.
 */
package com.drake.mnr.model.system.sync;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.core.objectservice.RemoteObjectService;
import com.drake.mnr.exception.ServiceException;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.MinervaSyncObject;
import com.drake.mnr.model.data.MinervaSyncResponse;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.data.ServiceResult;
import com.drake.mnr.model.system.ResultCode;
import com.drake.mnr.system.localdb.dao.DBInfoDao;
import com.drake.mnr.system.localdb.dao.LocalObjectDao;
import com.drake.mnr.system.localdb.dao.LocalObjectLogDao;
import com.drake.mnr.system.localdb.entity.LocalObject;
import com.drake.mnr.system.localdb.entity.LocalObjectLog;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Synchronizer
{

	/**
	 * Created on the first getIstance call; that method is synchronized, so concurrent first calls
	 * cannot create two instances.
	 */
	private static Synchronizer	istance;

	private static final Logger	log			= LoggerFactory.getLogger(Synchronizer.class);

	/**
	 * Wall-clock milliseconds when the latest execute attempt ended, whatever its outcome; 0
	 * before the first run.
	 */
	private long				lastSync;

	private AtomicBoolean		started		= new AtomicBoolean(false);

	private Synchronizer()
	{

	}

	public static synchronized Synchronizer getIstance()
	{
		if (istance == null)
		{
			istance = new Synchronizer();
		}

		return istance;
	}

	public void execute()
	{
		// A caller arriving during a run returns here without touching started or lastSync,
		// because this return sits outside the try.
		if (!started.compareAndSet(false, true))
		{
			log.info("Synchronizer alredy started");
			return;
		}
		try
		{
			if (!MinervaClientAbstract.getAbstractIstance().isEnableToOnlineSync())
			{
				log.info("OnlineSync is not enabled");
				// Returning inside the try still runs the finally, so the flag is cleared and
				// lastSync refreshed even though nothing was synced.
				return;
			}
			log.info("Start onlineSync");
			// Taken before any network work, so remote changes made during this run fall after the
			// stored sync point and are fetched next time.
			long startSync = System.currentTimeMillis();

			boolean sendedLocalObject = sendLocalChanges();
			if (!sendedLocalObject)
			{
				log.info("localObject send not completed");
				// Aborts before downloading, so the persisted sync point is not advanced while
				// local changes are still pending.
				throw new ServiceException();
			}
			else
			{
				log.info("localObject send completed");
			}
			downloadRemoteObject();
			log.info("download remote object completed");

			DBInfoDao dbInfo = new DBInfoDao();
			// Also reached when downloadRemoteObject returned early on a non-success or null
			// response.
			dbInfo.setLastSync(startSync);
			log.info("OnlineSync completed");
		}
		catch (Exception e)
		{
			log.error("Sync error", e);
		}
		finally
		{
			started.set(false);
			lastSync = System.currentTimeMillis();
		}
	}

	/**
	 * Replays log entries in the order getLocalObjectLogs returns them. The first failing entry
	 * throws out of the loop, so later entries are not attempted and stay logged, and the result
	 * is false. Entries with a null or empty object id, or an operation other than save, update or
	 * delete, are skipped and left in the log.
	 */
	private boolean sendLocalChanges()
	{

		boolean completed = true;
		try
		{

			LocalObjectLogDao logDao = new LocalObjectLogDao();
			List<LocalObjectLog> logObjects = logDao.getLocalObjectLogs();
			log.debug(logObjects.size() + " to send");

			for (LocalObjectLog logObject : logObjects)
			{

				String objectOperation = logObject.getTypeOperation();
				log.debug("send " + objectOperation + " for " + logObject.getIdLocalObject());

				if (logObject.getIdLocalObject() == null || "".equals(logObject.getIdLocalObject()))
				{

					log.debug("non invio l'oggetto...");
					continue;
				}

				if (LocalObjectLog.SAVE.equals(objectOperation))
				{

					manageSavedObject(logObject);

				}
				else if (LocalObjectLog.UPDATE.equals(objectOperation))
				{

					manageUpdatedObject(logObject);

				}
				else if (LocalObjectLog.DELETE.equals(objectOperation))
				{

					manageDeletedObject(logObject);

				}

			}
		}
		catch (Exception e)
		{

			log.error("Send local Object error", e);
			completed = false;
		}
		return completed;
	}

	/**
	 * Deserializes the logged LocalObject and saves it remotely. The log entry is deleted only on
	 * SUCCESS; otherwise it stays for the next run and the failure is thrown. Any exception becomes
	 * a ServiceException.
	 */
	private void manageSavedObject(LocalObjectLog localObjectLog) throws ServiceException
	{

		try
		{

			RemoteObjectService remoteObjService = new RemoteObjectService();
			LocalObjectLogDao logDao = new LocalObjectLogDao();
			ByteArrayInputStream byteIn = new ByteArrayInputStream(localObjectLog.getLocalObject());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			LocalObject localObject = (LocalObject) in.readObject();
			MinervaObject minervaObject = localObject.toMinervaObject();

			ServiceObjectResult result = remoteObjService.save(minervaObject);

			if (ResultCode.SUCCESS.getCode() == result.getReturnCode())
			{

				logDao.deleteLocalObjectLog(localObjectLog);
			}
			else
			{
				throw new ServiceException();
			}
		}
		catch (Exception e)
		{

			log.error(e.getMessage());
			throw new ServiceException();
		}

	}

	/**
	 * Same steps as manageSavedObject, but sends the object with update; the log entry is deleted
	 * only on SUCCESS.
	 */
	private void manageUpdatedObject(LocalObjectLog localObjectLog) throws ServiceException
	{

		try
		{

			RemoteObjectService remoteObjService = new RemoteObjectService();
			LocalObjectLogDao logDao = new LocalObjectLogDao();
			ByteArrayInputStream byteIn = new ByteArrayInputStream(localObjectLog.getLocalObject());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			LocalObject localObject = (LocalObject) in.readObject();
			MinervaObject minervaObject = localObject.toMinervaObject();

			ServiceObjectResult result = remoteObjService.update(minervaObject);

			if (ResultCode.SUCCESS.getCode() == result.getReturnCode())
			{

				logDao.deleteLocalObjectLog(localObjectLog);
			}
			else
			{
				throw new ServiceException();
			}
		}
		catch (Exception e)
		{

			log.error(e.getMessage());
			throw new ServiceException();
		}

	}

	/**
	 * Same deserialization as the other handlers, but only the class id and object id are sent,
	 * through deleteObject.
	 */
	private void manageDeletedObject(LocalObjectLog localObjectLog) throws ServiceException
	{

		try
		{

			RemoteObjectService remoteObjService = new RemoteObjectService();
			LocalObjectLogDao logDao = new LocalObjectLogDao();
			ByteArrayInputStream byteIn = new ByteArrayInputStream(localObjectLog.getLocalObject());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			LocalObject localObject = (LocalObject) in.readObject();
			MinervaObject minervaObject = localObject.toMinervaObject();

			ServiceResult result = remoteObjService.deleteObject(minervaObject.getClassId(), minervaObject.getId());

			if (ResultCode.SUCCESS.getCode() == result.getReturnCode())
			{

				logDao.deleteLocalObjectLog(localObjectLog);
			}
			else
			{
				throw new ServiceException();
			}
		}
		catch (Exception e)
		{

			log.error(e.getMessage());
			throw new ServiceException();
		}

	}

	/**
	 * Pulls remote changes since the persisted sync point. A non-success response or a null list
	 * ends the method quietly, which execute treats as success; a failing object fetch throws
	 * partway, leaving earlier objects already applied locally.
	 */
	public void downloadRemoteObject() throws ServiceException
	{
		DBInfoDao infoDao = new DBInfoDao();
		// This local shadows the field: it is the persisted sync point from DBInfoDao, not the
		// in-memory end time.
		long lastSync = infoDao.getLastSync();

		RemoteObjectService remoteObjService = new RemoteObjectService();
		LocalObjectDao localObjectDao = new LocalObjectDao();

		MinervaSyncResponse response = remoteObjService.getObjectsToSync(lastSync);

		if (ResultCode.SUCCESS.getCode() != response.getReturnCode())
		{
			return;
		}

		List<MinervaSyncObject> tmp = response.getSyncObjects();

		if (tmp == null)
		{
			return;
		}
		for (MinervaSyncObject syncObject : tmp)
		{
			String idObject = syncObject.getIdObject();
			String classObj = syncObject.getClassId();
			// Status 0 removes the local copy; no remote fetch is made for it.
			if (syncObject.getStatus() == 0)
			{
				localObjectDao.deleteLocalObject(idObject, true);
				continue;
			}
			LocalObject tmpLocal = localObjectDao.getLocalObject(idObject);

			MinervaQuery query = new MinervaQuery(classObj);
			query.setApplicationId(MinervaClientAbstract.getAbstractIstance().getApplicationId());
			Map<String, Object> filter = new HashMap<String, Object>();
			filter.put("_id", idObject);
			query.setFilterData(filter);

			// Only id, class id and status are read from the sync entry, so the full object is
			// fetched with a query filtering _id within its class.
			ServiceObjectResult resultObj = remoteObjService.getObject(query);

			if (ResultCode.SUCCESS.getCode() != resultObj.getReturnCode())
			{
				throw new ServiceException();
			}

			MinervaObject tmpRemote = resultObj.getObject();
			LocalObject localObject = new LocalObject(tmpRemote);

			// Whether a local row with this id exists decides save versus update; its contents are
			// not compared with the remote copy.
			if (tmpLocal == null)
			{
				localObjectDao.saveLocalObject(localObject, true);
			}
			else
			{
				localObjectDao.updateLocalObject(localObject, true);
			}
		}
	}

	/**
	 * In-memory end time of the last execute attempt, not the persisted sync point used for
	 * downloads.
	 */
	public long getLastSync()
	{
		return lastSync;
	}
}
