/*
 * Base class for server-backed beans that save, update, refresh and delete themselves, creating a
 * fresh ObjectService for each call. The four server-assigned fields (id, lastUpdate, status and
 * review) are copied back only when the returned code equals ResultCode.SUCCESS. The caller's
 * ServiceCallback then receives the same code and message. refresh rereads the bean using the name
 * from the subclass's @Bean annotation plus the current id, so an id must already exist, for
 * example from a successful save. delete also sends the current id.
 */
package com.drake.mnr.model.data;

import com.drake.mnr.annotation.Bean;
import com.drake.mnr.annotation.BeanField;
import com.drake.mnr.core.ObjectService;
import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceCallback;
import com.drake.mnr.model.callback.ServiceObjectCallback;
import com.drake.mnr.model.system.ResultCode;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinervaBean implements Serializable {

	/** Default serial id */
	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(MinervaBean.class);

	/** set from the server response */
	private String id;

	/** set from the server response */
	private long lastUpdate;

	/** set from the server response */
	private int status;

	/** set from the server response */
	private int review;

	// methods

	public void save(final ServiceCallback callback) {

		ObjectService objectService = new ObjectService();
		// The anonymous callback writes into this instance, so the result changes the bean the
		// caller already holds rather than producing a new one.
		objectService.save(this, new ServiceBeanCallback() {
			@Override
			public <T extends MinervaBean> void serviceBeanResult(int returnCode, String returnMessage, T bean) {

				// On failure the fields keep their old values; for example, a failed first save
				// leaves id null.
				if (ResultCode.SUCCESS.getCode() == returnCode) {
					id = bean.getId();
					lastUpdate = bean.getLastUpdate();
					status = bean.getStatus();
					review = bean.getReview();
				}

				callback.serviceResult(returnCode, returnMessage);
			}
		});
	}

	public void update(final ServiceCallback callback) {

		ObjectService objectService = new ObjectService();
		objectService.update(this, new ServiceBeanCallback() {
			@Override
			public <T extends MinervaBean> void serviceBeanResult(int returnCode, String returnMessage, T bean) {

				if (ResultCode.SUCCESS.getCode() == returnCode) {
					id = bean.getId();
					lastUpdate = bean.getLastUpdate();
					status = bean.getStatus();
					review = bean.getReview();
				}

				callback.serviceResult(returnCode, returnMessage);
			}
		});
	}

	public void refresh(final ServiceCallback callback) {

		// Subclasses must carry @Bean; without it getAnnotation yields null and the name lookup
		// throws before any request is made.
		Bean objBean = this.getClass().getAnnotation(Bean.class);
		ObjectService objectService = new ObjectService();
		objectService.getObject(objBean.name(), this.id, new ServiceObjectCallback() {

			@Override
			public void serviceObjectResult(int returnCode, String returnMessage, MinervaObject minervaObject) {

				if (ResultCode.SUCCESS.getCode() == returnCode) {
					Field[] fields;
					id = minervaObject.getId();
					lastUpdate = minervaObject.getLastUpdate();
					status = minervaObject.getStatus();
					review = minervaObject.getReview();

					// Only fields declared on the concrete class are filled here; @BeanField
					// fields declared on a superclass between it and MinervaBean are not reached.
					fields = MinervaBean.this.getClass().getDeclaredFields();

					for (Field f : fields) {

						BeanField objField = f.getAnnotation(BeanField.class);
						if (objField != null) {

							// A key missing from classData leaves the field's current value
							// untouched. Values are assigned as they are, so a value whose type
							// does not match the field makes set throw, and only the log records
							// it.
							if (minervaObject.getClassData().containsKey(objField.name())) {
								try {
									f.setAccessible(true);
									f.set(MinervaBean.this, minervaObject.getClassData().get(objField.name()));
								} catch (Exception e) {
									log.error(e.getMessage());
								}
							}
						}
					}
				}

				callback.serviceResult(returnCode, returnMessage);
			}
		});
	}

	public void delete(ServiceCallback callback) {

		ObjectService objectService = new ObjectService();
		// Passes the runtime subclass along with the id; the caller's callback is handed over
		// directly, so a delete changes no field of this bean.
		objectService.deleteObject(this.id, MinervaBean.this.getClass(), callback);
	}

	// getters, setters

	public String getId() {
		return id;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public int getStatus() {
		return status;
	}

	public int getReview() {
		return review;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setReview(int review) {
		this.review = review;
	}

	@Override
	public String toString() {
		// Lists only the four base fields, not any subclass data.
		String result = "";

		result += "id:" + id + ",";
		result += "lastUpdate:" + lastUpdate + ",";
		result += "status:" + status + ",";
		result += "review:" + review;

		return result;
	}
}
