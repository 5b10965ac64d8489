package m3;

import android.location.Location;
import android.location.LocationListener;

/**
 * Keeps the last location the game asked for (LocationHelper hands each one here), for whoever
 * reads it later.
 */
public class z0_2 implements LocationListener {
    private static final z0_2 INSTANCE = new z0_2();
    private volatile Location last;

    public static z0_2 f() {
        return INSTANCE;
    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
    }

    public Location getLastLocation() {
        return last;
    }
}
