package sdk;

import org.json.JSONObject;

/**
 * Withdraw session: the game's app info and auth token, and the open withdraw page.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    /** Marker for the page that listens to this session while it is shown. */
    public interface SessionListener {
    }

    private JSONObject appInfo;
    private JSONObject authToken;
    private SessionListener sessionListener;
    public boolean withdrawPageShowing = false;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private SessionManager() {
    }

    public JSONObject getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(JSONObject appInfo) {
        this.appInfo = appInfo;
    }

    public JSONObject getAuthToken() {
        return authToken;
    }

    public void setAuthToken(JSONObject authToken) {
        this.authToken = authToken;
    }

    /** The page registers itself here when it shows and clears it when it closes. */
    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
        withdrawPageShowing = listener != null;
    }
}
