// Stand-in for the Riskified beacon (a risk service): keeps the session locally, sends nothing.
package beacon;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RxBeaconImpl implements RxBeacon {
    private String shopName;
    private String sessionToken;
    private boolean production;
    private final List<String> syncedUrls = new ArrayList<>();

    @Override
    public void start(String shopName, String token, boolean isProduction, Context context) {
        this.shopName = shopName;
        this.sessionToken = token;
        this.production = isProduction;
        Log.d("RxBeacon", "session started for " + shopName + (isProduction ? " (production)" : ""));
    }

    @Override
    public void updateSessionToken(String token) {
        sessionToken = token;
    }

    @Override
    public void syncLog(String url) {
        syncedUrls.add(url);
        Log.d("RxBeacon", "log " + url + " for session " + sessionToken);
    }
}
