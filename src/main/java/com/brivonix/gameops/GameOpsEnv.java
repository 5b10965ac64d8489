package com.brivonix.gameops;

import java.util.Locale;

/**
 * GameOps environment selector. {@link #hostOf} maps each environment to its
 * API host.
 */
public final class GameOpsEnv {

    public static final String TEST = "test";
    public static final String DEV = "dev";
    public static final String STAGING = "staging";
    public static final String SANDBOX = "sandbox";
    public static final String PROD = "prod";

    /** Set by {@link #setHostOverride}; null keeps the built-in hosts. */
    private static volatile String hostOverride;

    private GameOpsEnv() {}

    /**
     * Points every known environment at this base URL instead of its built-in host (a local
     * server in runs and tests). Null restores the built-in hosts.
     */
    public static void setHostOverride(String baseUrl) {
        hostOverride = baseUrl;
    }

    /** The base URL requests go to: the override when one is set, for known environments only. */
    public static String baseUrlOf(String env) {
        String host = hostOf(env);
        String override = hostOverride;
        return host != null && override != null ? override : host;
    }

    /**
     * Returns the API host for an env string, or null when the value is not one
     * of the known environments.
     */
    public static String hostOf(String env) {
        // Null gives null, the same result as an unknown name.
        if (env == null) {
            return null;
        }
        // Input is trimmed and lower-cased with Locale.US, so " Prod " and "PROD" both map to
        // prod, and case folding does not change under locales such as Turkish.
        switch (env.trim().toLowerCase(Locale.US)) {
            case TEST:
                return "https://api.test.amp.studio.example";
            case DEV:
                return "http://api.dev.amp.studio.example";
            case STAGING:
                return "https://api.staging.amp.studio.example";
            case SANDBOX:
                return "https://ltampapi.studio.example";
            case PROD:
                return "https://ampapi.arcade.example";
            default:
                return null;
        }
    }
}
