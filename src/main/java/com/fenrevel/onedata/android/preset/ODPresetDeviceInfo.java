/*
 * Builds the "device_info" object nested inside ODPresetCommonProperties output. It combines
 * constant "null" values for att, idfa and idfv, an appsflyer id set by the host, and lazily
 * cached Android id and OS release values; only the full variant adds the advertising id. The
 * "null" string doubles as the not-yet-resolved marker, so a failed lookup is retried on the next
 * call. The class also provides a per-process session id, a formatted device timestamp and cached
 * screen dimensions. The screen helpers share one measurement routine that fills width and height
 * together.
 */
package com.fenrevel.onedata.android.preset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ODPresetDeviceInfo {
    private static  volatile String sessionId = "null";
    private static  volatile String android_id = "null";
    private static final String os = "android";
    private static volatile String system_version = "null";
    /**
     * Zero means "not yet measured"; getScreenWidth and getScreenHeight fill both dimensions in
     * the same step.
     */
    private static  volatile  int screen_width;
    private static volatile int screen_height;
    private static volatile String gaid = "null";
    private static volatile String appsflyer_id = "null";
    /**
     * These three are final and always serialized as the text "null".
     */
    private static final String att = "null";
    private static final String idfa = "null";
    private static final String idfv = "null";

    public static synchronized JSONObject collectProperties(){
        JSONObject defaultProperties = getCommonProperties();
        try {

            // getAdvertisingIdInfo is a blocking Play services call that refuses to run on the
            // main thread. Any such failure is caught inside getGaid, leaving the value "null".
            defaultProperties.put("gaid", getGaid());
        }catch (JSONException exception) {
            ODLog.w("[OneData]", exception.toString());
        }
        return  defaultProperties;
    }

    public static synchronized JSONObject collectSimpleProperties(){
        JSONObject defaultProperties = getCommonProperties();
        try {
            // The simple variant skips the advertising-id lookup entirely.
            defaultProperties.put("gaid", "null");
        }catch (JSONException exception) {
            ODLog.w("[OneData]", exception.toString());
        }
        return  defaultProperties;
    }


    private  static JSONObject getCommonProperties() {
        JSONObject commonObject = new JSONObject();
        try {
            commonObject.put("appsflyer_id", getAppsflyerId());
            commonObject.put("att",getAtt());
            commonObject.put("idfa", getIdfa());
            commonObject.put("idfv", getIdfv());
            commonObject.put("android_id", getAndroidId());
            commonObject.put("os", getOS());
            commonObject.put("system_version", getSystemVersion());
        }catch (JSONException exception) {
            ODLog.w("[OneData]", exception.toString());
        }
        return commonObject;
    }

    private  static  String getAtt(){
        return att;
    }
    private  static  String getIdfa(){
        return idfa;
    }
    private  static  String getIdfv(){
        return idfv;
    }
    private  static  String getAppsflyerId(){
        return appsflyer_id;
    }
    public static  void  setAppsflyerId(String afid){
        appsflyer_id = afid;
    }
    private  static  String getGaid(){
        if ("null".equals(gaid)) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                        ODConfigPrivate.getInstance().getContext()
                );
                // When the returned id equals this literal, gaid stays "null", so the next full
                // collection queries Play services again.
                if (!"00000000-0000-0000-0000-000000000000".equals(adInfo.getId())) {
                    gaid = adInfo.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return gaid;
    }


    /**
     * Cached after the first read; if the settings lookup throws, the field keeps "null" and the
     * read is repeated next time.
     */
    @SuppressLint("HardwareIds")
    private  static  String getAndroidId() {
        if ( !"null".equals(android_id)) {
            return  android_id;
        }

        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return android_id;
    }
    private  static  String getOS(){
        return os;
    }


    /**
     * 获取当前设备的日期时间字符串
     * @return 格式化的日期时间字符串
     */
    public static String getDeviceDate() {
        Date currentDate = new Date();
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII, and the time uses the device's default time zone with
        // millisecond precision.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return dateFormat.format(currentDate);
    }

    private  static  String getSystemVersion(){
        if ("null".equals(system_version)){
            // The OS release cannot change while the process runs, so one read is enough.
            system_version = Build.VERSION.RELEASE;
        }
        return system_version;
    }

    /**
     * Synchronized so that two first callers cannot create different UUIDs; the id then lasts for
     * the life of the process.
     */
    public  static  synchronized  String getSessionId(){
        if ("null".equals(sessionId)){
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static synchronized int getScreenWidth() {
        // If the display reports a width of 0, the field stays 0 and the measurement is repeated
        // on each call.
        if (screen_width == 0) {
            int[] dimensions = getScreenSize();
            screen_width = dimensions[0];
            screen_height = dimensions[1];
        }
        return screen_width;
    }

    public static synchronized int getScreenHeight() {
        if (screen_height == 0) {
            int[] dimensions = getScreenSize();
            screen_width = dimensions[0];
            screen_height = dimensions[1];
        }
        return screen_height;
    }
    private static int[] getScreenSize() {
        int[] size = new int[2];

        // 获取窗口管理器
        WindowManager wm = (WindowManager) ODConfigPrivate.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);

        // 获取默认显示设备
        Display display = wm.getDefaultDisplay();

        // 获取显示指标
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the caller-supplied DisplayMetrics in place, so the object must exist
        // before the call.
        display.getMetrics(metrics);

        // 显示尺寸
        size[0] = metrics.widthPixels; // 宽度
        // Index 0 is width and index 1 is height, which is the order both screen getters read.
        size[1] = metrics.heightPixels; // 高度
        return size;
    }
}
