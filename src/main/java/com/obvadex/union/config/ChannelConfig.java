/*
 * Lazily loads channel.properties, read as UTF-8, into a single shared Properties object; a
 * missing file becomes an IllegalStateException. A missing key reads as an empty string, so
 * getChannelId throws NumberFormatException when channel_id is absent. The system property
 * union.server overrides server_url.
 */
package com.obvadex.union.config;

import java.io.InputStream;
import java.util.Properties;

/** Reads channel.properties, which ships beside this class. */
public class ChannelConfig {
    private static ChannelConfig sInstance;
    private final Properties mProperties = new Properties();

    private ChannelConfig() {
        // getResourceAsStream gives null when the file is missing, so the reader fails and the
        // catch below turns that into IllegalStateException.
        try (InputStream in = ChannelConfig.class.getResourceAsStream("channel.properties")) {
            mProperties.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("channel.properties missing", e);
        }
    }

    public static synchronized ChannelConfig getInstance() {
        if (sInstance == null) sInstance = new ChannelConfig();
        return sInstance;
    }

    public String get(String key) {
        return mProperties.getProperty(key, "");
    }

    public int getChannelId() {
        return Integer.parseInt(get("channel_id"));
    }

    public String getServerUrl() {
        return System.getProperty("union.server", get("server_url"));
    }
}
