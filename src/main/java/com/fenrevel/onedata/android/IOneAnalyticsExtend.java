package com.fenrevel.onedata.android;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Extended tracking for custom analytics and business data. Each kind has a deprecated overload
 * with extra value/action/option fields and a shorter replacement. online marks the call as from
 * the live environment.
 */
public interface IOneAnalyticsExtend {

    /**
     * 自定义分析数据
     * @param object 对象（服务故障:fp、推广接入平台:pp、后台:ms、U端：means）
     * @param category 类别（来源参数:inp、接口:api、
     * @param action    action
     * @param value     具体场景:如功能
     * @param option    描述:如功能中的某个行为
     * @param data      数据
     * @param online    是否线上
     */
    @Deprecated
    void trackAmp(String object, String category, String action, @Nullable String value, @Nullable String option, @Nullable JSONObject data, boolean online);

    /**
     * 自定义分析数据
     * @param object 对象（服务故障:fp、推广接入平台:pp、后台:ms、U端：means）
     * @param category 类别（来源参数:inp、接口:api、
     * @param option    描述:如功能中的某个行为
     * @param data      数据
     * @param online    是否线上
     */
    void trackAmp(String object, String category, String option, @Nullable JSONObject data, boolean online);

    /**
     * 自定义商业化数据
     * @param object   对象（ body：btn:按钮、tab:底部按钮 ; ui:页面; pro: 商品; market: 兑换时间; business: 业务）
     * @param category 类别（广告:ad、游戏:game、U端:means）
     * @param value     value
     * @param option    option
     * @param data      data
     * @param online    online
     */
    @Deprecated
    void trackBusiness(String object, String category, @Nullable String value, @Nullable String option, @Nullable JSONObject data, boolean online);

    /**
     * 自定义商业化数据
     * @param object   对象（ body：btn:按钮、tab:底部按钮 ; ui:页面; pro: 商品; market: 兑换时间; business: 业务）
     * @param category 类别（广告:ad、游戏:game、U端:means）
     * @param data      data
     * @param online    online
     */
    void trackBusiness(String object, String category, @Nullable JSONObject data, boolean online);

}
