/*
 * User bean registered under the @Bean name minerva_user, with username, mail, password, lastLogin
 * and userStatus mapped as @BeanField entries. save runs on a new thread. It first checks whether
 * the username exists and reports USER_ALREDY_EXISTS if so; otherwise it saves through the
 * user-specific path with the user flag set. update mirrors the base class but is synchronized,
 * and delete always throws UnsupportedOperationException.
 */
package com.drake.mnr.model.data;

import com.drake.mnr.annotation.Bean;
import com.drake.mnr.annotation.BeanField;
import com.drake.mnr.core.ObjectService;
import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceCallback;
import com.drake.mnr.model.system.ResultCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Bean(name = MinervaUser.USER_BEAN_NAME)
public class MinervaUser extends MinervaBean {

	public static final String USER_BEAN_NAME = "minerva_user";
	public static final String USER_ID_FIELD = "userId";
	public static final int TO_BE_CONFIRMED = 0;
	public static final int ACTIVE = 1;

	private static final long serialVersionUID = -8207591872418920293L;

	private static final Logger log = LoggerFactory.getLogger(MinervaUser.class);

	@BeanField(name = "username")
	protected String username;

	@BeanField(name = "mail")
	protected String mail;

	@BeanField(name = "password")
	protected String password;

	@BeanField(name = "lastLogin")
	protected long lastLogin;

	@BeanField(name = "userStatus")
	protected int userStatus;

	@Override
	public void delete(ServiceCallback callback) {
		// Users cannot be deleted through the bean; every call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void save(final ServiceCallback callback) {
		log.info("Start user save");
		// The existence check and the save start on this new thread, so save returns before either
		// has finished and the callback runs later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObjectService objectService = new ObjectService();
				// When the username is already present, the flow ends here and no save is
				// attempted.
				if (objectService.userExists(getUsername())) {
					log.info("user alredy exists");
					callback.serviceResult(ResultCode.USER_ALREDY_EXISTS.getCode(), "User alredy exists");
				} else {
					log.info("user not exists proced to save");
					saveUser(callback);
				}
			}
		}).start();
	}

	private void saveUser(ServiceCallback callback) {
		ObjectService objectService = new ObjectService();
		// The trailing true marks this as a user object, matching the userObject flag of the save
		// overloads.
		objectService.saveUser(this, new ServiceBeanCallback() {

			@Override
			public <T extends MinervaBean> void serviceBeanResult(int returnCode, String returnMessage, T bean) {

				if (ResultCode.SUCCESS.getCode() == returnCode) {
					setId(bean.getId());
					setLastUpdate(bean.getLastUpdate());
					setStatus(bean.getStatus());
					setReview(bean.getReview());
				}

				callback.serviceResult(returnCode, returnMessage);
			}
		}, true);
	}

	@Override
	public synchronized void update(final ServiceCallback callback) {

		ObjectService objectService = new ObjectService();
		objectService.update(this, new ServiceBeanCallback() {
			@Override
			public <T extends MinervaBean> void serviceBeanResult(int returnCode, String returnMessage, T bean) {

				if (ResultCode.SUCCESS.getCode() == returnCode) {
					setId(bean.getId());
					setLastUpdate(bean.getLastUpdate());
					setStatus(bean.getStatus());
					setReview(bean.getReview());
				}

				callback.serviceResult(returnCode, returnMessage);
			}
		});
	}

	// getter & setter

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(long lastLogin) {
		this.lastLogin = lastLogin;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

}
