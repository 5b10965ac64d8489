/*
 * Tracks Android activity lifecycle callbacks and keeps one TargetMap per tracked activity in the
 * concurrent targets map, keyed by the Activity object and numbered from targetIdSeq. Lifecycle
 * callbacks create, start, resume, stop and remove these maps, while currentTarget records the map
 * that touch events and window-focus loss are sent to. A start counter that rises in
 * onActivityStarted and falls in onActivityStopped, together with the changingConfig flag read
 * from the stopping activity, decides when to flush events on the last stop and the log on a later
 * return to the foreground. Field, page-name and data calls look up the activity's map or create
 * it on demand, and all maps share one Counters instance that stopCollection or resetCounters
 * zeroes. Configuration and connector setters push their values into LandaLioRuntime.
 */
package com.landalio;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landalio.android.ILandaLioChunkConnector;
import com.landalio.android.ILandaLioConnector;
import com.landalio.android.LogBridge;
import com.landalio.android.TargetMap;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

/**
 * startCount, wasStarted, changingConfig and targetIdSeq are plain fields with no locking of their
 * own; only startCollection and stopCollection are synchronized, and targets is the one concurrent
 * structure.
 */
public class ActivityCollector implements ActivityCollectorApi {

    /**
     * Public tag string computed once at class initialisation from StringDecoder and the seed
     * classes.
     */
    public static final String logTag = StringDecoder.decodeInterned("",
            (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef8c), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c8));


    /**
     * Becomes true on the first start of a tracked activity and is not cleared anywhere here, so
     * that first start never triggers flushLog.
     */
    private boolean wasStarted = false;
    /**
     * Count of started tracked activities; only starts and stops of activities that have a map
     * change it, and a decrement below zero is clamped back to 0.
     */
    private int startCount = 0;
    /**
     * Taken from the most recently stopped activity and kept until the next stop, so a stop caused
     * by a configuration change also suppresses the flush decision of the start that follows it.
     */
    private boolean changingConfig = false;
    /**
     * Set by startCollection and cleared by stopCollection; stopCollection returns at once unless
     * it is set.
     */
    private AtomicBoolean collecting = new AtomicBoolean(false);

    /**
     * Receives this collector at construction and is attached to every non-skipped activity on
     * start and resume, whether or not that activity has a map.
     */
    public final WindowCallbackWrapper activityTracker;
    /**
     * One instance shared by every TargetMap created here, so touch, event and sequence numbers
     * run across activities rather than restarting per activity.
     */
    public final Counters counters = new Counters();

    /**
     * Id for the next new map; starts at 0, rises by one per map and returns to 0 in
     * stopCollection, so ids repeat after a stop.
     */
    private int targetIdSeq = 0;
    /**
     * Entries are removed one by one in onActivityDestroyed and all at once in stopCollection.
     */
    public final ConcurrentHashMap<Activity, TargetMap> targets = new ConcurrentHashMap<Activity, TargetMap>();
    public CollectorConfig config;
    /**
     * Set when a tracked activity starts or resumes and cleared only when that same activity is
     * destroyed.
     */
    public TargetMap currentTarget;

    /**
     * Field initialisers have already created counters and targets by the time the wrapper
     * receives this reference.
     */
    public ActivityCollector() {
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c52), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ee2), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ecc)), StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d0669), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06cd)));
        this.activityTracker = new WindowCallbackWrapper(this);
    }

    // Activities in the ignore list, or missing from a non-empty include list, are not tracked.
    private boolean shouldSkipActivity(@NonNull Activity activity) {
        // Both checks use the activity's simple class name, so same-named classes in different
        // packages are treated alike, and the ignore list is checked first, so a name in both
        // lists is skipped.
        if (!LandaLioRuntime.getIgnoredActivities().isEmpty() && LandaLioRuntime.getIgnoredActivities().contains(activity.getClass().getSimpleName())) {
            LogBridge.v(StringDecoder.decodeInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ee6), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef78)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c62), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e78), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06cc)), this, activity));
            return true;
        } else if (!LandaLioRuntime.getIncludedActivities().isEmpty() && !LandaLioRuntime.getIncludedActivities().contains(activity.getClass().getSimpleName())) {
            LogBridge.v(StringDecoder.decodeInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef37), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c6f)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d062d), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c28), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c8)), this, activity));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies no ignore or include filtering; sendData and resetData check shouldSkipActivity
     * first, while the page-name, field and clearRegistrations calls do not.
     */
    private TargetMap getOrCreateTargetMap(@NonNull Activity activity) {
        TargetMap targetMap = targets.get(activity);
        if (targetMap == null) {
            targetMap = createTargetMap(activity);
        }
        return targetMap;
    }

    private TargetMap createTargetMap(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c85), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7d)), String.format(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c20), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef77)), activity));
        // Post-increment gives the first map id 0, the second 1, and so on.
        TargetMap targetMap = new TargetMap(activity, targetIdSeq++, counters);
        targets.put(activity, targetMap);
        return targetMap;
    }

    /**
     * Returns null when the activity has no map, for example after it was destroyed or when it was
     * skipped at creation.
     */
    public JSONArray getTimingData(Activity activity) {
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef03), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aefde), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ec9)), new StringBuilder().append(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820ca4), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06cf))).append(activity).toString());
        TargetMap targetMap = targets.get(activity);
        if (targetMap != null) {
            return targetMap.buildSnapshot();
        } else {
            return null;
        }
    }

    /**
     * Touches are not matched to an activity; they go to whichever tracked activity was most
     * recently started or resumed.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820cb3), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c8)), StringDecoder.decodeSecondaryInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aefc3), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e9f), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c6a)));

        // Read once into a local so the null check and the call see the same map even if
        // onActivityDestroyed clears the field in between.
        TargetMap target = currentTarget;
        if (target != null) {
            target.onTouchEvent(event);
        }
    }

    /**
     * Returns true only when this stop takes the count from 1 to 0 outside a configuration change.
     * Example: 2 to 1 gives false; 1 to 0 with changingConfig false gives true; 0 to -1 gives
     * false, because posted is computed before the clamp resets the count to 0.
     */
    private boolean decrementStartCount() {
        final int startCountNew = --this.startCount;
        final boolean posted = (startCountNew == 0) && !changingConfig;
        if (startCountNew < 0) {
            this.startCount = 0;
        }
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c3d), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3eeb), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c69)), String.format(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820cdb), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7b)), posted, changingConfig, startCount));
        return posted;
    }

    /**
     * True only when the count goes from 0 to 1 and the preceding stop was not a configuration
     * change; during a rotation the stop sets changingConfig, so the restart gives false.
     */
    private boolean incrementStartCount() {
        final boolean posted = (++this.startCount == 1) && !changingConfig;
        LogBridge.d(StringDecoder.decodeInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ed7), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7d)), String.format(StringDecoder.decodeInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef35), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef78)), posted, changingConfig, startCount));
        return posted;
    }

    /**
     * A map already present for this Activity object, as when startCollection replays creation for
     * a running activity, gets sendLog(true) instead of being replaced by a new map.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c15), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7c)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06d0), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef57), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c69)), activity, savedInstanceState));
        if (shouldSkipActivity(activity)) return;
        TargetMap targetMap = targets.get(activity);
        if (targetMap != null) {
            LogBridge.d(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820cb5), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3eca)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef2b), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c66), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c6d)), activity));
            targetMap.sendLog(true);
        } else {
            getOrCreateTargetMap(activity);
        }
    }

    /**
     * Only activities with a map become currentTarget and change the start count; the wrapper is
     * attached either way.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c19), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3eca), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c6a)), String.format(StringDecoder.decodeInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e64), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c9)), activity));
        if (shouldSkipActivity(activity)) return;
        TargetMap targetMap = targets.get(activity);
        if (targetMap != null) {
            targetMap.start();
            this.currentTarget = targetMap;
            // incrementStartCount is evaluated first, so the count rises on every tracked start;
            // flushLog then runs only on a return from zero started activities, outside a
            // configuration change, after some tracked activity had started before.
            if (incrementStartCount() && wasStarted) {
                targetMap.flushLog();
            }
            wasStarted = true;
        }
        activityTracker.attachToActivity(activity);
    }

    /**
     * Resuming also sets currentTarget, so an activity that was paused but not stopped gets
     * touches routed back to it.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e9f), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef76)), StringDecoder.decodeSecondaryInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c72), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d067c), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7f)) + activity);
        if (shouldSkipActivity(activity)) return;
        final TargetMap targetMap = targets.get(activity);
        if (targetMap != null) {
            targetMap.onResume();
            currentTarget = targetMap;
        }
        activityTracker.attachToActivity(activity);
    }

    /**
     * currentTarget is left unchanged on pause, so touches still reach this map until another
     * tracked activity starts or resumes.
     */
    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef35), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e3c), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c8)), StringDecoder.decodeSecondaryInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06d2), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef79), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7d)) + activity);
        if (shouldSkipActivity(activity)) return;
        TargetMap targetMap = targets.get(activity);
        if (targetMap != null) {
            targetMap.onStop();
        }
    }

    /**
     * Only logs; nothing is written to outState.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e9a), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c6c)), String.format(StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06d2), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ec6)), activity, outState));
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06da), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c03), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ecd)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c94), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e90), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ec8)), activity));
        // Read before the skip check, so a configuration change on an ignored activity still
        // governs the next start and stop decisions.
        changingConfig = activity.isChangingConfigurations();
        if (shouldSkipActivity(activity)) {
            return;
        }
        TargetMap targetMap = targets.get(activity);
        if (targetMap != null) {
            // restartSession runs on every tracked stop; flushEvents runs only when this was the
            // last started tracked activity and the stop is not a configuration change.
            targetMap.restartSession();
            if (decrementStartCount()) {
                targetMap.flushEvents();
            }
        }
    }

    /**
     * No skip check here: any map present is paused and removed, including one created through the
     * page-name or field calls.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06dc), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef85), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c8)), StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820cb8), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7f)) + activity);
        final TargetMap map = targets.get(activity);
        if (map != null) {
            // Clearing currentTarget first keeps touches and focus loss from reaching a map that
            // is no longer held in targets.
            if (currentTarget == map) {
                currentTarget = null;
            }
            map.onPause();
            targets.remove(activity);
        }
    }

    @Override
    public boolean setOverlayViewGroup(@NonNull Activity activity, @NonNull ViewGroup viewGroup) {
        return true;
    }

    @Override
    public boolean dismissOverlayViewGroup(@NonNull Activity activity) {
        return true;
    }

    /**
     * Creates the map if needed, so a name set before onActivityCreated stays on the map that
     * creation will then find and reuse.
     */
    @Override
    public void setPageName(@NonNull Activity activity, @NonNull String name) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aefd7), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef79)), String.format(StringDecoder.decodeInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aefb2), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c6e)), activity, name));
        getOrCreateTargetMap(activity).setCustomName(name);
    }

    /**
     * Password fields are registered in FM mode and all others in F mode; the mode travels with
     * the field id to the activity's map.
     */
    @Override
    public void registerKeyboardTarget(@NonNull String fieldId, boolean isPasswordField, @NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ec8), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06cf)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820cac), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef11), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c68)), activity, fieldId));
        TargetMap targetMap = getOrCreateTargetMap(activity);
        final EventRecorder.EventMode mode = isPasswordField ? EventRecorder.EventMode.FM : EventRecorder.EventMode.F;
        targetMap.registerNamedField(fieldId, mode);
    }

    /**
     * The map is created first if the activity has none, so focus can be recorded before any
     * lifecycle callback for it.
     */
    @Override
    public void setCurrentKeyboardTarget(@NonNull String fieldId, @NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820cfe), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7d)), String.format(StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d0630), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef77)), activity, fieldId));
        TargetMap targetMap = getOrCreateTargetMap(activity);
        targetMap.focusFieldById(fieldId);
    }

    /**
     * Calls selectFieldById on the activity's map, creating the map first if none exists.
     */
    @Override
    public void clearCurrentKeyboardTarget(@NonNull String fieldId, @NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06a2), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ec6)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ed9), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06d5), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06cd)), activity, fieldId));
        TargetMap targetMap = getOrCreateTargetMap(activity);
        targetMap.selectFieldById(fieldId);
    }

    /**
     * changedText and previousText carry no null annotation and are passed on unchanged.
     */
    @Override
    public void keyboardTargetTextChanged(@NonNull String fieldId, String changedText, String previousText, @NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d064c), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ec9)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef38), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06a5), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06cf)), activity, fieldId));
        TargetMap targetMap = getOrCreateTargetMap(activity);
        targetMap.applyTextChange(fieldId, changedText, previousText);
    }

    /**
     * Returns an empty string for skipped activities; otherwise the JSON text of the snapshot from
     * getTimingData.
     */
    @Override
    public String getData(@NonNull Activity activity) {
        if (shouldSkipActivity(activity)) return "";
        return getTimingData(activity).toString();
    }

    /**
     * Skipped activities are left alone; otherwise resetState is called on the activity's map,
     * created if absent.
     */
    @Override
    public void sendData(@NonNull Activity activity) {
        if (shouldSkipActivity(activity)) {
            return;
        }
        TargetMap targetMap = getOrCreateTargetMap(activity);
        targetMap.resetState();
    }

    /**
     * Skipped activities are left alone; otherwise pause is called on the activity's map, created
     * if absent.
     */
    @Override
    public void resetData(@NonNull Activity activity) {
        if (shouldSkipActivity(activity)) {
            return;
        }
        TargetMap targetMap = getOrCreateTargetMap(activity);
        targetMap.pause();
    }

    /**
     * Does nothing beyond logging when no connector has been set in LandaLioRuntime.
     */
    @Override
    public void setJourneyId(@NonNull String journeyId) {
        LogBridge.v(StringDecoder.decodeSecondaryInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06ec), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06da), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ecf)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e64), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aefc4), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c8)), this, journeyId));
        ILandaLioConnector connector = LandaLioRuntime.getConnector();
        if (connector != null)
            connector.setNewJourneyId(journeyId);
    }

    /**
     * Calls restart on the activity's map, creating one first if none exists.
     */
    @Override
    public void clearRegistrations(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d0624), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7d)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d060a), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e78), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c69)), activity));
        TargetMap targetMap = getOrCreateTargetMap(activity);
        targetMap.restart();
    }

    /**
     * Replays creation and start for an activity that is already running, so collection can begin
     * after its own lifecycle callbacks have passed. collecting is set before the skip check, so a
     * later stopCollection still clears state even when this activity was ignored.
     */
    @Override
    public synchronized void startCollection(@NonNull Activity activity) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c2e), (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ece)), String.format(StringDecoder.decodeInterned("", (char) (0x8f820c2e ^ TertiaryCharSeed.tertiarySeed()), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06c2)), activity));
        collecting.set(true);
        if (shouldSkipActivity(activity)) return;
        // Creation must come first so the map exists when the start makes it current and counts
        // it; scanDecorView runs only after both.
        onActivityCreated(activity, null);
        onActivityStarted(activity);

        TargetMap targetMap = targets.get(activity);
        if (targetMap != null) {
            LogBridge.d(StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06a1), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c6b)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3ee4), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef4c), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06cf)), activity));
            targetMap.scanDecorView();
        }
    }

    /**
     * Releases each map, empties targets and zeroes the shared counters and the id sequence;
     * startCount, wasStarted and currentTarget keep their values.
     */
    @Override
    public synchronized void stopCollection() {
        if (!collecting.get()) {
            return;
        }
        for (TargetMap tm : targets.values()) {
            tm.release();
        }
        targets.clear();
        counters.clearAll();
        targetIdSeq = 0;

        collecting.set(false);
    }

    @Override
    public CollectorConfig getConfig() {
        return config;
    }

    /**
     * Stores config here and in LandaLioRuntime, then turns the normal and masked field lists into
     * JSON array text, for example fields a and b become ["a","b"], before passing them on.
     */
    @Override
    public void setConfig(@NonNull CollectorConfig config) {
        this.config = config;
        LandaLioRuntime.setConfig(config);
        final boolean injectJavascriptCollector = config.injectJavascriptCollector();
        final String normalFields = new JSONArray(config.getNormalFields()).toString();
        final String maskedFields = new JSONArray(config.getMaskedFields()).toString();
        final String webFieldIdentifierAttribute = config.getWebFieldIdentifierAttribute();
        setInjectJavaScriptCollector(injectJavascriptCollector, normalFields, maskedFields, webFieldIdentifierAttribute);
    }

    /**
     * Copies the values into LandaLioRuntime in argument order: the flag to setInForeground, then
     * the three strings to setScreenName, setCurrentTag and setActivityName; setConfig supplies
     * the inject flag, both JSON strings and the web field attribute.
     */
    public void setInjectJavaScriptCollector(boolean injectJavaScriptCollector, String screenName, String currentTag, String activityName) {
        LandaLioRuntime.setInForeground(injectJavaScriptCollector);
        LandaLioRuntime.setScreenName(screenName);
        LandaLioRuntime.setCurrentTag(currentTag);
        LandaLioRuntime.setActivityName(activityName);
    }

    @Override
    public void setConnector(@NonNull ILandaLioConnector connector) {
        LandaLioRuntime.setConnector(connector);
    }

    @Override
    public void setChunkConnector(@NonNull ILandaLioChunkConnector connector) {
        LandaLioRuntime.setChunkConnector(connector);
    }

    /**
     * Zeroes only the shared counters; existing maps and their ids stay, so numbering simply
     * restarts from 0 across all of them.
     */
    @Override
    public void resetCounters() {
        counters.clearAll();
    }

    /**
     * Only a loss of focus submits data, and only for currentTarget; gaining focus just logs.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        LogBridge.d(StringDecoder.decodeInterned("", (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d0626), (char) (SecondaryCharSeed.secondarySeed() ^ 0xd43d06ca)), StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c44), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7b)) + hasFocus);
        TargetMap target = currentTarget;
        if (target != null && !hasFocus) {
            target.submitData();
        }
    }

    /**
     * Each next method returns the current value and then adds one, so the first call after
     * construction or clearAll returns 0. The methods are synchronized, so concurrent callers
     * never receive the same number between resets; past Integer.MAX_VALUE a counter wraps to
     * negative values.
     */
    public static class Counters {
        private int touchCount = 0;
        private int eventIndex = 0;
        private int sequence = 0;

        public Counters() {
            LogBridge.d(StringDecoder.decodeInterned("", (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820cd8), (char) (TertiaryCharSeed.tertiarySeed() ^ 0x8f820c63)), StringDecoder.decodeInterned("", (char) (QuaternaryCharSeed.quaternarySeed() ^ 0x8e3f3e9d), (char) (PrimaryCharSeed.primarySeed() ^ 0x5a0aef7e)));
        }

        public synchronized int nextTouchCount() {
            return touchCount++;
        }

        public synchronized int nextEventIndex() {
            final int index = eventIndex;
            eventIndex = index + 1;
            return index;
        }

        public synchronized int nextSequence() {
            final int i = sequence;
            sequence = i + 1;
            return i;
        }

        /**
         * Resets all three under the same lock, so no next call can see some counters cleared and
         * others not.
         */
        public synchronized void clearAll() {
            touchCount = 0;
            eventIndex = 0;
            sequence = 0;
        }
    }
}
