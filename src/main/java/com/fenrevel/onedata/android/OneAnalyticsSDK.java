/*
 * Public entry point of the analytics SDK: a lazily created singleton that callers set up with
 * startWithConfig and then feed events through the track overloads. Initialization registers
 * activity lifecycle callbacks, requests server configuration and sends startup events. The server
 * reply, handled in handleResponse, decides whether tracking stays enabled; if it does, cached
 * event times are calibrated and the backlog is flushed. Each track call passes the hasNotInit and
 * hasDisabled gates and is then queued on TrackTaskManager, whose task sends the event to
 * DataHandle. The static setters write shared common properties and skip those gates.
 */
package com.fenrevel.onedata.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenrevel.onedata.android.autotrack.AutoTrackEvent;
import com.fenrevel.onedata.android.autotrack.AutoTrackManager;
import com.fenrevel.onedata.android.crash.ODExceptionHandler;
import com.fenrevel.onedata.android.data.DataDescription;
import com.fenrevel.onedata.android.data.DataHandle;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.gray.GrayManager;
import com.fenrevel.onedata.android.preference.GlobalStorageManager;
import com.fenrevel.onedata.android.preset.ODCustomCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;
import com.fenrevel.onedata.android.tasks.TrackTaskManager;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODCallback;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODFPSMonitor;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.PropertyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneData 数据分析 SDK（懒加载单例版）
 */
public class OneAnalyticsSDK implements IOneAnalyticsAPI, IOneAnalyticsExtend {
    private static final String TAG = "[OneData]";
    /**
     * Volatile so the double-checked locking in sharedInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile OneAnalyticsSDK ins;
    /**
     * Shared private configuration, null until startWithConfig passes parameter checks and set
     * back to null in a non-main process; every gate (hasNotInit, hasDisabled) reads it.
     */
    private ODConfigPrivate mConfig;
    /**
     * Set only by startWithConfig in the main process, so helpers that use it, such as
     * scheduleRetryServerCfg, assume initialization already ran.
     */
    private DataHandle dataHandle = null;
    private OneDataActivityLifecycleCallbacks mLifecycleCallbacks;
    private TrackTaskManager mTrackTaskManager;

    // ========== 单例获取 ==========
    protected OneAnalyticsSDK() {
    }

    /**
     * 获取 SDK 实例（首次调用会创建实例）
     *
     * @return OneAnalyticsSDK 单例实例
     */
    public static OneAnalyticsSDK sharedInstance() {
        // The unsynchronized check avoids taking the class lock once the instance exists; the
        // second check inside the lock stops two racing threads from each creating one.
        if (ins == null) {
            synchronized (OneAnalyticsSDK.class) {
                if (ins == null) {
                    ins = new OneAnalyticsSDK();
                }
            }
        }
        return ins;
    }

    // ========== 自动埋点配置 ==========

    /**
     * 开启自动埋点（支持按位组合开启多个事件）
     * <p>
     * 支持的自动采集事件见 {@link AutoTrackEvent}
     * </p>
     *
     * @param event 要开启的自动埋点事件（支持位运算组合）
     */
    public static void enableAutoTrack(AutoTrackEvent event) {
        // Only stores the event mask; startWithConfig reads it when deciding on the crash handler,
        // so this must be called before initialization for APP_CRASH to take effect.
        ODConfigPrivate.setAutoTrackEvent(event);
    }

    private void scheduleRetryServerCfg() {
        // Asks DataHandle to run the request again after a delay of 3000; handleResponse calls it
        // only from its exception path, so a failed network callback is not retried here.
        dataHandle.requestServerCfgDelayed(() -> {
            ODLog.d(TAG, "⚠️ 重新请求服务器配置...");
            requestServerCfg();
        }, 3000L);
    }

    private void requestServerCfg() {
        // Both callback paths go through handleResponse, so success and failure share its lock and
        // error reporting.
        ODCallback.INetCallback o = new ODCallback.INetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                handleResponse(null, false, "code:" + code + ",msg:" + msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                handleResponse(response, true, null);
            }
        };
        dataHandle.requestServerCfg(o);
    }

    private void handleResponse(JSONObject cfgResponse, boolean isSuccess, String msg) {
        // Locks on the SDK instance, the same monitor startWithConfig holds while it calls
        // requestServerCfg; a reply on another thread therefore waits until initialization has
        // finished and set the init flag.
        synchronized (this) {
            try {
                // A failed request is reported and the method returns without changing the enabled
                // flag, so the SDK stays in whatever state startWithConfig left it.
                if (!isSuccess || cfgResponse == null) {
                    trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_REQ_SERVER_CFG_ERROR, msg == null ? "response is null" : msg, true);
                    return;
                }
                // getJSONObject and getInt throw JSONException when "data" or "swt" is missing;
                // that lands in the catch below, which reports a parse error and schedules a
                // retry.
                JSONObject dataObject = cfgResponse.getJSONObject("data");
                JSONObject cfgObject = dataObject.optJSONObject("cfg");
                // 初始化灰度配置
                GrayManager.getInstance().initGrayConfig(cfgObject);

                // 解析总开关
                int swt = dataObject.getInt("swt");
                // swt is a bit set checked against the Track and Debug flags; Debug is only used
                // in the log line below.
                boolean value = ODConfigPrivate.ServerConfigEnum.hasValue(swt, ODConfigPrivate.ServerConfigEnum.Track);
                boolean debug = ODConfigPrivate.ServerConfigEnum.hasValue(swt, ODConfigPrivate.ServerConfigEnum.Debug);
                // The switch-off error is tracked before setEnabled(value) runs, because
                // trackSDKError drops events once hasDisabled returns true.
                if (!value) {
                    trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_SERVER_SWITCH_CLOSE, "swt:" + swt, true);
                }
                // 根据后台配置设置埋点状态
                mConfig.setEnabled(value);

                // Events saved while time was uncalibrated are corrected with the combine and
                // session ids and then flushed, so calibration must come before flushAll.
                if (mConfig.isEnabled()) {
                    mConfig.updateConfigFromServerResult(cfgResponse);
                    // 校准时间
                    dataHandle.calibrateCacheDataTime(mConfig.getCombineId(), mConfig.getSessionId());
                    // 将之前积压的事件上报出去
                    dataHandle.flushAll(mConfig.getCombineId());
                    // Returning here skips the shutdown steps below, which only run when the
                    // server switch left tracking off.
                    return;
                } else {
                    Log.d(TAG, "handleResponse: 是否开启埋点上报：" + mConfig.isEnabled() + " 是否开启日志打印：" + debug);
                }
            } catch (Exception e) {
                Log.e(TAG, "处理服务器配置错误：" + e.getMessage());
                trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_REQ_SERVER_CFG_ERROR, "parse_exception:" + e.getClass().getSimpleName() + ":" + e.getMessage(), true);
                // Only parse failures lead to a retry; the callback failure path above returns
                // without one.
                scheduleRetryServerCfg();
                return;
            }
            // 后台关闭埋点时停用 SDK
            mConfig.setEnabled(false);
            unregisterLifecycleCallbacks();
            // 持久化最新的 自增ID
            ODConfigPrivate.getInstance().persistAutoIncreaseId();
        }
    }

    private boolean hasDisabled() {
        // A null config also counts as disabled; public callers check hasNotInit first, so in that
        // case only the init warning is logged.
        if (mConfig != null && mConfig.isEnabled()) return false;
        Log.w(TAG, "⚠️ 埋点上报已关闭");
        return true;
    }

    // ======================================================================
    //                     第一部分：基础 API
    // ======================================================================

    /**
     * 检查 SDK 是否已初始化
     *
     * @return true 表示未初始化，false 表示已初始化
     */
    boolean hasNotInit() {
        // Uses the shared config's init flag, which startWithConfig sets only after the
        // main-process check and the server request.
        if (mConfig != null && mConfig.isInit()) return false;
        Log.w(TAG, "⚠️ SDK 未初始化，请先调用 startWithConfig()");
        return true;
    }

    /**
     * 初始化 SDK
     *
     * <p>推荐使用 {@link #startWithConfig(ODConfig)} 方法进行配置。</p>
     *
     * @param mContext    Android 上下文
     * @param projectID   项目编码
     * @param appID       应用 ID（游戏 ID 或 APP ID）
     * @param source_flag 来源标识
     * @param baseUrl     数据上报地址
     * @param mode        数据计算模式
     */
    @Deprecated
    public void startWithAppId(Context mContext, String projectID, String appID, String source_flag, String baseUrl, int mode) {
        // Copies the positional arguments into an ODConfig and uses the same path, so the same
        // validation and single-initialization rule apply.
        ODConfig config = new ODConfig();
        config.context = mContext;
        config.projectID = projectID;
        config.appID = appID;
        config.sourceFlag = source_flag;
        config.url = baseUrl;
        config.mode = mode;
        startWithConfig(config);
    }

    /**
     * 初始化 SDK（高级方法）
     *
     * @see ODConfig
     */
    public void startWithConfig(ODConfig config) {
        // Holding the instance lock makes concurrent or repeated calls run one after another, so
        // the isInit check below lets only the first one initialize.
        synchronized (this) {
            try {
                // 校验关键参数
                if (!verifyInitParam(config)) return;
                // 第一步：检查是否已经初始化
                if (mConfig == null) {
                    // ODConfigPrivate is itself a singleton, so a later call that finds mConfig
                    // null gets the same object back.
                    mConfig = ODConfigPrivate.getInstance();
                }
                // A second call after success logs and returns without changing the existing
                // configuration.
                if (mConfig.isInit()) {
                    ODLog.w(TAG, "重复初始化");
                    return;
                }
                // 第二步：初始化私有配置
                mConfig.Init(config);
                // 跳过非主进程
                if (!ODExtraTool.isMainProcess(mConfig.getContext())) {
                    ODLog.w(TAG, "非主进程，不初始化 SDK");
                    // Clearing the field makes hasNotInit true again for this process, so every
                    // track and login call becomes a no-op outside the main process.
                    mConfig = null;
                    return;
                }
                mTrackTaskManager = TrackTaskManager.getInstance();
                this.dataHandle = DataHandle.getInstance(mConfig.getContext());
                // Tracking is switched on before the server reply so startup events pass
                // hasDisabled; handleResponse may switch it off later.
                mConfig.setEnabled(true);
                // Registered on the application context, which is cast to Application;
                // unregisterLifecycleCallbacks removes this same object.
                this.mLifecycleCallbacks = new OneDataActivityLifecycleCallbacks(this);
                ((Application) mConfig.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(mLifecycleCallbacks);

                // 第三步：请求服务器配置
                requestServerCfg();

                // 第四步：初始化 FPS 监听器
                ODFPSMonitor.getInstance().start();

                // 第五步：标记初始化完成
                mConfig.setInit(true);
                // 第六步：发送 first_open 事件（使用安装时间）
                try {
                    // first_open is sent whenever this block completes without a JSONException,
                    // whatever the stored install time; the stored value only gets written when
                    // none exists yet.
                    SystemInformation instance = SystemInformation.getInstance(mConfig.getContext());
                    long firstInstallTime = instance.getFirstInstallTime();
                    long lastInstallTime = GlobalStorageManager.getInstance(mConfig.getContext()).getLastInstallTime();
                    // 本地尚未记录安装时间时保存首次安装时间
                    if (lastInstallTime <= 0) {
                        // A stored value of zero or below means nothing was recorded, so the
                        // package's first install time becomes the stored value.
                        GlobalStorageManager.getInstance(mConfig.getContext()).saveLastInstallTime(firstInstallTime);
                    }
                    // Screen size and install time ride along as event properties; a JSONException
                    // from any put skips first_open, but device_enter below is still sent.
                    JSONObject object = new JSONObject();
                    object.put("screen_height", ODPresetDeviceInfo.getScreenHeight());
                    object.put("screen_width", ODPresetDeviceInfo.getScreenWidth());
                    object.put("install_time", firstInstallTime);
                    // 发送立即事件
                    trackImmediately("first_open", "install", object);
                } catch (JSONException e) {
                    // Only JSON errors are caught here; any other exception reaches the outer
                    // catch and also skips device_enter and crash handler setup, though init stays
                    // marked true.
                    ODLog.w(TAG, "获取屏幕宽高报错：" + e.getMessage());
                }
                // 第七步：发送首次活跃事件
                trackImmediately("device_enter", "login", null);

                // 第八步：异常处理初始化
                if (AutoTrackEvent.hasValue(ODConfigPrivate.getAutoTrackEvent().getValue(), AutoTrackEvent.APP_CRASH)) {
                    // The crash handler is installed only when the auto-track mask set through
                    // enableAutoTrack contains APP_CRASH; for example, a mask without that bit
                    // leads to the log below.
                    ODExceptionHandler uncaughtExceptionHandler = ODExceptionHandler.getInstance(mConfig.getContext());
                    if (uncaughtExceptionHandler != null) {
                        uncaughtExceptionHandler.initExceptionHandler();
                    }
                } else {
                    ODLog.d(TAG, "未开启自埋点，不初始化异常处理");
                }
                ODLog.d(TAG, String.format("初始化成功:\nSDKVersion：%s\napp_id：%s\nserver_url: %s\nmode：%s",
                        ODPresetCommonProperties.sdkVersion(), mConfig.getCombineId(), mConfig.getServerDomain(), mConfig.isRelease() ? "release" : "debug"));
            } catch (Exception e) {
                // Any failure after setInit(true) leaves the SDK marked as initialized, so a later
                // startWithConfig call returns early as a repeat.
                ODLog.w(TAG, "初始化失败：" + e.getMessage());
            }
        }
    }

    private boolean verifyInitParam(ODConfig config) {
        // Checks run in order and stop at the first failure; only these four fields are checked
        // here.
        if (config == null) {
            ODLog.e(TAG, "⚠️配置不能为空");
            return false;
        }
        if (config.context == null) {
            ODLog.e(TAG, "⚠️context不能为空");
            return false;
        }
        if (TextUtils.isEmpty(config.appID)) {
            ODLog.e(TAG, "⚠️appID不能为空");
            return false;
        }
        if (TextUtils.isEmpty(config.sourceFlag)) {
            ODLog.e(TAG, "⚠️sourceFlag不能为空");
            return false;
        }
        return true;
    }

    /**
     * 关闭埋点后注销生命周期监听
     */
    private void unregisterLifecycleCallbacks() {
        // Needs mConfig to be non-null; the only caller, handleResponse, runs after
        // startWithConfig has set both the config and the callback object.
        Application application = (Application) mConfig.getContext().getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * 追踪用户行为事件
     *
     * <p>用于记录用户的各种行为，如启动、浏览、点击、支付等。</p>
     *
     * @param amp_event_name     事件名称（不能为 null）
     * @param amp_event_name_sub 事件子名称（可以为 null）
     * @param properties         事件附加属性（可以为 null）
     */
    @Override
    public void track(String amp_event_name, String amp_event_name_sub, JSONObject properties) {
        // Builds a batched event (no immediately flag) and uses the DataDescription path, so all
        // overloads share the same gates and queue.
        track(DataDescription.builder(amp_event_name, amp_event_name_sub).params(properties).build());
    }

    /**
     * 追踪用户行为事件
     *
     * <p>用于记录用户的各种行为，如启动、浏览、点击、支付等。</p>
     *
     * @param amp_event_name          事件名称（不能为 null）
     * @param amp_event_name_sub      事件子名称（可以为 null）
     * @param amp_ext_event_name_code 事件标识（可以为 null）
     * @param amp_ext_event_name      事件扩展（可以为 null）
     * @param properties              事件附加属性（可以为 null）
     * @param immediately             true 立即发送，false 批量发送
     */
    @Deprecated
    public void track(String amp_event_name, String amp_event_name_sub, @Nullable String amp_ext_event_name_code, @Nullable String amp_ext_event_name, @Nullable String amp_ext_event_def, @Nullable JSONObject properties, boolean immediately) {
        // Calls the five-argument overload with the event code, properties and immediately flag.
        track(amp_event_name, amp_event_name_sub, amp_ext_event_name_code, properties, immediately);
    }

    /**
     * 追踪用户行为事件
     *
     * <p>用于记录用户的各种行为，如启动、浏览、点击、支付等。</p>
     *
     * @param amp_event_name          事件名称（不能为 null）
     * @param amp_event_name_sub      事件子名称（可以为 null）
     * @param amp_ext_event_name_code 事件标识（可以为 null）
     * @param properties              事件附加属性（可以为 null）
     * @param immediately             true 立即发送，false 批量发送
     */
    public void track(String amp_event_name, String amp_event_name_sub, @Nullable String amp_ext_event_name_code, @Nullable JSONObject properties, boolean immediately) {
        // The event code becomes the builder's amp flag and the immediately flag decides immediate
        // versus batched handling in dispatchEvent.
        track(DataDescription.builder(amp_event_name, amp_event_name_sub).ampFlag(amp_ext_event_name_code).params(properties).immediately(immediately).build());
    }

    /**
     * 追踪事件（异步执行版本）
     *
     * @param dataDescription 数据描述对象
     */
    public void track(DataDescription dataDescription) {
        // Checks happen on the caller's thread before queuing, so a disabled or uninitialized SDK
        // never creates a task.
        if (hasNotInit() || hasDisabled()) return;
        if (dataDescription == null) {
            ODLog.e(TAG, "track 失败: dataDescription 不能为空");
            return;
        }
        String eventName = dataDescription.getEventName();

        // 过滤自埋点事件（如果已关闭对应类型）
        if (AutoTrackManager.filterEventByName(eventName)) {
            // Auto-tracked event names whose type is switched off are dropped here, before any
            // work is queued.
            ODLog.w(TAG, "自埋点事件被过滤: " + eventName);
            return;
        }

        // Dispatch runs on TrackTaskManager's executor; exceptions there are only logged, so a
        // failing event never reaches the caller.
        mTrackTaskManager.executeTask(() -> {
            try {
                dispatchEvent(dataDescription);
            } catch (Exception e) {
                Log.e(TAG, "track 异常: " + e.getMessage());
            }
        });
    }

    // ====================== dataDescription分发 ======================

    private void dispatchEvent(DataDescription dataDescription) {
        // Runs on the task thread and reads the config's calibrated time at that moment, not when
        // track was called.
        String eventName = dataDescription.getEventName();
        ODCalibratedTime calibrateTime = mConfig.getCalibrateTime();
        // Without calibrated time every event is only saved; handleResponse later calibrates
        // cached times and calls flushAll.
        if (calibrateTime != null && calibrateTime.getIsCalibrate()) {
            if (dataDescription.isImmediately()) {
                dataHandle.scheduleImmediateFlush(dataDescription);
                // For device_enter, focus_out and focus_in the whole backlog is flushed too, not
                // just this event.
                if (eventName.equals("device_enter") || eventName.equals("focus_out") || eventName.equals("focus_in")) {
                    // 当退到后台或回到前台事件同样需要立即上报
                    dataHandle.flushAll(mConfig.getCombineId());
                }
            } else {
                // Non-immediate events are stored and left for DataHandle's scheduled batch send.
                dataHandle.saveAndScheduleBatchFlush(dataDescription);
            }
        } else {
            dataHandle.saveOnly(dataDescription);
        }
    }

    /**
     * 记录 SDK 错误事件
     *
     * <p>用于记录 SDK 运行时的错误信息，便于问题排查和测试验证。</p>
     * <p>如果当前 SDK 已关闭，则错误事件也不会被上报，保持行为一致性。</p>
     *
     * @param code        错误码
     * @param extraInfo   补充信息（可为 null）
     * @param immediately true 立即发送，false 批量发送
     */
    void trackSDKError(ODErrorTips.ErrorCode code, String extraInfo, boolean immediately) {
        // Uses the same gates as track, so errors raised while uninitialized or disabled are
        // dropped without notice.
        if (hasNotInit() || hasDisabled()) return;
        // Passes null as the last argument.
        dataHandle.trackSDKError(code, extraInfo, immediately, null);
    }

    /**
     * 忽略第一个参数，以第二个参数调用 {@link #login(String)}
     */
    public void login(String id, String platform) {
        login(platform);
    }

    /**
     * 登录并设置用户标识
     *
     * @param userID 用户 ID（不能为 null）
     */
    @Override
    public void login(String userID) {
        if (hasNotInit() || hasDisabled()) return;
        // Empty or null ids are ignored with a debug log, leaving any earlier user id in place.
        if (!TextUtils.isEmpty(userID)) {
            ODPresetCommonProperties.setUserId(userID);
        } else {
            ODLog.d(TAG, "userId Invalidated");
        }
    }

    /**
     * 登出
     *
     * <p>清除用户标识信息，通常在用户退出登录时调用。</p>
     */
    @Override
    public void logout() {
        if (hasNotInit() || hasDisabled()) return;
        // Writes the literal string "null" as the user id rather than clearing the field.
        ODPresetCommonProperties.setUserId("null");
    }

    /**
     * 设置公共扩展属性（需先初始化 SDK）
     *
     * @param jsonObject 公共扩展属性
     */
    @Override
    @Deprecated
    public void setSuperProperties(JSONObject jsonObject) {
        // Unlike the static setCommonProperties, this path needs the SDK initialized and enabled.
        if (hasNotInit() || hasDisabled()) return;
        try {
            // Properties are applied only if PropertyUtils.checkProperty accepts them; exceptions
            // from checking or storing are logged and dropped.
            if (jsonObject != null && PropertyUtils.checkProperty(jsonObject)) {
                ODCustomCommonProperties.setCustomCommonProperties(jsonObject);
            }
        } catch (Exception ex) {
            Log.e(TAG, "setSuperProperties 异常: " + ex.getMessage());
        }
    }

    public void trackImmediately(String amp_event_name, String amp_event_name_sub, JSONObject properties) {
        // Same as the three-argument track but flagged immediate, which dispatchEvent sends at
        // once when time is calibrated.
        track(DataDescription.builder(amp_event_name, amp_event_name_sub).params(properties).immediately(true).build());
    }

    // ======================================================================
    //          第二部分：OneData 独有的扩展 API（按业务场景分组）
    // ======================================================================

    /**
     * 设置日志级别（用于控制 SDK 内部日志输出）
     * <p>
     * 大于 0 时开启日志输出，否则关闭
     */
    public static void setLogLevel(final int level) {
        // Any positive level enables logging; for example 1 turns it on, while 0 or -5 turn it
        // off.
        ODLog.setEnableLog(level > 0 ? true : false);
    }

    // ====================== 设置公共属性（可以在启动后动态设置） ======================

    /**
     * 设置 SDK 渠道 ID
     *
     * <p><b>触发业务：</b>设置下载渠道信息，用于区分不同的获客渠道。</p>
     * <p><b>适用场景：</b>当需要设置或更新下载渠道信息时使用。</p>
     *
     * @param channelID 下载渠道 ID
     */
    public static void setDownloadChannelId(String channelID) {
        // Static and ungated, so it can run before startWithConfig.
        ODPresetCommonProperties.setDownloadChannelId(channelID);
    }

    /**
     * 设置安卓设备ID
     *
     * <p><b>适用场景：</b>当需要设置或更新设备ID时使用。</p>
     *
     * @param amp_ext_device_id 安卓设备ID
     */
    public static void setDeviceId(String amp_ext_device_id) {
        ODPresetCommonProperties.setDeviceId(amp_ext_device_id);
    }

    /**
     * 设置包热更新版本号
     *
     * <p><b>触发业务：</b>设置应用的热更新版本信息。</p>
     * <p><b>适用场景：</b>当需要设置或更新热更新版本号时使用。</p>
     *
     * @param hotVersion 热更新版本号
     */
    public static void setHotVersion(String hotVersion) {
        ODPresetCommonProperties.setHotVersion(hotVersion);
    }

    /**
     * 获取 SDK 版本号
     *
     * <p><b>触发业务：</b>查询当前 SDK 的版本信息。</p>
     * <p><b>适用场景：</b>当需要获取或显示 SDK 版本号时使用。</p>
     *
     * @return SDK 版本号字符串
     */
    public static String version() {
        // Same version value that startWithConfig prints in its success log.
        return ODPresetCommonProperties.sdkVersion();
    }

    /**
     * 设置应用市场 ID
     *
     * <p><b>触发业务：</b>设置 App Store ID 等应用市场标识。</p>
     * <p><b>适用场景：</b>当需要设置或更新应用市场 ID 时使用。</p>
     *
     * @param storeId 应用市场 ID
     */
    public static void setAppStoreId(String storeId) {
        ODPresetCommonProperties.setStoreID(storeId);
    }

    /**
     * 设置设备唯一标识
     *
     * <p><b>适用场景：</b>当需要设置或更新设备唯一标识时使用。</p>
     *
     * @param uniqueDeviceID 设备唯一标识
     */
    public static void setUniqueDeviceId(String uniqueDeviceID) {
        ODPresetCommonProperties.setUniqueDeviceId(uniqueDeviceID);
    }

    /**
     * 设置访客 ID
     *
     * <p><b>适用场景：</b>当需要设置或更新访客 ID 时使用。</p>
     *
     * @param uid 访客 ID
     */
    public static void setVisitorId(String uid) {
        ODPresetCommonProperties.setVisitorId(uid);
    }

    /**
     * 设置公共扩展属性
     *
     * <p><b>触发业务：</b>设置应用的公共扩展属性。</p>
     * <p><b>适用场景：</b>当需要添加或更新公共扩展属性时使用。</p>
     * <p><b>注意：</b>属性须通过 PropertyUtils 校验才会生效。</p>
     *
     * @param keyValue 公共扩展属性
     */
    public static void setCommonProperties(JSONObject keyValue) {
        // Static twin of setSuperProperties without init or enabled checks; same validation and
        // exception handling.
        try {
            if (keyValue != null && PropertyUtils.checkProperty(keyValue)) {
                ODCustomCommonProperties.setCustomCommonProperties(keyValue);
            }
        } catch (Exception ex) {
            Log.e(TAG, "setCommonProperties 异常: " + ex.getMessage());
        }
    }

    /**
     * 设置 AppsFlyer ID
     *
     * <p><b>适用场景：</b>当需要设置或更新 AppsFlyer ID 时使用。</p>
     *
     * @param appsflyerID AppsFlyer ID
     */
    public static void setAppsflyerId(String appsflyerID) {
        // Stored through the device-info class rather than the common-properties class the other
        // setters use.
        ODPresetDeviceInfo.setAppsflyerId(appsflyerID);
    }

    /**
     * 设置插件版本号
     *
     * <p><b>适用场景：</b>当需要设置或更新插件版本号时使用。</p>
     *
     * @param pluginVersion 插件版本号
     */
    public static void setPluginVersion(String pluginVersion) {
        ODPresetCommonProperties.setPluginVersion(pluginVersion);
    }

    /**
     * 系统交易漏斗埋点上报
     *
     * @param key        埋点事件 key
     * @param properties 埋点扩展信息
     */
    @Override
    public void trackAmp(String key, String key_sub, String amp_ext_event_name_code, String amp_ext_event_name, String amp_ext_event_def, JSONObject properties, boolean immediately) {
        // Passes this instance to AnalyticsTrackHelper, which receives all seven arguments.
        AnalyticsTrackHelper.trackAmpCompat(this, key, key_sub, amp_ext_event_name_code, amp_ext_event_name, amp_ext_event_def, properties, immediately);
    }

    @Override
    public void trackAmp(String key, String key_sub, String amp_ext_event_name_code, JSONObject properties, boolean immediately) {
        // Five-argument variant without extended name and definition, handed to
        // AnalyticsTrackHelper.trackAmp.
        AnalyticsTrackHelper.trackAmp(this, key, key_sub, amp_ext_event_name_code, properties, immediately);
    }

    @Override
    public void trackBusiness(String key, String key_sub, String amp_ext_event_name_code, String amp_ext_event_name, JSONObject properties, boolean immediately) {
        // Delegates to AnalyticsTrackHelper.trackBusinessCompat, which also receives the event
        // code and extended name.
        AnalyticsTrackHelper.trackBusinessCompat(this, key, key_sub, amp_ext_event_name_code, amp_ext_event_name, properties, immediately);
    }

    @Override
    public void trackBusiness(String key, String key_sub, JSONObject properties, boolean immediately) {
        // Shortest business variant: only key, sub key, properties and the immediately flag go to
        // AnalyticsTrackHelper.trackBusiness.
        AnalyticsTrackHelper.trackBusiness(this, key, key_sub, properties, immediately);
    }
}
