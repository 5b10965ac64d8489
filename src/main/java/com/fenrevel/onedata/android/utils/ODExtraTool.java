/*
 * Static helpers for the SDK that format times and numbers, turn Date values in JSON trees into
 * strings, and read device facts such as process names and whether the OS reports a HarmonyOS
 * brand. The JSON formatters call each other: formatJSONObject hands nested arrays to
 * formatJSONArray and nested objects back to itself, and formatJSONArray does the same in reverse.
 * The HarmonyOS version lookup first reads a system property by reflection through getProp, then
 * falls back to running a getprop command through exec. isMainProcess compares the current process
 * name with a configured main process name, or with the application's own process name when none
 * is configured.
 */
package com.fenrevel.onedata.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.data.DataDescription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ODExtraTool {

    /**
     * Shell form of the property key that getHarmonyOSVersion reads by reflection; it is run only
     * when that read comes back empty.
     */
    public static final String COMMAND_HARMONY_OS_VERSION =
            "getprop hw_sc.build.platform.version";

    /**
     * 时间戳转string 'yyyy-MM-dd HH:mm:ss.SSS' UTC
     *
     * @param l
     * @return
     */
    public static String convertTimestampToDateTimeUTC(long l) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. No
        // Locale is given here, unlike formatDateToString, so the default locale applies. Example:
        // 0 gives 1970-01-01 00:00:00.000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(l);
        String result = dateFormat.format(date);
        return result;
    }

    /**
     * Runs the command and joins every stdout line with the line breaks dropped, so multi-line
     * output runs together. Any Throwable is logged and the method returns null. The process is
     * destroyed in finally on both the success and the failure path.
     */
    public static String exec(String command) {
        BufferedReader reader = null;
        InputStreamReader is = null;
        Process proc = null;
        try {
            // Runtime.exec(String) splits the command on whitespace and starts the program
            // directly, without a shell.
            proc = Runtime.getRuntime().exec(command);
            is = new InputStreamReader(proc.getInputStream());
            reader = new BufferedReader(is);
            StringBuilder sbBuffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sbBuffer.append(line);
            }
            return sbBuffer.toString();
        } catch (Throwable throwable) {
            ODLog.i("ODExec", throwable.getMessage());
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader it wraps, so the second
            // close below normally has nothing left to do.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable throwable) {
                    ODLog.i("ODExec", throwable.getMessage());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ODLog.i("ODExec", e.getMessage());
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }
        return null;
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is. A null zone leaves the
     * formatter on the device's default zone.
     */
    private static String formatDateToString(Date date, TimeZone timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }
        return dateFormat.format(date);
    }

    /**
     * Builds a new array and leaves the input unchanged. Null entries are skipped, so the output
     * can be shorter than the input and later indices shift. Example: [date, null, 5] becomes
     * ["1970-01-01 00:00:00.000", 5] when the date is 0 and the zone is UTC.
     */
    public static JSONArray formatJSONArray(JSONArray array, TimeZone timeZone) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object object = array.opt(i);
            if (null == object) {
                continue;
            }
            if (object instanceof Date) {
                jsonArray.put(formatDateToString((Date) object, timeZone));
            } else if (object instanceof JSONArray) {
                jsonArray.put(formatJSONArray((JSONArray) object, timeZone));
            } else if (object instanceof JSONObject) {
                jsonArray.put(formatJSONObject((JSONObject) object, timeZone));
            } else {
                jsonArray.put(object);
            }
        }
        return jsonArray;
    }

    /**
     * Returns the same instance when the source is null or empty, or when no top-level value is a
     * Date, JSONArray or JSONObject. Otherwise it returns a new object with converted copies, so a
     * caller can get either the input itself or a copy.
     */
    public static JSONObject formatJSONObject(JSONObject source, TimeZone timeZone) {
        if (source == null || source.length() == 0) {
            return source;
        }
        boolean needConvert = false;

        // This first pass only decides whether a copy is needed and stops at the first container
        // or Date. A nested JSONObject forces a copy even if it holds no Date.
        Iterator<String> iterator = source.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = source.opt(key);
            if (object instanceof Date
                    || object instanceof JSONArray
                    || object instanceof JSONObject) {
                needConvert = true;
                break;
            }
        }

        if (!needConvert) {
            return source;
        }

        JSONObject jsonObject = new JSONObject();
        Iterator<String> keyIterator = source.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                // If get throws for a key, the exception is printed and that key is left out of
                // the copy.
                Object object = source.get(key);
                if (object instanceof Date) {
                    jsonObject.put(key, formatDateToString((Date) object, timeZone));
                } else if (object instanceof JSONArray) {
                    jsonObject.put(key, formatJSONArray((JSONArray) object, timeZone));
                } else if (object instanceof JSONObject) {
                    jsonObject.put(key, formatJSONObject((JSONObject) object, timeZone));
                } else {
                    jsonObject.put(key, object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 格式化小数，保留一位小数
     *
     * @param value
     */
    public static double formatNumber(double value) {
        // Rounds to one decimal place by scaling by ten. Math.round rounds ties toward positive
        // infinity. Example: 1.25 becomes 12.5, rounds to 13 and gives 1.3, while -1.25 becomes
        // -12.5, rounds to -12 and gives -1.2.
        return Math.round(value * 10.0) / 10.0;
    }

    /**
     * base is 10 to the power space, computed as an int. A space of 0 or less keeps base at 1 and
     * rounds to a whole number. Example: 3.14159 with space 2 uses base 100, round(314.159) is
     * 314, and the result is the nearest float to 3.14.
     */
    public static float formatNumberWithSpace(float value, int space) {
        int base = 1;
        for (int i = 0; i < space; i++) {
            base *= 10;
        }

        float temp = (float) base;
        return Math.round(value * temp) / temp;
    }

    /**
     * Delegates to ProcessUtil and turns any Exception into an empty string. isMainProcess treats
     * an empty name as not the main process.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            return ProcessUtil.getCurrentProcessName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null unless the device reports a HarmonyOS brand. Otherwise it returns the property
     * value, or the command output if the property is empty, or null if the command fails.
     */
    public static String getHarmonyOSVersion() {
        String version = null;
        if (isHarmonyOS()) {
            version = getProp("hw_sc.build.platform.version", "");
            if (TextUtils.isEmpty(version)) {
                version = exec(COMMAND_HARMONY_OS_VERSION);
            }
        }
        return version;
    }

    /**
     * A name set in ODConfigPrivate takes precedence. A null or empty configured name falls back
     * to the application's processName, and any exception from that lookup is swallowed.
     */
    public static String getMainProcessName(Context context) {
        if (context == null) {
            return "";
        }
        String mainProcessName = ODConfigPrivate.getInstance().getMainProcessName();
        if (mainProcessName == null || mainProcessName.length() == 0) {
            try {
                mainProcessName = context.getApplicationInfo().processName;
            } catch (Exception e) {
            }
        }
        return mainProcessName;
    }

    /**
     * Calls SystemProperties.get(String) by reflection. The Class object passed as receiver is
     * ignored because the method is static. An empty result or any Throwable leaves defaultValue.
     */
    private static String getProp(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) (get.invoke(c, key));
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable throwable) {
            ODLog.i("TA.SystemProperties", throwable.getMessage());
        }
        return value;
    }

    /**
     * Each character first picks between a digit and a letter with equal odds, so letters a to f
     * make up about half the output rather than 6 in 16. A size of 0 or less gives an empty
     * string. Example: letter branch with Math.random() at 0.5 gives 'a' + 3.0, cast to 'd'.
     */
    public static String getRandomHEXValue(int size) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            switch ((int) (Math.random() * 2)) {
                case 0:
                    builder.append((char) ('0' + Math.random() * 10));
                    break;
                case 1:
                    builder.append((char) ('a' + Math.random() * 6));
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Calls getOsBrand on a vendor BuildEx class by reflection. Any failure, including the class
     * not existing on the device, is logged and gives false. Only a brand equal to harmony,
     * ignoring case, gives true.
     */
    public static boolean isHarmonyOS() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            if (osBrand != null) {
                return "harmony".equalsIgnoreCase(osBrand.toString());
            }
            return false;
        } catch (Throwable throwable) {
            ODLog.i("HasHarmonyOS", throwable.getMessage());
        }
        return false;
    }

    /**
     * A null context counts as the main process. An empty current process name counts as not the
     * main process.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return true;
        }

        String currentProcessName = getCurrentProcessName(context.getApplicationContext());
        String mainProcess = getMainProcessName(context);

        if (TextUtils.isEmpty(currentProcessName)
                || !mainProcess.equals(currentProcessName)) {
            return false;
        }
        return true;
    }

    public static String nonEmpty(String value, String other) {
        return (TextUtils.isEmpty(value)) ? other : value;
    }

    /**
     * Depends only on isHarmonyOS, so it performs the same reflective lookup on every call.
     */
    public static String osName(Context context) {
        if (isHarmonyOS()) {
            return "HarmonyOS";
        }
        return "Android";
    }

    /**
     * Puts each description's properties in list order. A null list throws NullPointerException in
     * the for-each loop.
     */
    public static JSONArray toJSONArray(ArrayList<DataDescription> dataDescriptions) {
        JSONArray jsonArray = new JSONArray();
        for (DataDescription description : dataDescriptions) {
            jsonArray.put(description.getProperties());
        }
        return jsonArray;
    }
}
