/*
 * Builds a snapshot of device technical state as nested JSON: frame rate, battery level and
 * status, screen resolution, and total and free memory and disk. collectProperties queries system
 * services on every call, except that the two totals are kept in volatile fields after the first
 * positive read. collectSimpleProperties returns the same key layout filled with fixed
 * placeholders and touches no system API. Each getter catches its own exceptions and falls back to
 * -1 or "unknown", so one failing source does not drop the other fields. Both collectors are
 * synchronized on the class.
 */
package com.fenrevel.onedata.android.preset;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODFPSMonitor;
import com.fenrevel.onedata.android.utils.ODLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预置技术相关信息
 */
public class ODPresetTecInfo {
    /**
     * -1 means not cached yet. Only values above zero are reused, so a zero or failed read is
     * retried on the next call.
     */
    private static volatile long cachedTotalMem = -1;
    private static volatile long cachedTotalDisk = -1;

    /**
     * 采集技术信息
     */
    public synchronized static JSONObject collectProperties() {
        JSONObject properties = new JSONObject();
        try {
            // Whatever rate the ODFPSMonitor singleton currently reports, passed through
            // unchanged.
            properties.put("fps", getFps());
            JSONObject battery = new JSONObject();
            battery.put("level", getBatteryLevel());
            battery.put("status", getBatteryStatus());
            properties.put("battery", battery);
            properties.put("screen", getScreenResolution());
            JSONObject mem = new JSONObject();
            mem.put("total", getTotalMemory());
            mem.put("free", getFreeMemory());
            properties.put("mem", mem);
            JSONObject disk = new JSONObject();
            disk.put("total", getTotalDisk());
            disk.put("free", getFreeDisk());
            properties.put("disk", disk);
        } catch (JSONException e) {
            ODLog.w("[OneData]", e.toString());
        }
        return properties;
    }

    /**
     * 返回包含技术信息字段的简单 JSONObject（默认值）
     * 不调用任何原生 API，不阻塞
     *
     * @return 包含默认技术信息的 JSONObject
     */
    public synchronized static JSONObject collectSimpleProperties() {
        JSONObject properties = new JSONObject();
        try {
            // Mirrors the keys and nesting of collectProperties so readers can use one shape. The
            // -1 and "unknown" values match the getters' failure values, but screen is "null" here
            // while a failed resolution read gives "0*0".
            properties.put("fps", 60);
            JSONObject battery = new JSONObject();
            battery.put("level", -1);
            battery.put("status", "unknown");
            properties.put("battery", battery);
            properties.put("screen", "null");
            JSONObject mem = new JSONObject();
            mem.put("total", -1);
            mem.put("free", -1);
            properties.put("mem", mem);
            JSONObject disk = new JSONObject();
            disk.put("total", -1);
            disk.put("free", -1);
            properties.put("disk", disk);
        } catch (JSONException e) {
            ODLog.w("[OneData]", e.toString());
        }
        return properties;
    }

    // 电池电量
    private static int getBatteryLevel() {
        try {
            BatteryManager bm = (BatteryManager) ODConfigPrivate.getInstance().getContext().getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                // Battery capacity as a percentage, returned as the service reports it. Without
                // the service, the method falls through to -1.
                return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getBatteryLevel: " + e.getMessage());
        }
        return -1;
    }

    // 电池状态
    private static String getBatteryStatus() {
        try {
            // Registering with a null receiver only returns the last sticky battery broadcast and
            // does not subscribe to updates.
            Intent intent = ODConfigPrivate.getInstance().getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                // A missing extra gives -1, which lands in the default "unknown" branch.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        return "charging";
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        // Discharging is reported under the key value "unplugged".
                        return "unplugged";
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        return "not_charging";
                    case BatteryManager.BATTERY_STATUS_FULL:
                        return "full";
                    default:
                        return "unknown";
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getBatteryStatus: " + e.getMessage());
        }
        return "unknown";
    }

    // 实时fps，取自 ODFPSMonitor 单例
    private static int getFps() {
        return ODFPSMonitor.getInstance().getCurrentFps();
    }

    // 获取剩余磁盘大小
    private static long getFreeDisk() {
        try {
            // Measures the internal data partition. getAvailableBytes counts only the space apps
            // can use.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            ODLog.w("[OneData]", "getFreeDisk: " + e.getMessage());
        }
        return -1;
    }

    // 获取可用运行内存大小
    private static long getFreeMemory() {
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // Current available RAM, read fresh on every call, unlike the cached total.
                return info.availMem;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getFreeMemory: " + e.getMessage());
        }
        return -1;
    }

    // 屏幕分辨率（使用 ODPresetDeviceInfo 的方法）
    private static String getScreenResolution() {
        try {
            int width = ODPresetDeviceInfo.getScreenWidth();
            int height = ODPresetDeviceInfo.getScreenHeight();
            // For example, a width of 1080 and a height of 2400 give "1080*2400".
            return width + "*" + height;
        } catch (Exception e) {
            ODLog.w("[OneData]", "getScreenResolution: " + e.getMessage());
            return "0*0";
        }
    }

    // 获取磁盘总大小（缓存）
    private static long getTotalDisk() {
        // Returns the cached total once a positive value has been stored, skipping the StatFs
        // call.
        if (cachedTotalDisk > 0) {
            return cachedTotalDisk;
        }
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            cachedTotalDisk = statFs.getTotalBytes();
            return cachedTotalDisk;
        } catch (Exception e) {
            ODLog.w("[OneData]", "getTotalDisk: " + e.getMessage());
        }
        return -1;
    }

    // 获取运行内存总大小（缓存）
    private static long getTotalMemory() {
        if (cachedTotalMem > 0) {
            return cachedTotalMem;
        }
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // Stored even if zero, but the positive check above means a zero total is read
                // again next time.
                cachedTotalMem = info.totalMem;
                return cachedTotalMem;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getTotalMemory: " + e.getMessage());
        }
        return -1;
    }
}
