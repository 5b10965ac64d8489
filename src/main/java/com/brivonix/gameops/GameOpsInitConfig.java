/*
 * An immutable set of GameOps initialization values, built through a fluent Builder whose setters
 * each store one value and return the builder for chaining. build() copies the builder's current
 * values into a new config, so later changes to the builder leave configs already built untouched.
 * Nothing is validated: any string never set stays null, and mockEnabled stays false.
 */
package com.brivonix.gameops;

/** Initialization inputs for GameOps. */
public final class GameOpsInitConfig {

    public final String env;
    public final String securityToken;
    public final String appId;
    public final String deviceId;
    public final String lang;
    public final String userToken;
    public final boolean mockEnabled;

    /**
     * Reads each field once from the builder; the config keeps no reference to it.
     */
    private GameOpsInitConfig(Builder b) {
        env = b.env;
        securityToken = b.securityToken;
        appId = b.appId;
        deviceId = b.deviceId;
        lang = b.lang;
        userToken = b.userToken;
        mockEnabled = b.mockEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder can be reused, and each build() call yields a separate config.
     */
    public static final class Builder {
        private String env;
        private String securityToken;
        private String appId;
        private String deviceId;
        private String lang;
        private String userToken;
        private boolean mockEnabled;

        public Builder env(String v) {
            env = v;
            return this;
        }

        public Builder securityToken(String v) {
            securityToken = v;
            return this;
        }

        public Builder appId(String v) {
            appId = v;
            return this;
        }

        public Builder deviceId(String v) {
            deviceId = v;
            return this;
        }

        public Builder lang(String v) {
            lang = v;
            return this;
        }

        public Builder userToken(String v) {
            userToken = v;
            return this;
        }

        public Builder mockEnabled(boolean v) {
            mockEnabled = v;
            return this;
        }

        public GameOpsInitConfig build() {
            return new GameOpsInitConfig(this);
        }
    }
}
