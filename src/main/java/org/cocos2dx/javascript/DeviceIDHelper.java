package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device ids: a random UUID kept in the shell's settings (the app's device id), and a UUID named
 * from ANDROID_ID (the same for every install on the device). Both are kept once
 * getDeviceUUID(Context) has run.
 */
public class DeviceIDHelper {
    private static final String KEY_DEVICE_UUID = "avia_device_uuid";
    private static String deviceUUID;
    private static String uniqueDeviceID;

    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceUUID(Context context) {
        if (deviceUUID == null && context != null) {
            MySharedPreferences.SharedPreferencesUtil spu = MySharedPreferences.SharedPreferencesUtil.getInstance(context);
            String saved = (String) spu.getData(KEY_DEVICE_UUID, "");
            if (TextUtils.isEmpty(saved)) {
                saved = UUID.randomUUID().toString();
                spu.saveData(KEY_DEVICE_UUID, saved);
            }
            deviceUUID = saved;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uniqueDeviceID = TextUtils.isEmpty(androidId) ? deviceUUID
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return deviceUUID;
    }

    public static String getUniqueDeviceID() {
        return uniqueDeviceID;
    }
}
