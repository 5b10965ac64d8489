package i0;

/**
 * Step of a hot update: fetching the config, downloading the bundle, verifying it.
 */
public enum UpdateStage {
    CONFIG_FETCH,
    DOWNLOAD,
    VERSION_CHECK
}
