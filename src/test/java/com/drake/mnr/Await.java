/*
 * Turns a callback-style call into a blocking one.
 */
package com.drake.mnr;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Waits for what a callback-style call hands to its callback. */
public final class Await {

	private Await() {
	}

	public static <T> T result(Consumer<CompletableFuture<T>> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		call.accept(result);
		// Waits at most 15 seconds for the callback to complete the future, then throws
		// TimeoutException.
		return result.get(15, TimeUnit.SECONDS);
	}
}
