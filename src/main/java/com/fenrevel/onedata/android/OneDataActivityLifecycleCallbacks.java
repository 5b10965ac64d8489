/*
 * Tracks which activities are started so the SDK can tell when the app moves between foreground
 * and background. A list of weak references, guarded by one lock, grows in onActivityStarted (and
 * in resumed or paused for activities missed before registration) and shrinks in
 * onActivityStopped. The first start from an empty list reports focus_in and records the time; the
 * stop that empties it reports focus_out with the elapsed seconds. onActivityDestroyed reports
 * kill_app when the list is empty, and getStartReason turns the last created activity's Intent
 * into a JSON string.
 */
package com.fenrevel.onedata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenrevel.onedata.android.utils.ODLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OneDataActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Guards mStartedActivityList and the foreground timestamp across every callback; Java
     * monitors are reentrant, so notStartedActivity can lock again while its callers already hold
     * it.
     */
    private final Object mActivityLifecycleCallbacksLock = new Object();
    /**
     * SDK instance that receives the focus_in, focus_out and kill_app events.
     */
    private final OneAnalyticsSDK mOneDataInstance;
    // 存储已启动Activity 的弱引用
    private final List<WeakReference<Activity>> mStartedActivityList = new ArrayList<>();
    // 记录进入前台的时间戳
    private long foregroundStartTime;

    // 弱引用，仅用于获取启动参数等使用，不对其进行修改
    private WeakReference<Activity> mCurrentActivity;

    /**
     * Uses java.lang.reflect.Array, so primitive arrays such as int[] work as well as object
     * arrays; each element goes through wrap, which makes nested arrays recurse. Anything that is
     * not an array throws JSONException.
     */
    public static JSONArray toJSONArray(Object array) throws JSONException {
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        JSONArray result = new JSONArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            result.put(wrap(Array.get(array, i)));
        }
        return result;
    }

    /**
     * Turns an arbitrary value into something JSONObject can hold. null becomes JSONObject.NULL,
     * JSON types and boxed primitives or Strings pass through, and collections, arrays and maps
     * are converted. Other java.* types become their toString(), so a java.util.Date becomes its
     * text form. Any other class, or a conversion that throws, yields null.
     */
    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        if (o.equals(JSONObject.NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                return toJSONArray(o);
            }
            if (o instanceof Map) {
                return new JSONObject((Map<?, ?>) o);
            }
            if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            }
            Package objectPackage = o.getClass().getPackage();
            String objectPackageName = objectPackage != null ? objectPackage.getName() : "";
            if (objectPackageName.startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Seeds the foreground time at construction so a stop before any tracked start still has a
     * start time for the duration.
     */
    OneDataActivityLifecycleCallbacks(OneAnalyticsSDK oneDataInstance) {
        mOneDataInstance = oneDataInstance;
        foregroundStartTime = System.currentTimeMillis(); // 初始化
    }

    // 启动参数
    String getStartReason() {
        // Builds {"url": dataString, "data": {extras}} and returns "{}" when no activity has been
        // created yet.
        JSONObject result = new JSONObject();
        JSONObject eventParam = new JSONObject();
        if (null != mCurrentActivity) {
            try {
                Intent intent = mCurrentActivity.get().getIntent();
                if (null != intent) {
                    String url = intent.getDataString();
                    if (!TextUtils.isEmpty(url)) {
                        result.put("url", url);
                    }

                    Bundle bundle = intent.getExtras();
                    if (null != bundle) {
                        // Extras that wrap maps to null or JSONObject.NULL are left out. For
                        // example, an Integer extra of 5 is kept, but an object from a non-java
                        // package is dropped.
                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            Object wrapedData = wrap(value);
                            if (null != wrapedData && wrapedData != JSONObject.NULL) {
                                eventParam.put(key, wrap(value));
                            }
                        }
                        result.put("data", eventParam);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the Intent returns whatever was collected up to that
                // point.
                return result.toString();
            }
        }
        return result.toString();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ODLog.d("[OneData]", "⚠️ onActivityCreated");
        // Only the most recently created activity is remembered, and the reference is weak, so it
        // does not keep that activity alive.
        mCurrentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * 判断是不是在 mStartedActivityList 没有 activity
     *
     * @param activity           被判断的 Activity
     * @param isClearWeakReferce 是否清理 weakreference
     * @return 判断结果, true, 没有 在列表中.
     */
    private boolean notStartedActivity(Activity activity, boolean isClearWeakReferce) {
        // Matches by identity (==), not equals. With isClearWeakReferce set, the matching entry is
        // removed as a side effect of the lookup.
        synchronized (mActivityLifecycleCallbacksLock) {
            Iterator<WeakReference<Activity>> iter = mStartedActivityList.iterator();
            while (iter.hasNext()) {
                WeakReference<Activity> wReference = iter.next();
                if (wReference.get() == activity) {
                    if (isClearWeakReferce) {
                        iter.remove();
                    }
                    return false;
                }
            }
        }
        // 没有找到此 activity
        return true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityStarted");
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // An empty list here means no activity was visible, so this start is a
                // background-to-foreground transition. The size check runs before the add so that
                // it sees the old state.
                if (mStartedActivityList.size() == 0) {
                    // 记录从后台到前台的时间戳
                    foregroundStartTime = System.currentTimeMillis();
                    mOneDataInstance.trackImmediately("focus_in", "login", null);
                }
                // Avoids a duplicate entry when the same activity was already added by a resumed
                // or paused callback.
                if (notStartedActivity(activity, false)) {
                    mStartedActivityList.add(new WeakReference<Activity>(activity));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityResumed");
        synchronized (mActivityLifecycleCallbacksLock) {
            // Catches activities that were already started before these callbacks were registered,
            // so their later stop can still be matched.
            if (notStartedActivity(activity, false)) {
                ODLog.i("[OneData]", "onActivityResumed: the SDK was initialized after the onActivityStart of " + activity);
                mStartedActivityList.add(new WeakReference<Activity>(activity));
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityPaused");
        synchronized (mActivityLifecycleCallbacksLock) {
            if (notStartedActivity(activity, false)) {
                ODLog.i("[OneData]", "onActivityPaused: the SDK was initialized after the onActivityStart of " + activity);
                mStartedActivityList.add(new WeakReference<Activity>(activity));
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityStopped");
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // The lookup also removes the activity, so the size check below sees the list
                // without it.
                boolean isNotListener = notStartedActivity(activity, true);
                if (isNotListener) {
                    ODLog.i("[OneData]", "onActivityStopped: the SDK might be initialized after the onActivityStart of " + activity);
                    return;
                }

                // The list just became empty, so the last visible activity has stopped. For
                // example, a start time of 1000 and an end time of 4567 give 3567 ms, which is
                // 3.567 s and is reported as "3.57". Locale.US keeps the decimal point a dot.
                if (mStartedActivityList.size() == 0) { // app 切换到后台
                    // 计算duration（单位：秒）
                    long startTime = foregroundStartTime;
                    long endTime = System.currentTimeMillis();
                    long durationMillis = endTime - startTime;

                    // 将负数duration设置为0
                    if (durationMillis < 0) {
                        ODLog.d("[OneData]", String.format(Locale.US, "【app life】onActivityStopped 时间不对：开始时间：%d|结束时间：%d", startTime, endTime));
                        durationMillis = 0;
                    }

                    double durationInSeconds = durationMillis / 1000.0;
                    String durationStr = String.format(Locale.US, "%.2f", durationInSeconds);
                    // 上报 focus_out 事件
                    JSONObject param = new JSONObject();
                    param.put("duration", durationStr);
                    mOneDataInstance.trackImmediately("focus_out", "exit", param);

                    // Runs only on the transition to background, right after focus_out is sent.
                    ODConfigPrivate.getInstance().persistAutoIncreaseId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ODLog.d("[OneData]", "⚠️ onActivitySaveInstanceState");
        synchronized (mActivityLifecycleCallbacksLock) {
            // Called on every state save, whatever the activity.
            ODConfigPrivate.getInstance().persistAutoIncreaseId();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityDestroyed");
        synchronized (mActivityLifecycleCallbacksLock) {
            // 没有存活的 Activity 时上报应用结束事件
            if (mStartedActivityList.isEmpty()) {
                ODLog.i("[OneData]", "【app life】所有 Activity 已销毁，上报 kill_app");
                mOneDataInstance.trackImmediately("kill_app", "exit", null);
            } else {
                ODLog.d("[OneData]", String.format(Locale.US, "【app life】Activity 销毁，但仍有 %d 个 Activity 存活，不上报 kill_app", mStartedActivityList.size()));
            }
            ODConfigPrivate.getInstance().persistAutoIncreaseId();
        }
    }
}
