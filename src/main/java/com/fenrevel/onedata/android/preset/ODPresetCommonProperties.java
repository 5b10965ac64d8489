/*
 * Assembles the shared property object that the SDK attaches to its data, from three sources:
 * identifiers the host pushes in through static setters, values resolved lazily from the Android
 * context (package name, app version, GPS fix), and nested objects from ODPresetTecInfo,
 * ODPresetDeviceInfoExt and ODPresetDeviceInfo. collectProperties and collectSimpleProperties both
 * start from getCommonProperties. The full variant adds live IP lookups and the nested full
 * collections, while the simple one writes "null" placeholders and asks the nested classes for
 * their simple variants. Every string field uses the literal text "null" as its unset marker, and
 * the lazy getters retry their lookup while a field still holds it. ODPresetDeviceInfoExt and
 * ODPresetDeviceInfo follow the same pattern. ODConfigPrivate must already hold a context before
 * collection, because getBundleId dereferences it without a null check.
 */
package com.fenrevel.onedata.android.preset;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ODPresetCommonProperties {
    /**
     * Last fix returned by ODLocationHelper, written on every getGps retry; it stays null when no
     * location could be obtained.
     */
    static volatile Location location;
    //  get
    private static  volatile String user_id = "null";
    /**
     * Like the other identifier fields, this starts as the string "null", and that text is emitted
     * as-is until a setter replaces it. Passing Java null to a setter makes JSONObject.put drop
     * the key instead.
     */
    private static  volatile String device_id = "null";
    private static  volatile String bundle_id = "null";
    private static  volatile String gps = "null";
    private static  volatile String app_version = "null";
    private static  volatile String hot_version = "null";
    private static  volatile String visitor_id = "null";
    private static  volatile String internal_app_id = "null";
    private static  volatile String store_id = "null";
    private  static  volatile String plugin_version = "null";
    private  static  volatile String unique_device_id = "null";



    static final String sdk_version = "2.0.3";

    /**
     * Synchronized on the class, so a full and a simple collection never run their lazy
     * initialisation at the same time. The setters are not synchronized and rely on the volatile
     * fields for visibility. If any put throws JSONException, the remaining keys are skipped and
     * the partial object is still returned.
     */
    public static synchronized JSONObject collectProperties(){
        JSONObject defaultProperties = getCommonProperties();
        try {
            // Neither IP value is cached, so every full collection enumerates the network
            // interfaces again.
            defaultProperties.put("client_ip_v4", getIpV4());
            defaultProperties.put("client_ip_v6", getIpV6());
            defaultProperties.put("tec", ODPresetTecInfo.collectProperties());
            defaultProperties.put("device_info_ext", ODPresetDeviceInfoExt.collectProperties());
            defaultProperties.put("device_info", ODPresetDeviceInfo.collectProperties());
        }catch (JSONException exception) {
            ODLog.w("[OneData]", exception.toString());
        }
        return  defaultProperties;
    }
    public static synchronized JSONObject collectSimpleProperties(){
        JSONObject defaultProperties = getCommonProperties();
        try {
            // The simple variant avoids interface enumeration and every nested live lookup by
            // writing fixed placeholders.
            defaultProperties.put("client_ip_v4", "null");
            defaultProperties.put("client_ip_v6", "null");
            defaultProperties.put("tec", ODPresetTecInfo.collectSimpleProperties());
            defaultProperties.put("device_info_ext", ODPresetDeviceInfoExt.collectSimpleProperties());
            defaultProperties.put("device_info", ODPresetDeviceInfo.collectSimpleProperties());
        }catch (JSONException exception) {
            ODLog.w("[OneData]", exception.toString());
        }
        return  defaultProperties;
    }

    private  static  JSONObject getCommonProperties(){
        JSONObject commonObject = new JSONObject();
        try {
            commonObject.put("sdk_version", sdkVersion());
            commonObject.put("plugin_version", pluginVersion());  // 数据接入插件的版本
            commonObject.put("user_id", getUserId());
            commonObject.put("device_id", getDeviceId());
            commonObject.put("unique_device_id", getUniqueDeviceId());
            commonObject.put("internal_app_id", getInternalAppId());
            commonObject.put("app_store_id", getStoreID());
            commonObject.put("bundle_id", getBundleId());
            commonObject.put("gps", getGps());
            // Nested object rebuilt on each call by ODPresetPositionInfo; nothing here caches it.
            commonObject.put("position_info", getPositionInfo());
            commonObject.put("app_version", getAppVersion());
            commonObject.put("hot_version", getHotVersion());
            // The session id is read from ODConfigPrivate on every call rather than stored in this
            // class.
            commonObject.put("session_id", ODConfigPrivate.getInstance().getSessionId());
            commonObject.put("visitor_id", getVisitorId()); // 唯一访客ID
            commonObject.put("channel_id", getDownloadChannelId()); // 下载渠道ID
        }catch (JSONException exception) {
            ODLog.w("[OneData]", exception.toString());
        }
        return  commonObject;
    }

    // ======= getter =======
    private  static String getUserId(){
        return user_id;
    }
    public  static  String getDeviceId(){
        return device_id;
    }
    private  static  String getUniqueDeviceId(){
        return unique_device_id;
    }
    public  static  String getInternalAppId(){
        return internal_app_id;
    }
    private  static  String getStoreID(){
        return store_id;
    }
    private  static  String getBundleId(){
        // Resolved once from the context; after that, the cached package name is returned without
        // touching the context.
        if ("null".equals(bundle_id)){
            Context context = ODConfigPrivate.getInstance().getContext();
            bundle_id = context.getPackageName();
        }
        return bundle_id;
    }
    private  static  JSONObject getPositionInfo(){
        return ODPresetPositionInfo.collectProperties();
    }

    private  static  String getGps(){
        // While no fix has been found, every call asks ODLocationHelper again. Once a fix exists,
        // gps is frozen, and later movement is not reflected.
        if ("null".equals(gps)) {
            Context context = ODConfigPrivate.getInstance().getContext();
            location = ODLocationHelper.getLocation(context);
            if (location != null) {
                // Longitude comes first and latitude second, separated by one space; for example,
                // longitude 2.35 and latitude 48.85 give "2.35 48.85".
                gps = String.format("%s %s", location.getLongitude(), location.getLatitude());
            }
        }
        return gps;
    }

    private  static  String getAppVersion(){
        // Only a successful lookup is cached. On NameNotFoundException the field keeps "null", so
        // the next call tries again.
        if (! "null".equals(app_version)){
            return app_version;
        }
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
            app_version = packageInfo.versionName;
            return app_version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  "null";
    }

    private  static  String getHotVersion(){
        return hot_version;
    }

    private  static  String getIpV6(){
            try {
                // Returns the first non-loopback IPv6 address in interface enumeration order,
                // which can be a link-local address. A null enumeration or any other failure is
                // caught and yields "null".
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()); // 获取所有网络接口
                for (NetworkInterface intf : interfaces) {
                    // 遍历网络接口的所有地址
                    for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                        // 排除回环地址和 IPv4，只要 IPv6 地址
                        if (!addr.isLoopbackAddress() && addr instanceof Inet6Address) {
                            String ipv6 = addr.getHostAddress(); // 获取地址字符串
                            // 处理可能的 IPv6 作用域 ID（如 %eth0）
                            if (ipv6 != null) {
                                int idx = ipv6.indexOf('%');
                                // Strips the zone suffix, so "fe80::1%wlan0" becomes "fe80::1".
                                // The check is idx > 0 rather than >= 0, so a string starting with
                                // '%' is returned unchanged.
                                return  idx > 0 ? ipv6.substring(0, idx) : ipv6;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return  "null";
    }

    private  static  String getIpV4(){
        try {
            // Picks the first non-loopback IPv4 address in enumeration order, with no preference
            // between Wi-Fi and mobile interfaces.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()); // 获取所有网络接口
            for (NetworkInterface intf : interfaces) {
                // 遍历网络接口的所有地址
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // 排除回环地址和 IPv6，只要 IPv4 地址
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        String ipv4 = addr.getHostAddress(); // 获取地址字符串
                        return  ipv4;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "null";
    }
    public  static  String getVisitorId(){
        return visitor_id;
    }

    public  static  String getDownloadChannelId(){
        // channel_id is declared further down; a forward reference inside a method body is legal
        // because the static initializer has run before any call.
        return channel_id;
    }

    private  static  String pluginVersion(){
        return plugin_version;
    }


    private static  volatile  String channel_id= "null";
    public static  void  setDownloadChannelId(String channelId){
            // Stored as given, with no validation; a null value removes the channel_id key from
            // collected objects.
            channel_id = channelId;
    }

    // ==== setter==
    public static void setUserId(String user_id_) {
        // Takes effect from the next collection onward, since each collection reads the field
        // freshly.
        user_id = user_id_;
    }
    public  static  void  setDeviceId(String device_id_){
        device_id = device_id_;
    }

    public static  void  setUniqueDeviceId(String unique_device_id_){
        unique_device_id = unique_device_id_;
    }
    public static  void  setInternalAppId(String internal_app_id_){
        internal_app_id = internal_app_id_;
    }
    public static  void  setStoreID(String store_id_){
        store_id = store_id_;
    }
    public static  void  setHotVersion(String hot_version_){
        hot_version = hot_version_;
    }
    public  static  void  setVisitorId(String visitorId){
        visitor_id = visitorId;
    }



    public static void setPluginVersion(String s) {
        // Written verbatim into the plugin_version key by getCommonProperties.
        plugin_version = s;
    }

    public static  String sdkVersion(){
        // Returns the compile-time constant; it is also public so other classes can read the SDK
        // version without building a property object.
        return sdk_version;
    }
}
