/*
 * Loads key/value settings into one map from two classpath resources, minerva_default.properties
 * first and then minerva.properties, whose entries replace defaults that have the same key.
 * getInstance builds the single instance lazily under the class lock, and the constructor runs
 * init, so the map is filled before any read. getProperty only reads the map, and nothing reloads
 * it.
 */
package com.drake.mnr.system;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {

    private static Configuration instance;
    private static final Logger log = LoggerFactory.getLogger(Configuration.class);

    private Map<String, String> properties;

    private Configuration() {
        log.info("Inizializzo le configuration properties");
        init();
    }

    public static synchronized Configuration getInstance() {
        log.debug("Richiesta l'istanza di Configuration");
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    private void init() {

        synchronized (this) {

            try {
                Properties prop = new Properties();

                // A missing resource makes getResource return null, so openStream throws into the
                // catch, which leaves an empty map for the override step to fill.
                final URL resource = Configuration.class.getClassLoader().getResource("minerva_default.properties");

                try (InputStream in = resource.openStream()) {
                    prop.load(in);
                }

                // Properties loaded from a stream hold only String keys and values, so the raw
                // cast to a String map holds.
                HashMap<String, String> hashMap = new HashMap<String, String>((Map) prop);
                properties = new HashMap<String, String>();
                properties.putAll(hashMap);
                log.info("Sono state lette {0} property dal file di default", properties.size());
            } catch (Exception e) {
                log.error("Non sono riuscito a leggere le properties ", e.getMessage());
                properties = new HashMap<String, String>();
            }

            // Values from minerva.properties override the defaults
            try {
                // A missing minerva.properties is only logged, and the defaults stay as they are.
                ClassLoader classLoader = getClass().getClassLoader();
                Properties prop = new Properties();
                try (InputStream in = classLoader.getResource("minerva.properties").openStream()) {
                    prop.load(in);
                }

                HashMap<String, String> hashMap = new HashMap<>((Map) prop);
                // Example: defaults a=1 and b=2 with override a=3 give a=3 and b=2.
                for (String key : hashMap.keySet()) {
                    properties.remove(key);
                    properties.put(key, hashMap.get(key));
                }

            } catch (Exception e) {
                log.error("Non sono riuscito a leggere le properties", e.getMessage());
            }
        }

    }

    /**
     * Returns null for a key found in neither file.
     */
    public String getProperty(String key) {
        String tmp = properties.get(key);
        log.debug("Richiesta la property key={0} value={1}", key, tmp);
        return tmp;
    }

}
