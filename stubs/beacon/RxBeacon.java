// Stand-in for the Riskified beacon (a risk service): keeps the session locally, sends nothing.
package beacon;

import android.content.Context;

public interface RxBeacon {
    void start(String shopName, String token, boolean isProduction, Context context);

    void updateSessionToken(String token);

    void syncLog(String url);
}
