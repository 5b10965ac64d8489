/*
 * Maps the game's permission group names to Android permissions and requests the ones not yet
 * granted from the game activity, using REQUEST_CODE so the activity can match the permission
 * result. The set of asked permissions lives only in memory, so it starts empty again each time
 * the process starts.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the user for runtime permissions from the game activity (BridgeJS.appActivity). A
 * permission already asked for in this run is asked again only when the caller forces it.
 */
public class PermissionsHelper {
    private static final String TAG = "PermissionsHelper";
    public static final int REQUEST_CODE = 1001;
    private static final Set<String> asked = new HashSet<>();

    /** The permissions of a group named the way the game names it ("EXTERNAL_STORAGE", ...). */
    public static String[] getPermissionsWithStr(String group) {
        // A null or unknown group gives an empty array, and requestPermissions then returns
        // without asking.
        switch (group == null ? "" : group) {
            case "EXTERNAL_STORAGE":
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "CAMERA":
                return new String[]{Manifest.permission.CAMERA};
            case "LOCATION":
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                AppLog.d(TAG, "unknown permission group: " + group);
                return new String[0];
        }
    }

    public static void requestPermissions(String[] permissions, boolean force) {
        Activity activity = BridgeJS.appActivity;
        if (activity == null || permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is kept when it is not granted and either force is set or it has not
            // been asked for in this process; a granted permission is never requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && (force || !asked.contains(permission))) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // Permissions are marked as asked before the user answers, so a denied permission is
        // skipped by later calls that do not force it.
        asked.addAll(missing);
        AppLog.d(TAG, "requestPermissions: " + missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
