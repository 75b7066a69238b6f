/*
 * Checks how the client's configuration is built. Without a property map, values come from
 * minerva_default.properties with minerva.properties overriding single keys. Configuration must
 * also still find its defaults when its class sits in a folder whose name has a space.
 */
package com.drake.mnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drake.mnr.system.Configuration;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/** A client initialised from minerva_default.properties, overridden by minerva.properties. */
public class ClientPropertiesTest {

	@Test
	public void defaultsOverriddenKeyByKey() {
		MinervaClient.initialize("Visit4You", "key");
		MinervaClient client = MinervaClient.getIstance();
		// minerva.server and the getObjects address name different ports, so one key was
		// overridden while the other kept its default.
		assertEquals("http://127.0.0.1:9091", client.getProperty("minerva.server"));
		assertEquals("http://127.0.0.1:9090/MinervaWebServices/service/data/dataManagerService/getObjects",
				client.getProperty("minerva.services.getObjects"));
		assertTrue(client.getBooleanProperty("minerva.config.onlyRemoteDB"));
		assertNull(client.getProperty("minerva.unknown"));
		assertTrue(client.isInitialized());
	}

	@Test
	public void defaultsReadFromAFolderWhoseNameHasASpace() throws Exception {
		Path classes = Paths.get(Configuration.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path folder = Files.createTempDirectory("minerva conf");
		for (String file : new String[] { "com/drake/mnr/system/Configuration.class", "minerva_default.properties" }) {
			Files.createDirectories(folder.resolve(file).getParent());
			Files.copy(classes.resolve(file), folder.resolve(file));
		}
		URL slf4j = LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent leaves only the bootstrap loader above this one, so Configuration loads
		// from the copied folder and not from the test classpath; slf4j's location is added for
		// the logging classes that Configuration uses.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.toUri().toURL(), slf4j }, null)) {
			Class<?> configuration = loader.loadClass(Configuration.class.getName());
			// Reflection is needed because the class from this loader is distinct from the test's
			// Configuration.
			Object instance = configuration.getMethod("getInstance").invoke(null);
			assertEquals("http://127.0.0.1:9090/MinervaWebServices/service/data/dataManagerService/getObjects",
					configuration.getMethod("getProperty", String.class).invoke(instance, "minerva.services.getObjects"));
		}
	}
}
