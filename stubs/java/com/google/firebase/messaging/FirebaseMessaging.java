package com.google.firebase.messaging;

/**
 * STAND-IN for Firebase Cloud Messaging, which is not served here: a plain replacement that only
 * remembers the topics the app subscribes to. No push message is ever delivered.
 */
public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private final java.util.Set<String> topics = new java.util.HashSet<String>();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
	}
}
