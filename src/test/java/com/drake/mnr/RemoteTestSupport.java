/*
 * Starts one DataServer per test class through StandIn and points MinervaClient at it before any
 * test runs, then stops the server after the last test. Passing a null local path makes StandIn
 * select remote-only mode.
 */
package com.drake.mnr;

import com.drake.stubs.DataServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Each test class gets its own data server stand-in and a remote-only client pointed at it. */
public abstract class RemoteTestSupport {

	/**
	 * Static so that subclasses can reuse its address when they re-initialise the client.
	 */
	protected static DataServer server;

	@BeforeClass
	public static void startRemote() throws Exception {
		server = StandIn.start();
		MinervaClient.initialize("Visit4You", "key", StandIn.properties(server, null));
	}

	@AfterClass
	public static void stopRemote() {
		server.stop();
	}
}
