/*
 * Robolectric test of PermissionChecker on the test application: a new checker is read once with
 * nothing granted and again after all five permissions are granted. It then shows that the answers
 * are fixed when the checker is built, since only a checker made after a later denial sees the
 * change.
 */
package com.solretix.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The five checks, on granted and on denied permissions; the result is a snapshot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionCheckerTest {
    /**
     * The five permissions the getters report, in the order read() joins their answers.
     */
    private static final String[] ALL = {
            "android.permission.READ_PHONE_STATE", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_WIFI_STATE"};

    /**
     * Joins the five answers into one string so a single assertion covers them all, e.g. all
     * denied gives "falsefalsefalsefalsefalse".
     */
    private static String read(PermissionChecker c) {
        return "" + c.getPhoneStateGranted() + c.getBluetoothGranted() + c.getCoarseLocationGranted()
                + c.getFineLocationGranted() + c.getWifiStateGranted();
    }

    @Test
    public void grantedAndDeniedPermissionsAreReported() {
        Application app = RuntimeEnvironment.getApplication();
        // The Robolectric application starts with none of these permissions granted.
        PermissionChecker denied = new PermissionChecker(app);
        assertEquals("falsefalsefalsefalsefalse", read(denied));

        shadowOf(app).grantPermissions(ALL);
        PermissionChecker granted = new PermissionChecker(app);
        assertEquals("truetruetruetruetrue", read(granted));
        // Read twice: the getters move the shared counters but give the same answers.
        assertEquals("truetruetruetruetrue", read(granted));

        // Snapshot: a permission revoked later shows only in a new instance.
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        assertTrue(granted.getFineLocationGranted());
        PermissionChecker later = new PermissionChecker(app);
        // Only fine location was denied, so the new checker still reports the other permissions as
        // granted.
        assertFalse(later.getFineLocationGranted());
        assertTrue(later.getCoarseLocationGranted());
        assertTrue(later.getPhoneStateGranted());
    }
}
