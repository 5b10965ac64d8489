package c0;

/**
 * Settings of one module's hot update: the module name (it names the bundle and its folder), the
 * device id used for gray release, and whether updates run at all.
 */
public class BundleConfig {

    private final String moduleName;
    private final String deviceId;
    private final boolean enabled;

    private BundleConfig(Builder builder) {
        this.moduleName = builder.moduleName;
        this.deviceId = builder.deviceId;
        this.enabled = builder.enabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private String moduleName;
        private String deviceId = "";
        private boolean enabled = true;

        public Builder moduleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public BundleConfig build() {
            return new BundleConfig(this);
        }
    }
}
