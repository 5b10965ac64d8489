package com.ralrano.rn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the JS side does in the tests: calls modules, reads the events they emit. */
public final class RnTestSupport {

    private RnTestSupport() {
    }

    public static final class RecordingPromise implements Promise {
        public Object value;
        public String code;

        @Override
        public void resolve(Object v) {
            value = v;
        }

        @Override
        public void reject(String c, String message) {
            code = c;
        }

        @Override
        public void reject(String c, Throwable throwable) {
            code = c;
        }

        @Override
        public void reject(String c, String message, Throwable throwable) {
            code = c;
        }
    }

    /** {"data":{"type":type,"payload":payload}} as JS sends it. */
    public static String msg(String type, JSONObject payload) throws Exception {
        JSONObject data = new JSONObject().put("type", type);
        if (payload != null) {
            data.put("payload", payload);
        }
        return new JSONObject().put("data", data).toString();
    }

    /** The "data" objects of the events emitted to JS under eventName, in order. */
    public static List<JSONObject> events(ReactContext context, String eventName) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (Object[] call : new ArrayList<>(context.getJSCalls())) {
            if ("emit".equals(call[0]) && eventName.equals(call[1])) {
                result.add(new JSONObject(((WritableMap) call[2]).toHashMap()).getJSONObject("data"));
            }
        }
        return result;
    }

    public static List<String> types(List<JSONObject> events) {
        List<String> result = new ArrayList<>();
        for (JSONObject e : events) {
            result.add(e.optString("type"));
        }
        return result;
    }

    /** A device always has a native library folder, which SoLoader.init reads; Robolectric has none. */
    public static void giveNativeLibraryDir() throws Exception {
        android.content.pm.ApplicationInfo info = org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = java.nio.file.Files.createTempDirectory("lib").toString();
        }
    }

    /** Sets a field of a singleton (or a static one when target is a Class) between tests. */
    public static void setField(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
