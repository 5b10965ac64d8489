package url;

import android.net.Uri;

/**
 * Builds the address of an RN module's hot-update config:
 * base/name/env/project[/extra]/config.json, empty parts left out. The bundle server is a setting:
 * the system property "rn.bundle.server" (scheme://host[:port]), when set, takes the place of the
 * base address's server and keeps its path.
 */
public class UrlBuilder {

    public static final String SERVER_PROPERTY = "rn.bundle.server";

    public static class Format {
        public static String format(String base, String name, String env, String project, String extra) {
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null && !server.isEmpty()) {
                String path = Uri.parse(base).getPath();
                base = server.replaceAll("/+$", "") + (path != null ? path : "/");
            }
            StringBuilder url = new StringBuilder(base.endsWith("/") ? base : base + "/");
            for (String part : new String[]{name, env, project, extra}) {
                if (part != null && !part.isEmpty()) {
                    url.append(Uri.encode(part)).append('/');
                }
            }
            return url.append("config.json").toString();
        }
    }
}
