/*
 * Builds the "device_info_ext" object nested inside ODPresetCommonProperties output. Some values
 * are cached once per process: user agent, brand, model, and the root and emulator results. Others
 * are read on every call: language, network type, carrier and notification permission. Only the
 * full variant runs the live VPN, Wi-Fi SSID and proxy checks; collectSimpleProperties keeps the
 * common part and writes fixed placeholders for those three. The detectors log failures and turn
 * them into "false" or "null" results. The common getters have no such guard, and because only
 * JSONException is caught, any runtime exception they raise propagates to the caller.
 */
package com.fenrevel.onedata.android.preset;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.SystemInformation;
import com.fenrevel.onedata.android.utils.ODEmulatorDetector;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.ODRootDetector;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ODPresetDeviceInfoExt {


    /**
     * Each cached field holds the literal "null" until its getter first resolves it.
     */
    private  static  volatile String user_agent = "null";
    private  static  volatile  String device_brand = "null";
    private  static  volatile  String device_type = "null";
    private  static  volatile  String wifi_name = "null";
    /**
     * Stored as the strings "true" or "false". A detector exception fixes the value at "false",
     * and the check is never retried, because the field no longer equals "null".
     */
    private  static  volatile  String is_root = "null";
    private  static  volatile  String is_simulate = "null";


    public static synchronized JSONObject collectProperties(){
        JSONObject defaultProperties = collectCommonProperties();
        try {
            // These three are recomputed on every full collection, since network state can change
            // between events.
            defaultProperties.put("is_vpn", getIsVpn());
            defaultProperties.put("wifi_name", getWifiName());
            defaultProperties.put("proxy_type", getProxyTypeValue());
        } catch (JSONException e) {
            ODLog.e("[OneData]", e.toString());
        }
        return defaultProperties;
    }

    public static synchronized JSONObject collectSimpleProperties(){
        JSONObject defaultProperties = collectCommonProperties();
        try {
            // Placeholder for the simple variant. is_vpn uses "false" here while the other two
            // keys use "null".
            defaultProperties.put("is_vpn", "false");
            defaultProperties.put("wifi_name", "null");
            defaultProperties.put("proxy_type", "null");
        } catch (JSONException e) {
            ODLog.e("[OneData]", e.toString());
        }
        return defaultProperties;
    }

    private  static  JSONObject  collectCommonProperties (){
        JSONObject commonObject =  new JSONObject();
        try {
            commonObject.put("user_agent", getUserAgent());
            commonObject.put("device_brand", getDeviceBrand());
            commonObject.put("device_type", getDeviceType());
            commonObject.put("language", getLanguage());
            commonObject.put("network_type", getNetworkType());
            commonObject.put("is_root", getIsRoot());
            commonObject.put("is_simulate", getIsSimulate());
            commonObject.put("push_status", getPushStatus());
            commonObject.put("operator", getOperator());
        } catch (JSONException e) {
            ODLog.e("[OneData]", e.toString());
        }
        return commonObject;
    }

    // local util method
    private static String getProxyTypeValue(){
        // getProxyType already catches its own exceptions, so this catch is a second guard around
        // it plus the log call.
        try {
            // 检查代理类型
            String proxyType = getProxyType();
            ODLog.d("[OneData]", "代理类型: " + proxyType);
            return proxyType;
        } catch (Exception e) {
            ODLog.e("[OneData]", "代理检测异常: " + e.getMessage());
            return "null";
        }
    }

    private  static  String getUserAgent(){
        if ("null".equals(user_agent)) {
            String packageName = ODConfigPrivate.getInstance().getContext().getPackageName();
            String model = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            // Screen density scale factor, formatted with two decimals below; for example, 2.625
            // becomes "Scale/2.63".
            float pixelDensity = ODConfigPrivate.getInstance().getContext().getResources().getDisplayMetrics().density;

            // 获取应用版本号
            String appVersion = "";
            try {
                 appVersion = ODConfigPrivate.getInstance().getContext().getPackageManager()
                        .getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Locale.US forces a dot as the decimal separator whatever the device locale. If the
            // version lookup failed, the version part is empty, giving "pkg/ (...)".
            user_agent = String.format(
                    Locale.US,
                    "%s/%s (%s; Android %s; Scale/%.2f)",
                    packageName,
                    appVersion,
                    model,
                    osVersion,
                    pixelDensity
            );
            return  user_agent;
        }else {
            return user_agent;
        }
    }


    private static  String getDeviceBrand(){
        if ("null".equals(device_brand)){
            // Brand and model are fixed for the device, so caching after the first read loses
            // nothing.
            device_brand =  Build.BRAND;
        }
        return  device_brand;
    }

    private static  String getDeviceType(){
        if ("null".equals(device_type)){
            device_type =  Build.MODEL;
        }
        return  device_type;
    }


    private static String getLanguage(){
        Locale locale;
        // On API 24 and above, the first entry of the user's locale list is their top preference.
        // getLanguage returns only the language code, for example "en" for English (United
        // States).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return  locale.getLanguage();
    }

    private static  String getNetworkType(){
        // Lowercased so the value is case-consistent regardless of how SystemInformation spells
        // the type.
        return SystemInformation.getInstance(ODConfigPrivate.getInstance().getContext()).getCurrentNetworkType().toLowerCase();
    }

    public static  String getOperator(){
        return  SystemInformation.getCarrier(ODConfigPrivate.getInstance().getContext());
    }

    private static  String getIsRoot(){
        if ("null".equals(is_root)) {
            try {
                // Runs only until a result is stored; later calls return the cached string.
                boolean isRooted = ODRootDetector.isRooted();
                is_root = isRooted ? "true" : "false";
                ODLog.d("[OneData]", "Root检测结果: " + is_root);
            } catch (Exception e) {
                ODLog.e("[OneData]", "Root检测异常: " + e.getMessage());
                is_root = "false";
            }
        }
        return is_root;
    }

    private static  String getIsSimulate(){
        if ("null".equals(is_simulate)) {
            try {
                boolean isEmulator = ODEmulatorDetector.isEmulator();
                is_simulate = isEmulator ? "true" : "false";
                ODLog.d("[OneData]", "模拟器检测结果: " + is_simulate);
            } catch (Exception e) {
                ODLog.e("[OneData]", "模拟器检测异常: " + e.getMessage());
                is_simulate = "false";
            }
        }
        return is_simulate;
    }
    /**
     * 检测是否连接了 VPN
     *
     * @return true=VPN 已连接, false=未连接或检测失败
     */
    private static  String  getIsVpn() {
        // Converts the boolean to the string form used in the JSON. An exception logs and falls
        // through to "false", the same value as "no VPN".
        try {
            boolean result = isVpnConnect();
            String isVpn = result?"true" : "false";
            ODLog.d("[OneData]", "VPN 检测结果: " + isVpn);
            return  isVpn;
        } catch (Exception e) {
            ODLog.e("[OneData]", "VPN 检测异常: " + e.getMessage());
        }
        return  "false";
    }

    /**
     *
     * @return true=VPN 已连接, false=未连接或检测失败
     */
    private static  boolean isVpnConnect(){
        // Returns false, never throws, when the context is missing, the network-state permission
        // is denied, or the service is unavailable. Each guard runs before the next lookup.
        try {
            // 检查权限
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context == null) {
                return false;
            }

            // Without ACCESS_NETWORK_STATE the ConnectivityManager queries would throw
            // SecurityException, so the method answers false up front.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            // 通过 ConnectivityManager 检测
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23+ 使用新的 API
                Network activeNetwork = connectivityManager.getActiveNetwork();
                // On API 23 and above, only the active default network is checked, so a VPN that
                // exists but is not the active network reports false.
                if (activeNetwork == null) {
                    return false;
                }
                NetworkCapabilities capabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities == null) {
                    return false;
                }
                // 检查是否包含 VPN 传输类型
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } else {
                // API 23 以下使用旧 API
                Network[] networks = connectivityManager.getAllNetworks();
                // Below API 23, every known network is scanned, and any one carrying VPN transport
                // counts.
                if (networks == null) {
                    return false;
                }

                for (Network network : networks) {
                    NetworkCapabilities capabilities =
                            connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null &&
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
                return false;
            }

        } catch (Exception e) {
            ODLog.e("[OneData]", "VPN 检测异常: " + e.getMessage());
        }

        return false;
    }

    /**
     * 获取当前 WiFi 名称（SSID）
     *
     * @return WiFi 名称，无连接时返回 "null"
     */
    private  static  String getWifiName(){
        // wifi_name caches the last SSID seen. When no manager, connection info or SSID is
        // available, the previous value is returned, which is "null" until an SSID has been read
        // once.
        try {
            // 需要 ACCESS_WIFI_STATE 权限
            WifiManager wifiManager =
                    (WifiManager) ODConfigPrivate.getInstance().getContext()
                            .getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {
                return wifi_name;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return wifi_name;
            }
            String ssid = wifiInfo.getSSID();
            // The platform can return a placeholder such as "<unknown ssid>" when location access
            // is not granted; that text is not filtered and is stored as the name.
            if (ssid == null || ssid.isEmpty()) {
                return  wifi_name;
            }
            // 移除 SSID 两端的引号
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                // SSIDs decodable as UTF-8 come back wrapped in double quotes, so "\"HomeNet\""
                // becomes HomeNet.
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            wifi_name = ssid;
             ODLog.d("[OneData]", "获取 WiFi 名称: " + ssid);

        } catch (Exception e) {
            ODLog.e("[OneData]", "获取 WiFi 名称异常: " + e.getMessage());
        }
        return  wifi_name;
    }
    /**
     * 获取代理类型
     *
     * @return "PAC"、"HTTP"、"HTTPS" 或 "SOCKS"，未检测到代理或检测失败时返回 "null"
     */
    private static String getProxyType() {
        // Checks run in a fixed order and the first hit wins: PAC file, explicit host on the
        // default proxy, the global HTTP proxy setting, then JVM properties for HTTP, HTTPS and
        // SOCKS.
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context == null) {
                return "null";
            }

            // 检查网络权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "null";
            }

            // 方法 1: 通过 ConnectivityManager 检测系统级代理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        Network network = cm.getActiveNetwork();
                        if (network != null) {
                            // 尝试获取系统代理链接（PAC 文件）
                            ProxyInfo proxyInfo = cm.getDefaultProxy();
                            // Only consulted when there is an active network; a failure in this
                            // block is logged and the later checks still run.
                            if (proxyInfo != null) {
                                // 检查 PAC 自动配置
                                Uri pacUri = proxyInfo.getPacFileUrl();
                                // Uri.EMPTY is ruled out first so that an empty PAC URI is not
                                // reported as PAC.
                                if (pacUri != null && !Uri.EMPTY.equals(pacUri)) {
                                    String pacUrl = pacUri.toString();
                                    if (!TextUtils.isEmpty(pacUrl) && !pacUrl.equals("DIRECT")) {
                                        ODLog.d("[OneData]", "检测到 PAC 自动配置: " + pacUrl);
                                        return "PAC";
                                    }
                                }
                                // 检查显式配置的代理
                                if (!TextUtils.isEmpty(proxyInfo.getHost())) {
                                    // Any explicit host is reported as "HTTP", whatever scheme the
                                    // proxy actually serves.
                                    ODLog.d("[OneData]", "检测到 HTTP 代理: " + proxyInfo.getHost() + ":" + proxyInfo.getPort());
                                    return "HTTP";
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // 代理检测失败
                    ODLog.w("[OneData]", "ConnectivityManager 代理检测失败: " + e.getMessage());
                }
            }

            // 方法 2: 检测全局 HTTP 代理设置
            try {
                // The global setting is read as "host:port" text.
                String httpProxy = Settings.Global.getString(context.getContentResolver(),
                        Settings.Global.HTTP_PROXY);

                // The value ":0" (empty host, port zero) is treated as no proxy, the same as an
                // empty string.
                if (!TextUtils.isEmpty(httpProxy) && !httpProxy.equals(":0")) {
                    ODLog.d("[OneData]", "检测到系统全局代理: " + httpProxy);
                    return "HTTP";
                }
            } catch (Exception e) {
                ODLog.w("[OneData]", "Settings.Global 代理检测失败: " + e.getMessage());
            }

            // 方法 3: 检测系统属性中的代理设置
            String httpProxyHost = System.getProperty("http.proxyHost");
            if (!TextUtils.isEmpty(httpProxyHost)) {
                String proxyPort = System.getProperty("http.proxyPort");
                // The port is only logged; the result names the proxy kind, not its address.
                ODLog.d("[OneData]", "System.getProperty 检测到 HTTP 代理: " + httpProxyHost + ":" + proxyPort);
                return "HTTP";
            }

            String httpsProxyHost = System.getProperty("https.proxyHost");
            if (!TextUtils.isEmpty(httpsProxyHost)) {
                ODLog.d("[OneData]", "System.getProperty 检测到 HTTPS 代理");
                return "HTTPS";
            }

            String socksProxyHost = System.getProperty("socksProxyHost");
            if (!TextUtils.isEmpty(socksProxyHost)) {
                ODLog.d("[OneData]", "System.getProperty 检测到 SOCKS 代理");
                return "SOCKS";
            }

            // 未检测到代理
            return "null";

        } catch (Exception e) {
            ODLog.e("[OneData]", "代理检测异常: " + e.getMessage());
        }

        return "null";
    }


    /**
     * Read fresh on every call, so a user toggling app notifications is reflected in the next
     * event. The context is not null-checked here, unlike the VPN and proxy checks.
     */
    private static String getPushStatus(){
        Context context = ODConfigPrivate.getInstance().getContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        boolean isEnabled = notificationManager.areNotificationsEnabled();
        return  isEnabled ?  "true": "false";
    }


}
