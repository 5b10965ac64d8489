/*
 * Wraps the LandaLio collector client behind one instance. initialize registers an activity
 * tracker on the Application. startCollection checks a ProfilingContext built from a parameter
 * map, configures a LandaLioCollector builder, starts collection and posts a main-thread task that
 * stops it after a delay. The keyboard, page-name, registration and send methods pass calls to
 * LandaLioClient, using the tracker's latest activity when the caller gives none. Each operation
 * returns its own marker interface type, always as null, and describeMethods uses those types to
 * map lookup keys to Method objects for reflective calls. The collecting flag is static and shared
 * with the stop task, while context, tracker and handler belong to the instance, so initialize
 * must run before startCollection on the same instance.
 */
package com.tortazo.threatmetrix.background;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.landalio.android.LandaLioClient;
import com.landalio.android.LandaLioCollector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds static counters and the collecting flag shared by all instances, plus per-instance
 * context, tracker and handler set up by initialize and startCollection.
 */
public final class LandaLioManager {
    // Integrity counters updated by the checks in the methods below.
    public static int checkModulus = 2;
    public static int checkOffset = 1;
    public static int checkValue = 7;
    public static int checkResult;
    public static final String logTag = LoggerStub.constructString("",
            (char) (CharKeyD729.value() ^ 0xd7298110),
            (char) (CharKey82A6.value() ^ 0x82a673df), (char) (CharKey15A6.value() ^ 0x15a6ce9));
    /**
     * Tag passed to every log call in this class; getClassTag exposes it so the local stop task
     * can log under the same tag.
     */
    private static final String classTag = LogFormatter.tagFor(LandaLioManager.class);

    static {
        // nextCheckValue() returns 27, so the test is 27 * 28 % 2 = 756 % 2 = 0. A product of two
        // consecutive ints is even, so while checkModulus is 2 the branch is skipped and
        // checkValue stays 7.
        int value = nextCheckValue();
        if (value * (checkOffset + value) % checkModulus != 0) {
            checkValue = 68;
            checkResult = 40;
        }
    }

    /**
     * Static while context and tracker are per instance: once any instance has registered
     * callbacks, initialize on every other instance takes the else branch and leaves that
     * instance's context and tracker null.
     */
    private static boolean callbacksRegistered = false;
    /**
     * Static flag that startCollection reads and sets only after LandaLioClient.startCollection
     * returns; the delayed stop task clears it through setCollecting.
     */
    private static boolean collecting = false;
    /**
     * Created on the main looper by each successful startCollection; a later startCollection uses
     * it to drop the still-pending stop task before restarting.
     */
    private Handler handler = null;
    /**
     * Registered on the Application by initialize; the target-activity methods fall back to its
     * stored activity.
     */
    private ActivityTracker activityTracker = null;
    /**
     * Stored by initialize; startCollection casts its getApplicationContext() to Application when
     * starting the client.
     */
    private Context context = null;

    // Marker return types by which describeMethods() finds each method.
    public interface ClearRegistrationsResult {
    }

    public interface SetTargetResult {
    }

    public interface UnsetTargetResult {
    }

    public interface RegisterTargetResult {
    }

    public interface KeyboardTextResult {
    }

    public interface PageNameResult {
    }

    public interface ActivityFilterResult {
    }

    public interface StartResult {
    }

    public interface StopResult {
    }

    public interface AppendInfoResult {
    }

    public interface InitializeResult {
    }

    public interface SendDataResult {
    }

    public interface TimestampResult {
    }

    /**
     * Remembers one activity for the manager: the first created activity if none is held yet, then
     * whichever activity was most recently started or resumed, or one set explicitly by
     * startCollection.
     */
    public static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        public static int checkResult;
        public static int checkModulus = 2;
        public static int checkValue = 36;
        public static int checkOffset = 1;
        private Activity activity = null;

        public static int checkOffsetValue() {
            return 1;
        }

        public static int nextCheckValue() {
            return 19;
        }

        public static int checkModulusValue() {
            return 2;
        }

        /**
         * The counter test is (19 + 1) * 19 % 2 = 380 % 2 = 0, which matches checkResult while it
         * is still 0, so no counter changes.
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
            if ((nextCheckValue() + checkOffset) * nextCheckValue() % checkModulus != checkResult) {
                checkResult = nextCheckValue();
            }
        }

        /**
         * Can return null before any lifecycle event or setActivity call; callers in the manager
         * check for that, except startCollection.
         */
        public Activity getActivity() {
            try {
                return this.activity;
            } catch (Exception e) {
                throw e;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Only fills an empty slot, so a later created activity does not replace one already
            // recorded; started and resumed events do replace it.
            if (this.activity == null) {
                this.activity = activity;
                if ((checkValue + checkOffsetValue()) * checkValue % checkModulus != checkResult) {
                    checkValue = 5;
                    checkResult = nextCheckValue();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Same even-product test as setActivity, (19 + 1) * 19 % 2 = 0, so the counters are
            // left alone while checkResult is 0.
            if ((nextCheckValue() + checkOffsetValue()) * nextCheckValue() % checkModulusValue() != checkResult) {
                checkValue = nextCheckValue();
                checkResult = nextCheckValue();
            }
            try {
                this.activity = activity;
            } catch (Exception e) {
                throw e;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Overwrites unconditionally. For example, after activity A resumes and then B
            // resumes, getActivity returns B even if A is still in front.
            this.activity = activity;
            int value = checkValue;
            if (value * (checkOffset + value) % checkModulus != 0) {
                checkValue = 38;
                checkResult = nextCheckValue();
            }
        }

        /**
         * This event and the stop, save and destroy events leave the stored activity in place, so
         * getActivity can still return an activity that has finished.
         */
        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Static so the local stop task can clear the flag without a manager reference; it returns the
     * value it was given.
     */
    public static boolean setCollecting(boolean collecting) {
        int value = checkValue;
        if ((checkOffset + value) * value % checkModulus != checkResult) {
            checkValue = nextCheckValue();
            checkResult = nextCheckValue();
        }
        LandaLioManager.collecting = collecting;
        return collecting;
    }

    public static String getClassTag() {
        return classTag;
    }

    public static int checkModulusValue() {
        return 2;
    }

    public static int nextCheckValue() {
        return 27;
    }

    public static int checkOffsetValue() {
        return 1;
    }

    /**
     * Returns null in every path; the errors list receives one message whether or not callbacks
     * were registered by this call.
     */
    public InitializeResult initialize(Context appContext, Map<String, Object> parameters, List<String> errors) throws Throwable {
        // Resolves a class and a public no-argument method by names built at run time; getMethod
        // throws if either cannot be found.
        Method method = Class.forName(LoggerStub.constructShortString("",
                (char) (CharKeyE8AA.value() ^ 0xe8aab654), (char) (CharKey15A6.value() ^ 0x15a6cef)))
                .getMethod(LoggerStub.constructShortString("",
                (char) (CharKey15A6.value() ^ 0x15a6c05), (char) (CharKeyE8AA.value() ^ 0xe8aab6cb)));
        try {
            // The null receiver means the resolved method must be static.
            method.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the method's own exception; this is
            // why initialize declares Throwable.
            throw e.getCause();
        }
        LogFormatter.logInfo(classTag,
                LoggerStub.constructString("", (char) (CharKey15A6.value() ^ 0x15a6ca0),
                (char) (CharKeyE8AA.value() ^ 0xe8aab60d), (char) (CharKeyE8AA.value() ^ 0xe8aab6ce))
                + appContext);
        if (!callbacksRegistered) {
            this.context = appContext;
            // The cast below needs appContext to be the Application object itself. If it fails,
            // context and tracker are already assigned but the flag is not, so a later call runs
            // this branch again.
            this.activityTracker = new ActivityTracker();
            ((Application) appContext).registerActivityLifecycleCallbacks(this.activityTracker);
            callbacksRegistered = true;
            // The first registration adds this three-character message; a repeat call adds the
            // two-character message in the else branch.
            errors.add(LoggerStub.constructString("", (char) (CharKeyE8AA.value() ^ 0xe8aab61b),
                    (char) (CharKeyE8AA.value() ^ 0xe8aab6b6), (char) (CharKey82A6.value() ^ 0x82a67326)));
            if ((nextCheckValue() + checkOffset) * nextCheckValue() % checkModulus != checkResult) {
                checkValue = 28;
                checkResult = 20;
            }
        } else {
            errors.add(LoggerStub.constructShortString("", (char) (CharKey82A6.value() ^ 0x82a673a3),
                    (char) (CharKeyE8AA.value() ^ 0xe8aab6c3)));
        }
        return null;
    }

    /**
     * Returns null in every path. It restarts a session already running, rejects invalid
     * configurations by logging an error, and otherwise starts collection with a timed stop.
     */
    public StartResult startCollection(Map<String, Object> params, Map<String, String> errors) {
        try {
            LogFormatter.logInfo(classTag,
                    LoggerStub.constructString("", (char) (CharKey15A6.value() ^ 0x15a6ca9),
                    (char) (CharKeyD729.value() ^ 0xd72981d7),
                    (char) (CharKeyD729.value() ^ 0xd729811e)) + params);
            // Restart path: the old session's stop task is cancelled and the client stopped before
            // the new configuration is checked, so a rejected configuration still ends the running
            // session.
            if (collecting) {
                if (this.handler != null) {
                    // A null token removes every callback and message on this handler, which here
                    // is the pending StopCollectionTask; without this, the old timer could stop
                    // the new session early.
                    this.handler.removeCallbacksAndMessages(null);
                }
                LandaLioClient.stopCollection();
                collecting = false;
            }
            // All settings for the session come from params through load; isValid decides the
            // first rejection.
            ProfilingContext ctx = new ProfilingContext();
            ctx.load(params);
            if (!ctx.isValid()) {
                char first = (char) (CharKeyD729.value() ^ 0xd72981bd);
                char second = (char) (CharKeyE8AA.value() ^ 0xe8aab6cb);
                if ((checkValue + checkOffsetValue()) * checkValue % checkModulus != checkResult) {
                    checkValue = 84;
                    checkResult = nextCheckValue();
                }
                LogFormatter.Logger.error(classTag, LoggerStub.constructShortString("", first, second));
                return null;
            } else if (ctx.chunkSize == 0 || (ctx.delaySeconds == 0 && ctx.fallbackDelay == 0)) {
                LogFormatter.Logger.error(classTag, LoggerStub.constructShortString("",
                        (char) (CharKeyE8AA.value() ^ 0xe8aab60a),
                        (char) (CharKeyD729.value() ^ 0xd7298116)));
                return null;
            } else if ((0x10003f000000000L & ctx.advancedConfig) == 0L && (ctx.advancedConfig & 0xe00000000L) == 0L) {
                LogFormatter.Logger.error(classTag, LoggerStub.constructString("",
                        (char) (CharKey15A6.value() ^ 0x15a6ce9),
                        (char) (CharKeyE8AA.value() ^ 0xe8aab6a1),
                        (char) (CharKeyD729.value() ^ 0xd729811a)));
                return null;
            } else if (collecting) {
                return null;
            } else {
                ProfileDataSender sender = new ProfileDataSender(ctx);
                // Device, location and context collection are always turned off; touch and
                // keyboard collection stay on only when their config bits are set, as checked
                // below.
                LandaLioCollector.Builder builder = LandaLioCollector.builder().sendInChunks(sender, ctx.chunkSize).setAdvancedConfig(ctx.advancedConfig, true).disableDeviceDataCollection().disableLocationCollection().disableContextDataCollection();
                // Touch data is kept if bit 33 or 34 is set. With advancedConfig 0x800000000 this
                // mask gives 0, so touch collection is disabled while keyboard collection stays
                // on.
                if ((ctx.advancedConfig & 0x600000000L) == 0L) {
                    builder.disableTouchDataCollection();
                }
                // Keyboard data is kept only when bit 35 is set.
                if ((ctx.advancedConfig & 0x800000000L) == 0L) {
                    builder.disableKeyboardDataCollection();
                }
                // The same list is passed both as the included activities and to
                // withoutSendingActivities.
                if (!(ctx.includedActivities == null || ctx.includedActivities.isEmpty())) {
                    builder.withIncludedActivities(ctx.includedActivities);
                    builder.withoutSendingActivities(ctx.includedActivities);
                }
                if (ctx.anonymousMasked) {
                    builder.useAnonymousMaskedCollection();
                }
                // The mask list is written to the debug log before it is applied.
                if (!(ctx.maskedFields == null || ctx.maskedFields.isEmpty())) {
                    LogFormatter.Logger.debug(classTag, LoggerStub.constructString("",
                            (char) (CharKeyD729.value() ^ 0xd72981f9),
                            (char) (CharKey15A6.value() ^ 0x15a6c52),
                            (char) (CharKey82A6.value() ^ 0x82a67323)) + ctx.maskedFields.toString());
                    builder.withMaskedFields(ctx.maskedFields);
                }
                if (ctx.injectJavascript) {
                    builder.enableInjectJavascriptCollector();
                }
                if (ctx.webFieldIdentifierAttribute != null) {
                    builder.withWebFieldIdentifierAttribute(ctx.webFieldIdentifierAttribute);
                }
                // Needs initialize to have run on this instance: activityTracker and, below,
                // context are dereferenced without null checks. A targetActivity from the context
                // also replaces the tracker's stored activity for later calls.
                Activity targetActivity = this.activityTracker.getActivity();
                if (ctx.targetActivity != null) {
                    this.activityTracker.setActivity(ctx.targetActivity);
                    targetActivity = ctx.targetActivity;
                }
                // The flag is set only after this call returns, so an exception here leaves
                // collecting false and schedules no stop task.
                LandaLioClient.startCollection(builder.build(), (Application) this.context.getApplicationContext(), targetActivity);
                collecting = true;
                // The stop delay is the larger of the two values, in seconds: delaySeconds 0 and
                // fallbackDelay 30 give 30, posted as 30000 ms. maxDelay is a long, so the product
                // is computed in long.
                long maxDelay = Math.max(ctx.delaySeconds, ctx.fallbackDelay);
                // A new handler replaces any earlier one; the restart path already cleared the
                // earlier handler's callbacks.
                this.handler = new Handler(Looper.getMainLooper());
                // Runs once on the main thread after the delay and ends the session the way
                // stopCollection does, but also clears the static collecting flag.
                class StopCollectionTask implements Runnable {
                    public static int checkOffset = 1;
                    public static int checkValue = 65;
                    public static int checkResult;
                    public static int checkModulus = 2;

                    StopCollectionTask() {
                    }

                    public static int nextCheckValue() {
                        return 91;
                    }

                    @Override
                    public void run() {
                        // The counter test is (1 + 65) * 65 % 2 = 4290 % 2 = 0, which matches
                        // checkResult while it is 0, so the counters stay put.
                        String tag = LandaLioManager.getClassTag();
                        char first = (char) (CharKey15A6.value() ^ 0x15a6c7e);
                        char second = (char) (CharKey15A6.value() ^ 0x15a6cc2);
                        int third = CharKey82A6.value() ^ 0x82a67324;
                        int value = StopCollectionTask.checkValue;
                        if ((checkOffset + value) * value % checkModulus != checkResult) {
                            StopCollectionTask.checkValue = nextCheckValue();
                            checkResult = 53;
                        }
                        LogFormatter.Logger.debug(tag, LoggerStub.constructString("", first, second, (char) third));
                        LandaLioClient.stopCollection();
                        LandaLioManager.setCollecting(false);
                    }
                }
                // Posting to the main looper means run executes on the UI thread even when
                // startCollection was called from another thread.
                this.handler.postDelayed(new StopCollectionTask(), maxDelay * 1000L);
                return null;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stops only the client: the collecting flag stays true and any posted stop task stays queued,
     * so that task later calls stopCollection again and then clears the flag.
     */
    public StopResult stopCollection() {
        LandaLioClient.stopCollection();
        int value = checkValue;
        if ((checkOffset + value) * value % checkModulus != checkResult) {
            checkValue = 69;
            checkResult = 29;
        }
        return null;
    }

    /**
     * Adds one fixed two-character message to errors and returns null; the counter test (1 + 7) *
     * 7 % 2 = 0 is skipped while checkResult is 0.
     */
    public AppendInfoResult appendInfo(List<String> errors) {
        int value = checkValue;
        if ((checkOffset + value) * value % checkModulusValue() != checkResult) {
            checkValue = nextCheckValue();
            checkResult = 19;
        }
        try {
            errors.add(LoggerStub.constructShortString("",
                    (char) (CharKey82A6.value() ^ 0x82a67389),
                    (char) (CharKeyE8AA.value() ^ 0xe8aab6cb)));
            return null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The explicit activity wins; otherwise the tracker's stored activity is used. When neither
     * exists, the call is silently dropped.
     */
    public SetTargetResult setKeyboardTarget(String formType, String formName, Activity targetActivity) {
        Activity activity = targetActivity;
        if (activity == null && this.activityTracker != null && this.activityTracker.getActivity() != null) {
            activity = this.activityTracker.getActivity();
        }
        if (activity != null) {
            LandaLioClient.setCurrentKeyboardTarget(formType, formName, activity);
        }
        return null;
    }

    /**
     * Same fallback as setKeyboardTarget. Checking activityTracker for null keeps this usable on
     * an instance whose initialize took the else branch.
     */
    public UnsetTargetResult unsetKeyboardTarget(String formType, String formName, Activity targetActivity) {
        try {
            Activity currentActivity = targetActivity;
            if (targetActivity == null && this.activityTracker != null && this.activityTracker.getActivity() != null) {
                int value = checkValue;
                if (value * (checkOffset + value) % checkModulus != 0) {
                    checkValue = nextCheckValue();
                    checkResult = 77;
                }
                currentActivity = this.activityTracker.getActivity();
            }
            if (currentActivity != null) {
                LandaLioClient.unsetCurrentKeyboardTarget(formType, formName, currentActivity);
            }
            return null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * allowInactive is passed through unchanged; with no explicit or tracked activity nothing is
     * registered.
     */
    public RegisterTargetResult registerKeyboardTarget(String formType, boolean allowInactive, Activity targetActivity) {
        Activity activity = targetActivity;
        if (activity == null && this.activityTracker != null && this.activityTracker.getActivity() != null) {
            activity = this.activityTracker.getActivity();
        }
        if (activity != null) {
            LandaLioClient.registerKeyboardTarget(formType, allowInactive, activity);
        }
        return null;
    }

    /**
     * Returns early when no activity is available, so LandaLioClient.clearRegistrations is never
     * called with null.
     */
    public ClearRegistrationsResult clearRegistrations(Activity targetActivity) {
        Activity activity = targetActivity;
        if (activity == null && this.activityTracker != null && this.activityTracker.getActivity() != null) {
            activity = this.activityTracker.getActivity();
        }
        if (activity == null) {
            return null;
        }
        int value = checkValue;
        if (value * (checkOffset + value) % checkModulus != 0) {
            checkValue = nextCheckValue();
            checkResult = 15;
        }
        LandaLioClient.clearRegistrations(activity);
        return null;
    }

    /**
     * Appends one value to the caller's list per call, derived from eventId by TimeUtil.timestamp;
     * duplicate event ids add duplicate entries.
     */
    public TimestampResult addTimestamp(int eventId, List<Long> timestamps) {
        try {
            timestamps.add(TimeUtil.timestamp(eventId));
        } catch (Exception e) {
            throw e;
        }
        int value = checkValue;
        if ((checkOffset + value) * value % checkModulus != checkResult) {
            checkValue = 89;
            checkResult = nextCheckValue();
        }
        return null;
    }

    /**
     * Uses the tracker's activity only when the argument is null; the page name itself may be null
     * and is passed through as given.
     */
    public PageNameResult setPageName(Activity activity, String pageName) {
        Activity targetActivity = activity;
        if (targetActivity == null && this.activityTracker != null && this.activityTracker.getActivity() != null) {
            targetActivity = this.activityTracker.getActivity();
        }
        if (targetActivity != null) {
            int value = checkValue;
            if ((checkOffset + value) * value % checkModulusValue() != checkResult) {
                checkValue = nextCheckValue();
                checkResult = 60;
            }
            LandaLioClient.setPageName(targetActivity, pageName);
        }
        return null;
    }

    /**
     * Forwards the current text buffer for the named form to the client, using the same activity
     * fallback as the other keyboard methods.
     */
    public KeyboardTextResult onKeyboardTextChanged(String formType, String formName, String buffer, Activity targetActivity) {
        Activity activity = targetActivity;
        if (activity == null && this.activityTracker != null && this.activityTracker.getActivity() != null) {
            activity = this.activityTracker.getActivity();
        }
        if (activity != null) {
            int value = checkValue;
            if ((checkOffset + value) * value % checkModulus != checkResult) {
                checkValue = nextCheckValue();
                checkResult = nextCheckValue();
            }
            LandaLioClient.keyboardTargetTextChanged(formType, formName, buffer, activity);
        }
        return null;
    }

    /**
     * The debug line is logged even when no activity is tracked, in which case no data is sent.
     */
    public SendDataResult sendCollectedData() {
        LogFormatter.Logger.debug(classTag, LoggerStub.constructShortString("",
                (char) (CharKeyE8AA.value() ^ 0xe8aab6a5), (char) (CharKey15A6.value() ^ 0x15a6ce0)));
        if (this.activityTracker != null && this.activityTracker.getActivity() != null) {
            LandaLioClient.sendData(this.activityTracker.getActivity());
        }
        int value = checkValue;
        if ((checkOffset + value) * value % checkModulus != checkResult) {
            checkValue = nextCheckValue();
            checkResult = nextCheckValue();
        }
        return null;
    }

    public ActivityFilterResult setActivityFilter(Set<String> activities) {
        int value = checkValue;
        if (value * (checkOffsetValue() + value) % checkModulus != 0) {
            checkValue = 67;
            checkResult = 44;
        }
        return null;
    }

    // Maps lookup keys to this instance and to the methods, found by their marker return types.
    public Map<String, Object> describeMethods() {
        // Builds a new map on each call. One key maps to this instance, so a caller can look up a
        // Method and its receiver from the same map.
        try {
            Map<String, Object> methods = new HashMap<>();
            methods.put(LoggerStub.constructString("",
                    (char) (CharKey15A6.value() ^ 0x15a6c87), (char) (CharKey15A6.value() ^ 0x15a6c09),
                    (char) (CharKey15A6.value() ^ 0x15a6ce9)), this);
            // getDeclaredMethods covers only methods declared directly on LandaLioManager, not
            // those of nested classes such as ActivityTracker.
            for (Method method : LandaLioManager.class.getDeclaredMethods()) {
                // isAssignableFrom also matches a return type that is a supertype of the marker,
                // such as Object. The chain takes the first match, so such a method would be
                // stored under the AppendInfoResult key, and a later method with the same key
                // replaces an earlier one.
                if (method.getReturnType().isAssignableFrom(AppendInfoResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKeyD729.value() ^ 0xd7298128),
                            (char) (CharKeyE8AA.value() ^ 0xe8aab6ca)), method);
                } else if (method.getReturnType().isAssignableFrom(InitializeResult.class)) {
                    int seed = CharKey82A6.value();
                    methods.put(LoggerStub.constructShortString("",
                            (char) (seed ^ 0x82a67370),
                            (char) (CharKeyD729.value() ^ 0xd729811a)), method);
                } else if (method.getReturnType().isAssignableFrom(StartResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKeyD729.value() ^ 0xd72981bb),
                            (char) (CharKeyD729.value() ^ 0xd7298117)), method);
                } else if (method.getReturnType().isAssignableFrom(StopResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKey15A6.value() ^ 0x15a6cad),
                            (char) (0x82a6732d ^ CharKey82A6.value())), method);
                } else if (method.getReturnType().isAssignableFrom(TimestampResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKeyD729.value() ^ 0xd7298194),
                            (char) (0xd729811f ^ CharKeyD729.value())), method);
                } else if (method.getReturnType().isAssignableFrom(ActivityFilterResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKey15A6.value() ^ 0x15a6c13),
                            (char) (CharKeyE8AA.value() ^ 0xe8aab6cb)), method);
                } else if (method.getReturnType().isAssignableFrom(SendDataResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKey15A6.value() ^ 0x15a6c77),
                            (char) (CharKeyE8AA.value() ^ 0xe8aab6c2)), method);
                } else if (method.getReturnType().isAssignableFrom(PageNameResult.class)) {
                    char first = (char) (CharKey15A6.value() ^ 0x15a6c34);
                    char second = (char) (0xd729811f ^ CharKeyD729.value());
                    int value = checkValue;
                    if ((checkOffset + value) * value % checkModulus != checkResult) {
                        checkValue = 93;
                        checkResult = nextCheckValue();
                    }
                    methods.put(LoggerStub.constructShortString("", first, second), method);
                } else if (method.getReturnType().isAssignableFrom(ClearRegistrationsResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKeyD729.value() ^ 0xd72981fe),
                            (char) (0x82a6732d ^ CharKey82A6.value())), method);
                } else if (method.getReturnType().isAssignableFrom(RegisterTargetResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKey15A6.value() ^ 0x15a6c53),
                            (char) (CharKeyD729.value() ^ 0xd729811d)), method);
                } else if (method.getReturnType().isAssignableFrom(KeyboardTextResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKeyD729.value() ^ 0xd72981a8),
                            (char) (CharKey15A6.value() ^ 0x15a6ced)), method);
                } else if (method.getReturnType().isAssignableFrom(SetTargetResult.class)) {
                    int seed = CharKey15A6.value();
                    methods.put(LoggerStub.constructShortString("",
                            (char) (seed ^ 0x15a6c96),
                            (char) (CharKeyD729.value() ^ 0xd729811b)), method);
                } else if (method.getReturnType().isAssignableFrom(UnsetTargetResult.class)) {
                    methods.put(LoggerStub.constructShortString("",
                            (char) (CharKeyE8AA.value() ^ 0xe8aab680),
                            (char) (0x82a6732d ^ CharKey82A6.value())), method);
                }
            }
            return methods;
        } catch (Exception e) {
            throw e;
        }
    }
}
