/*
 * Records whether five Android runtime permissions (phone state, Bluetooth, coarse and fine
 * location, Wi-Fi state) were granted, by querying them once in the constructor through
 * ContextCompat.checkSelfPermission and storing each answer in a boolean field via its private
 * setter. Getters only return those stored flags, so later grant changes are not seen. Every
 * method also reads and rewrites the two static counters, mostly as "counter plus constant, mod
 * 128", and several methods test the parity of the new value and throw a NullPointerException or
 * ArithmeticException on one outcome. The counters are shared by all instances, so outcomes depend
 * on the calls made before.
 */
package com.solretix.permissions;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Records which runtime permissions were granted when the instance was created.
 * The two static counters only drive the control flow between the checks.
 */
public final class PermissionChecker {
    /**
     * Static, so every instance and every call updates the same pair; they start at 0 and 1 and
     * each update is reduced mod 128 (except the += 38 in setBluetoothGranted).
     */
    private static int  lastIndex = 0;
    private static int  nextIndex = 1;
    /**
     * Default to false and are written only from checkPermissions through their setters.
     */
    private boolean phoneStateGranted = false;
    private boolean bluetoothGranted  = false;
    private boolean coarseLocationGranted = false;
    private boolean fineLocationGranted = false;
    private boolean wifiStateGranted = false;

    /**
     * All permission queries happen here; an exception thrown from checkPermissions propagates out
     * of the constructor after whichever flags were already set.
     */
    public PermissionChecker(Context context) {
        checkPermissions(context);
    }

    private void setCoarseLocationGranted(boolean flag){
        int current = lastIndex;
        // The two masked terms form current ^ 0x7d, and carry holds the shared bits doubled, so
        // sum is current + 0x7d.
        int xorPart = current & ~0x7d | ~current & 0x7d;
        int carry = -(-((current & 0x7d) << 1));
        int sum = (xorPart & carry) + (carry | xorPart);
        int next = sum % 128;
        nextIndex = next;
        coarseLocationGranted = flag;
        int andPart = next & 0x2d;
        int orPart = -(-(next ^ 0x2d | andPart));
        int total = (andPart & orPart) + (andPart | orPart);
        lastIndex = total % 128;
        // Returns when total is even; when odd it falls through to throw null, which raises a
        // NullPointerException after the flag has already been stored.
        if ((total % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void setWifiStateGranted(boolean flag){
        int current = nextIndex;
        // Plain current + 1.
        int sum = current + 2 - 1;
        lastIndex = sum % 128;
        wifiStateGranted = flag;
        int andPart = current & 0x2f;
        int orPart = current ^ 0x2f | andPart;
        // ((a | b) << 1) - (a ^ b) equals a + b, so total is current + 0x2f.
        int total = ((andPart | orPart) << 1) - (andPart ^ orPart);
        lastIndex = total % 128;
        // Returns when total is even; an odd total throws a NullPointerException after the flag is
        // stored.
        if ((total % 2 == 0 ? 0 : 1) == 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Queries run in a fixed order (phone state, Bluetooth, coarse location, fine location, Wi-Fi
     * state), and each answer is passed to its setter before the next query, because each setter's
     * parity test depends on the counters left by the step before.
     */
    private void checkPermissions(Context context){
        int start = lastIndex;
        int startAnd = start & 0x4d;
        int startOr = start ^ 0x4d | startAnd;
        // (a & b) + (a | b) equals a + b, so nextIndex becomes start + 77; with the starting
        // lastIndex of 0 that is 77.
        int startSum = (startAnd & startOr) + (startOr | startAnd);
        nextIndex = startSum % 128;
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held.
        int phoneStateCheck = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
        boolean permissionCheck;
        // A non-zero result means denied and takes the first branch.
        if ((phoneStateCheck == 0 ? 0 : 1) != 0) {
            int counter = nextIndex;
            int xorPart = counter & ~0x4d | ~counter & 0x4d;
            int carry = (counter & 0x4d) << 1;
            // Adds counter and 0x4d; with nextIndex 77 this gives 154, stored as 26.
            int total = ((xorPart | carry) << 1) - (carry ^ xorPart);
            lastIndex = total % 128;
            permissionCheck = false;
        } else {
            int counter = lastIndex;
            // a - ~b - 1 equals a + b, so total is counter + 67; from lastIndex 0 this is 67.
            int total = (counter & ~0x43 | ~counter & 0x43) - ~((counter & 0x43) << 1) - 1;
            int next = total % 128;
            nextIndex = next;
            int orPart = next | 0x3d;
            int doubled = orPart << 1;
            int negated = -(~(next & 0x3d) & orPart);
            // Equals next + 0x3d; for next 67 that is 128, so lastIndex returns to 0.
            int result = (doubled ^ negated) + ((negated & doubled) << 1);
            lastIndex = result % 128;
            permissionCheck = true;
        }

        setPhoneStateGranted(permissionCheck);
        // From API level 31 Bluetooth access is checked through BLUETOOTH_CONNECT; older releases
        // use BLUETOOTH.
        if ((Build.VERSION.SDK_INT >= 31 ? 1 : 0) != 0) {
            int counter = lastIndex;
            int andPart = counter & 0x3f;
            // Works out to lastIndex + 63.
            int sum = andPart - ~-(-(counter ^ 0x3f | andPart)) - 1;
            nextIndex = sum % 128;
            // When sum is even the permission is queried and a NullPointerException is thrown;
            // with lastIndex 0 or 26 from the phone step, sum is 63 or 89 and the method
            // continues.
            if ((sum % 2 == 0 ? 0 : 1) != 1) {
                ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT");
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            boolean bluetoothAllowed;
            // The 55/42 pair is only a two-way test: a granted result (0) selects 55 and the else
            // branch.
            if ((ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0 ? 55 : 42)
                    != 55) {
                int current = lastIndex;
                int andBits = current & 0x3b;
                int orBits = current | 0x3b;
                int total = (andBits ^ orBits) + ((orBits & andBits) << 1);
                nextIndex = total % 128;
                bluetoothAllowed = false;
            } else {
                int current = lastIndex;
                int xorPart = current & ~0x35 | ~current & 0x35;
                int carry = -(-((current & 0x35) << 1));
                int total = (xorPart & carry) + (carry | xorPart);
                int next = total % 128;
                nextIndex = next;
                int orPart = next | 0x35;
                int doubled = orPart << 1;
                int negated = -(~(next & 0x35) & orPart);
                int result = (doubled ^ negated) + ((negated & doubled) << 1);
                lastIndex = result % 128;
                bluetoothAllowed = true;
            }
            setBluetoothGranted(bluetoothAllowed);
            int after = lastIndex;
            int afterSum = (after & 0x23) + (after | 0x23);
            nextIndex = afterSum % 128;
        } else {
            boolean bluetoothAllowed;
            // The first branch is the denied case.
            if ((ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH") == 0 ? 1 : 0) != 1) {
                int sum = lastIndex + 77;
                nextIndex = sum % 128;
                bluetoothAllowed = false;
            } else {
                int counter = nextIndex;
                int orPart = counter | 0x47;
                int total = (orPart << 1) - (~(counter & 0x47) & orPart);
                int next = total % 128;
                lastIndex = next;
                int andBits = next & 0x69;
                int xorPart = (next | 0x69) & ~andBits;
                int carry = -(-(andBits << 1));
                int result = (xorPart & carry) + (xorPart | carry);
                nextIndex = result % 128;
                bluetoothAllowed = true;
            }
            setBluetoothGranted(bluetoothAllowed);
            int after = lastIndex;
            int afterSum = (after ^ 0x71) - ~-(-((after & 0x71) << 1)) - 1;
            nextIndex = afterSum % 128;
        }
        boolean z3;
        // This condition holds when the permission is granted.
        if ((ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 ? 0 : 1) != 1) {
            int counter = lastIndex;
            int xorPart = counter & ~0x51 | ~counter & 0x51;
            int carry = (counter & 0x51) << 1;
            int total = (xorPart & carry) + (xorPart | carry);
            nextIndex = total % 128;
            // On the granted path the stored flag is true only when total (counter + 0x51) is odd,
            // that is when lastIndex is even; on the denied path it is always false.
            z3 = (total % 2 == 0 ? 29 : 24) != 29;
            int xorNext = counter & ~0x63 | ~counter & 0x63;
            int carryNext = -(-((counter & 0x63) << 1));
            int result = ((xorNext | carryNext) << 1) - (carryNext ^ xorNext);
            nextIndex = result % 128;
        } else {
            int counter = nextIndex;
            int total = (counter ^ 0x55) + ((counter & 0x55) << 1);
            lastIndex = total % 128;
            z3 = false;
        }
        setCoarseLocationGranted(z3);
        boolean fineAllowed;
        // Granted leads to true here.
        if ((ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 ? 0 : 1) != 1) {
            int counter = lastIndex;
            int shifted = counter + 65 - 1;
            int total = ~shifted + ((shifted & ~0) << 1);
            nextIndex = total % 128;
            int result = (counter ^ 0x77) + ((counter & 0x77) << 1);
            // Recomputes nextIndex as counter + 0x77, replacing the value stored two lines above.
            nextIndex = result % 128;
            fineAllowed = true;
        } else {
            int counter = lastIndex;
            int andBits = counter & 0x1d;
            int xorPart = (counter | 0x1d) & ~andBits;
            int carry = -(-(andBits << 1));
            int total = (xorPart ^ carry) + ((xorPart & carry) << 1);
            nextIndex = total % 128;
            fineAllowed = false;
        }
        setFineLocationGranted(fineAllowed);
        boolean wifiAllowed;
        // Granted leads to true; nextIndex + 67 goes to lastIndex.
        if ((ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE") == 0 ? 1 : 0) != 0) {
            int sum = nextIndex + 68 - 1;
            lastIndex = sum % 128;
            wifiAllowed = true;
        } else {
            int counter = nextIndex;
            int doubled = (counter ^ 0x75 | counter & 0x75) << 1;
            int negated = -(~counter & 0x75 | counter & ~0x75);
            int total = (doubled ^ negated) + ((negated & doubled) << 1);
            lastIndex = total % 128;
            wifiAllowed = false;
        }
        setWifiStateGranted(wifiAllowed);
        int end = lastIndex;
        // Works out to end + 101.
        int endSum = (end ^ 0x65) - ~((end & 0x65) << 1) - 1;
        nextIndex = endSum % 128;
        // An even endSum reaches 2 / 0, whose ArithmeticException is rethrown after all five flags
        // have been stored.
        if ((endSum % 2 != 0 ? 0 : 1) != 0) {
            try {
                int quotient = 2 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private void setFineLocationGranted(boolean flag){
        int current = lastIndex;
        int shifted = current + 51 - 1;
        // shifted | 0xffffffff is -1, so sum is current + 49.
        int sum = (shifted & ~0) + (shifted | 0xffffffff);
        nextIndex = sum % 128;
        fineLocationGranted = flag;
        int andPart = current & 0x1d;
        // Equals current + 0x1d.
        int total = andPart - ~(current ^ 0x1d | andPart) - 1;
        nextIndex = total % 128;
        // An even total leads to 45 / 0 and an ArithmeticException after the flag is stored; odd
        // totals return normally.
        if ((total % 2 != 0 ? 94 : 2) != 94) {
            try {
                int quotient = 45 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private void setPhoneStateGranted(boolean flag){
        int current = lastIndex;
        int andPart = current & 0x57;
        // Equals current + 0x57; the next line overwrites nextIndex with current + 0x67.
        int sum = andPart + (current ^ 0x57 | andPart);
        nextIndex = sum % 128;
        phoneStateGranted = flag;
        int total = (current & 0x67) + (current | 0x67);
        nextIndex = total % 128;
        // Returns when total is odd; from lastIndex 0 total is 103, so the first construction
        // passes.
        if ((total % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void setBluetoothGranted(boolean flag){
        int current = nextIndex;
        int sum = current + 45;
        lastIndex = sum % 128;
        // An odd sum selects 9, which leads to 85 / 0 and an ArithmeticException, after the flag
        // on the next line has been stored.
        int marker = sum % 2 != 0 ? 9 : 56;
        bluetoothGranted = flag;
        if (marker != 56) {
            try {
                int quotient = 85 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Not reduced mod 128 here; only lastIndex, computed from it, is.
        nextIndex += 38;
        int total = nextIndex - 1;
        lastIndex = total % 128;
    }

    /**
     * The getters also change the shared counters, so whether one returns or throws depends on the
     * counter values at the moment of the call.
     */
    public final boolean getBluetoothGranted(){
        int current = nextIndex;
        int andPart = current & 0x57;
        int orPart = -(-(current ^ 0x57 | andPart));
        int sum = (andPart & orPart) + (andPart | orPart);
        lastIndex = sum % 128;
        boolean z = bluetoothGranted;
        int andNext = current & 0x59;
        // Equals current + 0x59; the flag is returned only when this is even, and an odd value
        // throws a NullPointerException.
        int total = andNext + (current ^ 0x59 | andNext);
        lastIndex = total % 128;
        if ((total % 2 != 0 ? 1 : 0) != 1) {
            return z;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final boolean getPhoneStateGranted(){
        // sum is nextIndex + 105; the flag is returned when sum is even and a NullPointerException
        // is thrown otherwise.
        int sum = nextIndex + 106 - 1;
        int next = sum % 128;
        lastIndex = next;
        if ((sum % 2 != 0 ? 0 : 1) == 1) {
            boolean z = phoneStateGranted;
            int mixed = (next ^ 6) + ((next & 6) << 1);
            // ~x + 2x equals x - 1, so nextIndex becomes next + 5.
            int total = ~mixed + ((mixed & ~0) << 1);
            nextIndex = total % 128;
            return z;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Has no throwing path and always returns the stored flag; it leaves nextIndex at lastIndex +
     * 13 and lastIndex at that value + 67.
     */
    public final boolean getFineLocationGranted(){
        int current = lastIndex;
        int xorPart = current ^ 0xd;
        int carry = (current & 0xd) << 1;
        int sum = ((xorPart | carry) << 1) - (carry ^ xorPart);
        int next = sum % 128;
        nextIndex = next;
        boolean z = fineLocationGranted;
        int total = (next ^ 0x44) + ((next & 0x44) << 1) - 1;
        lastIndex = total % 128;
        return z;
    }

    public final boolean getWifiStateGranted(){
        int current = lastIndex;
        int andPart = current & 0x3d;
        int xorPart = ~andPart & (current | 0x3d);
        int carry = -(-(andPart << 1));
        int sum = (xorPart & carry) + (carry | xorPart);
        nextIndex = sum % 128;
        boolean z = wifiStateGranted;
        // Equals current + 0x43; the flag is returned when this is odd, and an even value throws a
        // NullPointerException.
        int total = (current ^ 0x43) + ((current & 0x43) << 1);
        nextIndex = total % 128;
        if ((total % 2 == 0 ? 18 : 73) != 18) {
            return z;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Has no throwing path; lastIndex becomes nextIndex + 29 and nextIndex that value + 23, each
     * mod 128.
     */
    public final boolean getCoarseLocationGranted(){
        int current = nextIndex;
        int sum = (current & ~0x1d | ~current & 0x1d) + ((current & 0x1d) << 1);
        int next = sum % 128;
        lastIndex = next;
        boolean z = coarseLocationGranted;
        int andPart = next & 0x17;
        int orPart = -(-(next ^ 0x17 | andPart));
        int total = (andPart & orPart) + (orPart | andPart);
        nextIndex = total % 128;
        return z;
    }
}
