// Stand-in for the Forter SDK (a risk service): records what it is told locally, sends nothing.
package forter;

import android.app.Application;
import android.location.Location;
import android.util.Log;

import org.json.JSONObject;

import fortertypes.ForterAccountType;
import fortertypes.ForterTrackType;

/**
 * One shared instance stores what it is given; each track call only writes the Android log, with
 * null ids before start.
 */
public class ForterSdk {
    private static final ForterSdk INSTANCE = new ForterSdk();
    private String siteId;
    private String mobileUid;
    private String accountId;
    private Location lastLocation;

    public static ForterSdk getInstance() {
        return INSTANCE;
    }

    public void start(Application app, String siteId, String mobileUid) {
        this.siteId = siteId;
        this.mobileUid = mobileUid;
    }

    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    public void setAccountID(ForterAccountType type, String accountId) {
        this.accountId = type + ":" + accountId;
    }

    public void track(ForterTrackType type) {
        Log.d("ForterSdk", siteId + "/" + mobileUid + " " + type);
    }

    public void trackWithMessage(ForterTrackType type, String message) {
        Log.d("ForterSdk", siteId + "/" + mobileUid + " " + type + " " + message);
    }

    public void trackWithJson(ForterTrackType type, JSONObject json) {
        Log.d("ForterSdk", siteId + "/" + mobileUid + " " + type + " " + json);
    }
}
