package com.fenrevel.onedata.android;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenrevel.onedata.android.data.DataDescription;
import com.fenrevel.onedata.android.utils.ODLog;

import org.json.JSONObject;

/**
 * track 的辅助方法
 */
public final class AnalyticsTrackHelper {

    /**
     * 兼容老版本的 trackAmp 结构
     *
     * @param oneData             OneData 实例
     * @param eventName           事件名称
     * @param eventType           事件类型
     * @param ampTaskID           amp 标识
     * @param taskIDValue         扩展参数（未使用）
     * @param ampStageTaskIDValue 扩展参数（未使用）
     * @param customizeInfo       自定义扩展信息
     * @param immediately         是否立即上报
     */
    @Deprecated
    public static void trackAmpCompat(IOneAnalyticsExtend oneData, String eventName, String eventType, final String ampTaskID, final @Nullable String taskIDValue, final @Nullable String ampStageTaskIDValue, final @Nullable JSONObject customizeInfo, boolean immediately) {
        oneData.trackAmp(eventName, eventType, ampTaskID, customizeInfo, immediately);
    }

    /**
     * 直接构建 DataDescription 上报的 trackAmp 接口
     *
     * @param oneData     OneData 实例
     * @param eventName   事件名称
     * @param eventType   事件类型
     * @param ampFlag     amp 标识，不能为空
     * @param customizeInfo 自定义扩展信息
     * @param immediately 是否立即上报
     */
    public static void trackAmp(IOneAnalyticsExtend oneData, String eventName, String eventType, final String ampFlag, final @Nullable JSONObject customizeInfo, boolean immediately) {
        if (TextUtils.isEmpty(ampFlag)) {
            ODLog.e("[OneData]", "trackAmp 失败: ampFlag 不能为空");
            return;
        }
        final DataDescription builder = DataDescription.builder(eventName, eventType)
                .ampFlag(ampFlag)
                .params(customizeInfo)
                .immediately(immediately)
                .build();

        OneAnalyticsSDK.sharedInstance().track(builder);
    }

    /**
     * 兼容老版本的 trackBusiness 结构
     *
     * @param oneData               OneData 实例
     * @param eventName             事件名称
     * @param eventType             事件类型
     * @param taskIDValue            扩展参数（未使用）
     * @param ampStageTaskIDValue     扩展参数（未使用）
     * @param customizeInfo         自定义扩展信息
     * @param immediately           是否立即上报
     */
    @Deprecated
    public static void trackBusinessCompat(IOneAnalyticsExtend oneData, String eventName, String eventType, final @Nullable String taskIDValue, final @Nullable String ampStageTaskIDValue, final @Nullable JSONObject customizeInfo, boolean immediately) {
        oneData.trackBusiness(eventName, eventType, customizeInfo, immediately);
    }

    /**
     * 直接构建 DataDescription 上报的 trackBusiness 接口
     *
     * @param oneData      OneData 实例
     * @param eventName    事件名
     * @param eventNameSec 二级事件名
     * @param customizeInfo  自定义扩展信息json
     * @param immediately  是否立即上报
     */
    public static void trackBusiness(IOneAnalyticsExtend oneData, String eventName, String eventNameSec, final @Nullable JSONObject customizeInfo, boolean immediately) {
        final DataDescription builder = DataDescription.builder(eventName, eventNameSec)
                .params(customizeInfo)
                .immediately(immediately)
                .build();

        OneAnalyticsSDK.sharedInstance().track(builder);
    }

}
