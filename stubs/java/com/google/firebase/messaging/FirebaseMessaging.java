package com.google.firebase.messaging;

/**
 * STAND-IN for Firebase Cloud Messaging, which is not served here: a plain replacement whose topic
 * subscription does nothing. No push message is ever delivered.
 */
public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns void, unlike Firebase's subscribeToTopic, which returns a Task<Void> that completes
	 * once the subscription is made.
	 */
	public void subscribeToTopic(String topic) {
	}
}
