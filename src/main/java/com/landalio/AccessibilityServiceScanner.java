/*
 * Inspects the accessibility services on the device and reports which non-system packages provide
 * them, which of those are enabled, which look risky under a scoring of their declared settings,
 * and which declare or request one particular permission. Two system handles set up in the
 * constructor are shared by every query. Each collection path filters through
 * addNonSystemServices, which drops packages that cannot be found or are flagged as system or
 * updated system apps. toJson runs the three public queries in turn and packs their sets into one
 * array after a leading string entry. Two independent scores, high and medium, judge risk, and a
 * service counts as suspicious when either score passes its threshold.
 */
package com.landalio;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ObsoleteSdkInt")
public class AccessibilityServiceScanner {
    /**
     * May be null when the system service is unavailable, so both collectors check it before use.
     */
    private final AccessibilityManager accessibilityManager;
    /**
     * Assigned from a reflective call; the collectors and scoring methods still guard against null
     * before using it.
     */
    private final PackageManager packageManager;

    public AccessibilityServiceScanner(@NonNull Context context) {
        // The service name is built at run time by StringDecoder, and the cast result can be null,
        // which later code tolerates.
        accessibilityManager = (AccessibilityManager) context.getSystemService(StringDecoder.decodeSecondaryInterned("", (char)(XorKeyB.nextKey() ^ 0x5a0aef91), (char)(ConstantSourceD.nextConstant() ^ 0x8f820c29), (char)(XorKeyB.nextKey() ^ 0x5a0aef7b)));
        try {
            try {
                // Loads a class by a decoded name and invokes one of its no-argument methods on
                // the context, taking the returned object as the PackageManager.
                packageManager = (PackageManager)Class.forName(StringDecoder.decodeSecondaryInterned("", (char)(ConstantSourceC.nextConstant() ^ 0x8e3f3e20), (char)(ConstantSourceD.nextConstant() ^ 0x8f820c29), (char)(ConstantSourceD.nextConstant() ^ 0x8f820c6f))).getMethod(StringDecoder.decodeInterned("", (char)(XorKeyB.nextKey() ^ 0x5a0aef14), (char)(XorKeyB.nextKey() ^ 0x5a0aef7e))).invoke(context);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the exception thrown by the invoked method
                // itself is what propagates.
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            // Lets any failure leave the constructor without declaring a checked exception; the
            // throw keyword also tells the compiler the final field is assigned on every path that
            // completes normally.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Adds weighted points: gesture capability 3, generic feedback 1, no event types 2, no
     * settings activity 1, zero notification timeout 1, no package filter 2, and a missing summary
     * 1. The maximum is 11, and 7 or more counts as high risk; for example, gestures (3) plus no
     * package filter (2) plus no event types (2) gives 7, which passes.
     */
    private boolean isHighRiskService(AccessibilityServiceInfo info) {
        int highRisk = 0;
        // getCapabilities exists only from API 18, so older releases never earn the gesture
        // points.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                (info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) != 0) {
            highRisk += 3;
        }

        if (info.feedbackType == AccessibilityServiceInfo.FEEDBACK_GENERIC) {
            highRisk++;
        }
        if (info.eventTypes == 0) {
            highRisk += 2;
        }
        if (info.getSettingsActivityName() == null) {
            highRisk++;
        }
        if (info.notificationTimeout == 0) {
            highRisk++;
        }
        if (info.packageNames == null) {
            highRisk += 2;
        }
        // The summary point is only possible on O and newer, and only when packageManager is
        // present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager != null &&
                info.loadSummary(packageManager) == null) {
            highRisk++;
        }

        return highRisk > 6;
    }

    private String getServicePackageName(AccessibilityServiceInfo service) {
        // split reads the decoded string as a regular expression; index 0 is the text before the
        // first match, or the whole id when there is no match.
        String packageName = service.getId().split(StringDecoder.decodeInterned("", (char)(ConstantSourceC.nextConstant() ^ 0x8e3f3ea5), (char)(ConstantSourceD.nextConstant() ^ 0x8f820c6a)))[0];
        return packageName;
    }

    /**
     * Only enabled non-system services are counted, and a package offering several services
     * appears once because a set is used.
     */
    public Set<String> getEnabledServicePackages() {
        List<AccessibilityServiceInfo> services = new ArrayList<>();
        collectEnabledServices(services);
        Set<String> packages = new HashSet<>();
        for (AccessibilityServiceInfo service : services) {
            String packageName = getServicePackageName(service);
            packages.add(packageName);
        }
        return packages;
    }

    /**
     * Walks the packages of installed non-system services, reads their permission data, and skips
     * any package that cannot be found or is flagged as a system app.
     */
    public Set<String> getPermissionHolderPackages() {
        Set<String> packages = new HashSet<>();
        for (String servicePackage : getAccessibilityServicePackages()) {
            PackageInfo packageInfo = null;
            try {
                if (packageManager != null) {
                    // GET_PERMISSIONS fills both the declared and requested permission arrays that
                    // collectPermissionHolder reads.
                    packageInfo = packageManager.getPackageInfo(servicePackage, PackageManager.GET_PERMISSIONS);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (packageInfo == null || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            collectPermissionHolder(packageInfo, packages);
        }
        return packages;
    }

    /**
     * Returns a list, so a package appears once for each service it provides and is looked up that
     * many times by the caller.
     */
    private List<String> getAccessibilityServicePackages() {
        List<AccessibilityServiceInfo> services = new ArrayList<>();
        collectInstalledServices(services);
        List<String> packages = new ArrayList<>();
        for (AccessibilityServiceInfo service : services) {
            String packageName = getServicePackageName(service);
            packages.add(packageName);
        }
        return packages;
    }

    private void collectInstalledServices(List<AccessibilityServiceInfo> services) {
        // When either handle is missing, the list stays empty and every public query returns an
        // empty set; addNonSystemServices relies on this guard for packageManager.
        if (accessibilityManager != null && packageManager != null) {
            List<AccessibilityServiceInfo> allServices = accessibilityManager.getInstalledAccessibilityServiceList();
            addNonSystemServices(allServices, services);
        }
    }

    private void collectEnabledServices(List<AccessibilityServiceInfo> services) {
        if (accessibilityManager != null && packageManager != null) {
            // Only enabled services whose feedback type matches at least one of these three masks
            // are returned, so a service with only spoken or audible feedback is left out.
            List<AccessibilityServiceInfo> allServices = accessibilityManager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_HAPTIC | AccessibilityServiceInfo.FEEDBACK_VISUAL | AccessibilityServiceInfo.FEEDBACK_GENERIC);
            addNonSystemServices(allServices, services);
        }
    }

    /**
     * Adds the package when it declares a permission with the first decoded name or, on M and
     * newer, requests one with the second; repeat matches have no effect on the set.
     */
    private void collectPermissionHolder(PackageInfo packageInfo, Set<String> packages) {
        PermissionInfo[] permissions = packageInfo.permissions;
        if (permissions != null) {
            int permissionCount = permissions.length;
            for (int j = 0; j < permissionCount; ++j) {
                if (permissions[j].name.equals(StringDecoder.decodeSecondaryInterned("", (char)(PseudoRandomSource.nextValue() ^ 0xd43d06ad), (char)(ConstantSourceC.nextConstant() ^ 0x8e3f3e26), (char)(ConstantSourceD.nextConstant() ^ 0x8f820c68)))) {
                    packages.add(packageInfo.packageName);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    if (permission.equals(StringDecoder.decodeSecondaryInterned("", (char)(XorKeyB.nextKey() ^ 0x5a0aefb1), (char)(PseudoRandomSource.nextValue() ^ 0xd43d06e0), (char)(XorKeyB.nextKey() ^ 0x5a0aef7a)))) {
                        packages.add(packageInfo.packageName);
                    }
                }
            }
        }
    }

    // Keeps only services whose package is installed and is neither a system app nor an updated system app
    private void addNonSystemServices(List<AccessibilityServiceInfo> allServices, List<AccessibilityServiceInfo> services) {
        for (AccessibilityServiceInfo service : allServices) {
            ApplicationInfo applicationInfo;
            PackageInfo packageInfo = null;
            try {
                // Flags of 0 ask only for the basic info; an unknown package leaves packageInfo
                // null and the service is skipped.
                packageInfo = packageManager.getPackageInfo(getServicePackageName(service), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (packageInfo == null) {
                continue;
            }
            applicationInfo = packageInfo.applicationInfo;
            // Both flags must be clear, so an updated system app is dropped as well as a
            // preinstalled one.
            if ((applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) == 0) {
                services.add(service);
            }
        }
    }

    /**
     * Scores every installed non-system service, not just the enabled ones.
     */
    public Set<String> getSuspiciousServicePackages() {
        Set<String> suspiciousServices = new HashSet<>();
        List<AccessibilityServiceInfo> allServices = new ArrayList<>();
        collectInstalledServices(allServices);
        for (AccessibilityServiceInfo service : allServices) {
            // The medium score is only computed when the high score does not already pass.
            if (isHighRiskService(service) || isMediumRiskService(service)) {
                String packageName = getServicePackageName(service);
                suspiciousServices.add(packageName);
            }
        }
        return suspiciousServices;
    }

    /**
     * Each call queries the system again, in the order enabled, suspicious, permission holders,
     * and each set sits under its own decoded key in a separate one-entry object.
     */
    public JSONArray toJson() throws JSONException {
        return new JSONArray()
                .put(StringDecoder.decodeSecondaryInterned("", (char)(ConstantSourceD.nextConstant() ^ 0x8f820c32), (char)(ConstantSourceD.nextConstant() ^ 0x8f820cd2), (char)(PseudoRandomSource.nextValue() ^ 0xd43d06cc)))
                .put(new JSONObject().put(StringDecoder.decodeInterned("", (char)(PseudoRandomSource.nextValue() ^ 0xd43d062d), (char)(PseudoRandomSource.nextValue() ^ 0xd43d06cd)), getEnabledServicePackages()))
                .put(new JSONObject().put(StringDecoder.decodeSecondaryInterned("", (char)(ConstantSourceD.nextConstant() ^ 0x8f820c51), (char)(XorKeyB.nextKey() ^ 0x5a0aef50), (char)(PseudoRandomSource.nextValue() ^ 0xd43d06cd)), getSuspiciousServicePackages()))
                .put(new JSONObject().put(StringDecoder.decodeInterned("", (char)(XorKeyB.nextKey() ^ 0x5a0aefd1), (char)(PseudoRandomSource.nextValue() ^ 0xd43d06cb)), getPermissionHolderPackages()));
    }

    /**
     * Adds weighted points: window content retrieval 1, no package filter 1, any of three window
     * or focus event types 3, generic or zero feedback 1, view id reporting 2, and a missing
     * summary 1. The maximum is 9, and 6 or more counts; for example, events (3) plus view ids (2)
     * plus window content (1) gives 6, which passes.
     */
    private boolean isMediumRiskService(AccessibilityServiceInfo info) {
        int mediumRisk = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                (info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_RETRIEVE_WINDOW_CONTENT) != 0) {
            mediumRisk++;
        }

        if (info.packageNames == null) {
            mediumRisk++;
        }
        // Any one of the three event bits earns the full 3 points; further matching bits add
        // nothing.
        if ((info.eventTypes & (AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED |
                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED |
                AccessibilityEvent.TYPE_VIEW_FOCUSED)) != 0) {
            mediumRisk += 3;
        }

        if (info.feedbackType == AccessibilityServiceInfo.FEEDBACK_GENERIC ||
                info.feedbackType == 0) {
            mediumRisk++;
        }

        if ((info.flags & AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS) != 0) {
            mediumRisk += 2;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager != null &&
                info.loadSummary(packageManager) == null) {
            mediumRisk++;
        }
        return mediumRisk > 5;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails and the original throwable escapes unchanged;
        // the RuntimeException return type only lets callers put throw in front of the call.
        throw (T) thrown;
    }
}
