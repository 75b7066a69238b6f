/*
 * Tests the user flow of MinervaUser and MinervaClient against this class's DataServer: sign-up
 * through MinervaUser.save, then login, then password reset. The callback-based calls are turned
 * into blocking ones with futures, so the test can assert on the code and the user they deliver.
 * The steps depend on their order: a user must be signed up before logging in, and the reset asks
 * for the mail of a user already signed up.
 */
package com.drake.mnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drake.mnr.model.callback.LoginCallback;
import com.drake.mnr.model.data.MinervaUser;
import com.drake.mnr.model.system.ResultCode;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Sign-up, login and password reset. */
public class UsersTest extends RemoteTestSupport {


	/**
	 * The mail is the username at a fixed domain and the password is always the same text, so the
	 * logins below use that text.
	 */
	private static MinervaUser user(String username, int userStatus) {
		MinervaUser user = new MinervaUser();
		user.setUsername(username);
		user.setMail(username + "@example.org");
		user.setPassword("segreta");
		user.setUserStatus(userStatus);
		return user;
	}

	private static int signUp(MinervaUser user) throws Exception {
		// Blocks until save calls back and gives the result code that the callback reported.
		return Await.<Integer>result(done -> user.save((code, message) -> done.complete(code)));
	}

	/**
	 * Gives the code and the user delivered to the LoginCallback, in that order, waiting at most
	 * 15 seconds. loginResult is a generic method, so it needs an anonymous class; a lambda cannot
	 * implement it.
	 */
	private static Object[] login(String username, String password) throws Exception {
		CompletableFuture<Object[]> result = new CompletableFuture<Object[]>();
		MinervaClient.getIstance().login(username, password, MinervaUser.class, new LoginCallback() {
			public <T extends MinervaUser> void loginResult(int code, String message, T user) {
				result.complete(new Object[] { code, user });
			}
		});
		return result.get(15, TimeUnit.SECONDS);
	}

	@Test
	public void signUpLoginAndPasswordReset() throws Exception {
		// Taken before sign-up, so the login time the user gets must fall at or after it.
		long before = System.currentTimeMillis();
		assertEquals(ResultCode.SUCCESS.getCode(), signUp(user("anna", MinervaUser.ACTIVE)));
		// A second sign-up with the same username is refused.
		assertEquals(ResultCode.USER_ALREDY_EXISTS.getCode(), signUp(user("anna", MinervaUser.ACTIVE)));

		Object[] ok = login("anna", "segreta");
		assertEquals(ResultCode.SUCCESS.getCode(), ok[0]);
		MinervaUser anna = (MinervaUser) ok[1];
		assertEquals("anna@example.org", anna.getMail());
		assertTrue(anna.getLastLogin() >= before);

		// A wrong password gives USERNAME_OR_PASSWORD_INVALID and no user object.
		Object[] wrong = login("anna", "sbagliata");
		assertEquals(ResultCode.USERNAME_OR_PASSWORD_INVALID.getCode(), wrong[0]);
		assertNull(wrong[1]);

		// A user created with TO_BE_CONFIRMED status can sign up, but login answers
		// USER_TO_BE_CONFIRM.
		assertEquals(ResultCode.SUCCESS.getCode(), signUp(user("bruno", MinervaUser.TO_BE_CONFIRMED)));
		assertEquals(ResultCode.USER_TO_BE_CONFIRM.getCode(), login("bruno", "segreta")[0]);

		// Reset succeeds for the mail of a signed-up user; a mail that no user has gives
		// HTTP_REQUEST_ERROR.
		assertEquals(ResultCode.SUCCESS.getCode(), MinervaClient.getIstance().resetPassword("anna@example.org").getReturnCode());
		assertEquals(ResultCode.HTTP_REQUEST_ERROR.getCode(), MinervaClient.getIstance().resetPassword("nessuno@example.org").getReturnCode());
	}
}
