// Stand-in for React Native (no registry serves it here): gets a permission request's result; true when handled.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
