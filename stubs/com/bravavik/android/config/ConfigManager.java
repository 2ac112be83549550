// Stand-in for the stats SDK's remote config: none can be fetched here, so the SDK's default holds (enabled).
package com.bravavik.android.config;

public class ConfigManager {
    public static class Config {
        private final boolean enabled;

        Config(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private static final Config config = new Config(true);

    public static Config getConfig() {
        return config;
    }
}
