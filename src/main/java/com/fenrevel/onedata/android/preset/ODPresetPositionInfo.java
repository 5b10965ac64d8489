/*
 * Gathers region and location fields into one JSON object: device country, altitude, a whole-hour
 * time zone offset and a mock-location flag. Altitude and the mock flag need a location fix. Both
 * read it from the shared ODPresetCommonProperties.location and fill it through ODLocationHelper
 * only when it is still null, so one fetch serves both. Their results are cached as strings in
 * volatile fields, with the text "null" meaning not yet known. collectProperties is synchronized
 * on the class, so the check-then-fill of these caches runs under one lock when reached through
 * it.
 */
package com.fenrevel.onedata.android.preset;

import android.os.Build;

import com.fenrevel.onedata.android.ODConfigPrivate;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预置定位与地区信息
 */
public class ODPresetPositionInfo {
    /**
     * Stays "null" while no location is available, so each later call tries to read the altitude
     * again.
     */
    private static volatile String elevation = "null";
    private static volatile String isMockPos = "null";

    /**
     * 按需加载，首次调用对应方法时才获取定位/海拔，并缓存结果。
     */
    public synchronized static JSONObject collectProperties() {
        JSONObject properties = new JSONObject();
        try {
            // The region code of the default locale, which is an empty string when the locale
            // carries no country.
            properties.put("device_country", getDeviceCountry());
            properties.put("elevation", getElevation());
            properties.put("local_time_zone", getLocalTimeZone());
            properties.put("is_mock_pos", getIsMockPosValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }

    // 地域信息
    private static String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    // 获取海拔：按需加载，首次调用时获取并缓存
    private static String getElevation() {
        if ("null".equals(elevation)) {
            if (ODPresetCommonProperties.location == null) {
                ODPresetCommonProperties.location = ODLocationHelper.getLocation(ODConfigPrivate.getInstance().getContext());
            }
            if (ODPresetCommonProperties.location != null) {
                elevation = String.valueOf(ODPresetCommonProperties.location.getAltitude());
            }
        }
        return elevation;
    }

    // 是否是模拟位置数据：按需加载，首次使用时检测
    private static boolean getIsMockPos() {
        if (ODPresetCommonProperties.location == null) {
            ODPresetCommonProperties.location = ODLocationHelper.getLocation(ODConfigPrivate.getInstance().getContext());
        }
        if (ODPresetCommonProperties.location != null) {
            // API 31+ 使用 isMock()，否则回退 isFromMockProvider()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return ODPresetCommonProperties.location.isMock();
            } else {
                return ODPresetCommonProperties.location.isFromMockProvider();
            }
        }
        return false;
    }

    private static String getIsMockPosValue() {
        if ("null".equals(isMockPos)) {
            // When no location can be obtained this yields false, and "false" is cached for good,
            // unlike elevation, which keeps retrying.
            boolean mockResult = getIsMockPos();
            isMockPos = mockResult ? "true" : "false";
        }
        return isMockPos;
    }

    // 本地时区
    private static String getLocalTimeZone() {
        // Raw offset ignores daylight saving, and integer division truncates: +5:30 is 19,800,000
        // / 3,600,000 = 5, giving "5"; -3:30 gives "-3".
        return String.valueOf(TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
    }
}
