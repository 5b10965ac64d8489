package g0;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The installed hot-update bundle of one module, read when the loader is made:
 * &lt;dir&gt;/&lt;module&gt;.android.bundle and the config.json it came with.
 */
public class BundleLoader {

    private final File bundleFile;
    private final String version;

    public BundleLoader(File dir, String moduleName) {
        File bundle = new File(dir, moduleName + ".android.bundle");
        String ver = null;
        try {
            File config = new File(dir, "config.json");
            if (config.exists()) {
                ver = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8))
                        .optString("version", null);
            }
        } catch (Exception e) {
            ver = null;
        }
        boolean usable = ver != null && bundle.length() > 0;
        this.bundleFile = usable ? bundle : null;
        this.version = usable ? ver : null;
    }

    /** Path of the installed bundle, or null when none is installed. */
    public String getBundlePath() {
        return bundleFile != null ? bundleFile.getAbsolutePath() : null;
    }

    public String getVersion() {
        return version;
    }
}
