package com.quararo.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the app's settings from config.properties on the class path. No Context is needed, so
 * static initialisers such as LesConst's may call it; it never throws and answers "" for a
 * missing key.
 */
public class Configuration {
	private static Properties props;

	public static synchronized String getString(String key) {
		if (props == null) {
			props = new Properties();
			try (InputStream in = Configuration.class.getResourceAsStream("/config.properties")) {
				if (in != null) {
					props.load(new InputStreamReader(in, "UTF-8"));
				}
			} catch (Exception e) {
				// keep what was read; missing keys answer ""
			}
		}
		return props.getProperty(key, "");
	}
}
