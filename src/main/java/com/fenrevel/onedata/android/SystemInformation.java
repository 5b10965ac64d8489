/*
 * Provides device details for analytics: a lazily created singleton holds the application context,
 * whether ACCESS_NETWORK_STATE is granted, and the install time read from PackageInfo. The network
 * type is detected on demand and cached. A network callback on API 24+, or a connectivity
 * broadcast receiver below that, marks the cache stale, and the next getCurrentNetworkType call
 * then detects it again. Results are "WIFI", "2G" to "5G", or the literal string "null".
 * getCarrier is static and independent of the singleton.
 */
package com.fenrevel.onedata.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenrevel.onedata.android.utils.ODLog;

import java.lang.reflect.Method;

/**
 * 获取系统信息
 */
public class SystemInformation {
    /**
     * Application context, so the singleton does not keep an Activity alive.
     */
    private final Context mContext; // 应用上下文
    /**
     * Stays 0 if the package lookup in the constructor fails.
     */
    private long firstInstallTime;
    /**
     * True when firstInstallTime equals lastUpdateTime, meaning the installed build has never been
     * updated.
     */
    private boolean hasNotUpdated;
    // 是否有网络状态权限
    private final boolean mHasNetworkStatePermission;

    // 单例实例
    private static volatile SystemInformation sInstance;

    /**
     * 当前网络类型
     * 首次使用时检测并缓存，网络变更时更新
     */
    private String currentNetworkType;

    /**
     * 网络变更标记
     */
    private boolean isNetWorkChanged = false;

    /**
     * 私有构造函数，初始化网络状态并监听网络变更
     */
    @SuppressLint("ObsoleteSdkInt")
    private SystemInformation(Context context) {
        mContext = context.getApplicationContext();
        // Checked once; if it is denied, no observer is registered and getCurrentNetworkType
        // always answers "null".
        mHasNetworkStatePermission = checkHasPermission(mContext, android.Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            hasNotUpdated = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
            ODLog.d("[OneData]", "App首次安装时间: " + packageInfo.firstInstallTime + ", 最后一次更新时间: " + packageInfo.lastUpdateTime);
        } catch (Exception e) {
            ODLog.d("[OneData]", e.toString());
        }
        // 初始化网络状态监听
        if (mHasNetworkStatePermission) {
            try {
                initNetworkObserver();
            } catch (Exception e) {
                ODLog.e("[OneData]", "初始化网络监听器异常: " + e.getMessage());
            }
        } else {
            ODLog.w("[OneData]", "缺少 ACCESS_NETWORK_STATE 权限，网络检测功能不可用");
        }
    }

    /**
     * 检查是否有指定权限
     *
     * @param context    上下文
     * @param permission 权限名称
     * @return 是否拥有该权限
     */
    @SuppressLint("ObsoleteSdkInt")
    private boolean checkHasPermission(Context context, String permission) {
        // Looks up the old support-library ContextCompat by name first and uses androidx
        // ContextCompat when it is absent. In both cases the static checkSelfPermission is called
        // through reflection.
        Class contextCompat = null;

        try {
            contextCompat = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception ignored) {
        }

        try {
            if (contextCompat == null) {
                int versionInt = Context.RECEIVER_VISIBLE_TO_INSTANT_APPS;
                contextCompat = ContextCompat.class;
            }
        } catch (Exception ignored) {
        }

        // If no helper class could be resolved, the permission is treated as granted.
        if (contextCompat == null) {
            return true;
        }

        try {
            Method self = contextCompat.getMethod("checkSelfPermission", Context.class, String.class);
            Object permissionCheck = self.invoke((Object) null, context, permission);
            // A nonzero result counts as denied, since PERMISSION_GRANTED is 0. If the reflective
            // call itself fails, the method falls through and returns true.
            if (permissionCheck != null && (Integer) permissionCheck != 0) {
                ODLog.w("[OneData]", String.format("没有%s的权限", permission));
                return false;
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", e.toString());
        }
        return true;
    }

    /**
     * 实时检测当前网络类型
     * 适配 5G 网络检测
     */
    @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
    private String detectCurrentNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return "null";

            String result = "null";

            // On API 23+, only Wi-Fi and cellular transports are recognised; any other transport,
            // such as Ethernet, leaves result as "null".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23+（Android 6.0+）使用 NetworkCapabilities
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork == null) return "null";

                NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
                if (nc == null) return "null";

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "WIFI";
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TelephonyManager tm = (TelephonyManager) mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    result = detectMobileNetworkGeneration(mContext, tm, cm);
                }
            } else {
                // API 23 以下使用 NetworkInfo
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Below API 23, a connected or connecting Wi-Fi network takes priority. Otherwise
                // the mobile generation is reported without checking whether mobile data is up.
                if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    return "WIFI";
                }

                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return detectMobileNetworkGeneration(mContext, tm, cm);
            }
            return result;
        } catch (Exception e) {
            ODLog.e("[OneData]", "获取网络类型异常: " + e.getMessage());
            return "null";
        }
    }

    /**
     * 移动网络代际判断（有权限时才调用 TelephonyManager 接口）
     */
    @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
    private String detectMobileNetworkGeneration(Context context, TelephonyManager tm, ConnectivityManager cm) {
        // 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN and serves as the "not found yet" marker
        // for each fallback below.
        int networkType = 0;

        if (tm != null) {
            try {
                // From API 30, getDataNetworkType needs READ_PHONE_STATE, so it is only tried when
                // that permission is held.
                if (Build.VERSION.SDK_INT >= 30) {
                    // 尝试调用 getDataNetworkType()，可能抛 SecurityException
                    if (checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        try {
                            networkType = tm.getDataNetworkType();
                        } catch (SecurityException ignore) {
                            ODLog.w("[OneData]", ignore.getMessage());
                        }
                    }
                }

                // 兜底：getNetworkType()
                if (networkType == 0) {
                    // getNetworkType is used on older APIs, or on API 30+ only when the permission
                    // is present.
                    if (Build.VERSION.SDK_INT < 30
                            || checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        networkType = tm.getNetworkType();
                    }
                }
            } catch (Exception e) {
                ODLog.e("[OneData]", "检测移动网络代际异常: " + e.getMessage());
            }
        }

        // 如果 TelephonyManager 失败，兜底
        if (networkType == 0 && cm != null) {
            try {
                @SuppressWarnings("deprecation")
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    networkType = networkInfo.getSubtype();
                    ODLog.d("[OneData]", "从 NetworkInfo 获取网络类型（兜底）");
                }
            } catch (Exception e) {
                ODLog.e("[OneData]", "从NetworkInfo检测网络代际异常: " + e.getMessage());
            }
        }

        // 映射到 2G/3G/4G/5G
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is reported as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA（隐藏常量）
                return "4G";
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            // Unknown or unmapped types, including 0 when every source failed, give "null".
            default:
                return "null";
        }
    }


    /**
     * 获取当前运营商名称
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty SIM operator name, a missing telephony service or an exception all produce
            // the string "null".
            String operatorName = telephonyManager.getSimOperatorName();
            if (!TextUtils.isEmpty(operatorName)) {
                return operatorName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * 获取单例实例
     */
    public static SystemInformation getInstance(Context context) {
        // Double-checked locking on a volatile field. Only the context from the first call is
        // used; contexts passed later are ignored.
        if (sInstance == null) {
            synchronized (SystemInformation.class) {
                if (sInstance == null) {
                    sInstance = new SystemInformation(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化网络监听器
     * 监听网络变更，标记需要重新检测网络状态
     */
    private void initNetworkObserver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24+（Android 7.0+）使用 NetworkCallback
            ConnectivityManager cm = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    // 网络恢复，检测网络类型
                    isNetWorkChanged = true;
                    ODLog.d("[OneData]", "网络可用，触发检测");
                    super.onAvailable(network);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    // 网络断开，置空网络类型
                    currentNetworkType = "null";
                    isNetWorkChanged = false;
                    ODLog.d("[OneData]", "网络断开");
                    super.onLost(network);
                }
            };

            // Tracks the system default network, so switching between Wi-Fi and cellular also
            // triggers onAvailable.
            cm.registerDefaultNetworkCallback(networkCallback);
        } else {
            // API 24 以下使用 BroadcastReceiver
            NetworkReceiver receiver = new NetworkReceiver(() -> {
                // 网络变化，检测网络类型
                isNetWorkChanged = true;
                ODLog.d("[OneData]", "网络变化（BroadcastReceiver）");
            });

            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context, so the receiver lives as long as the process.
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * 获取当前网络类型
     * 首次检测并缓存，网络变更时更新
     */
    public synchronized String getCurrentNetworkType() {
        // Synchronized so that detection and the flag reset happen together when several threads
        // ask at once.
        if (!mHasNetworkStatePermission) {
            return "null";
        }
        // A null cache means no detection has run yet. onLost stores the string "null" rather than
        // null, so it does not count as a first detection.
        if (currentNetworkType == null) {
            // 首次检测
            currentNetworkType = detectCurrentNetworkType();
            ODLog.d("[OneData]", "首次检测网络类型: " + currentNetworkType);
        } else if (isNetWorkChanged) {
            // 网络变化，重新检测
            currentNetworkType = detectCurrentNetworkType();
            isNetWorkChanged = false;
            ODLog.d("[OneData]", "网络变化，重新检测: " + currentNetworkType);
        }

        return currentNetworkType;
    }

    /**
     * Milliseconds since the epoch, as reported by PackageInfo; 0 when the lookup failed.
     */
    public long getFirstInstallTime() {
        return firstInstallTime;
    }
}
