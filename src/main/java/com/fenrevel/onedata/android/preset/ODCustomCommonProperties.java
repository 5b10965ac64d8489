/*
 * Holds one process-wide JSON object of custom properties and wraps it under an "ext" key for
 * event payloads. Callers replace the whole object with setCustomCommonProperties, drop single
 * keys with unsetSuperProperty, and read it through collectProperties; collectSimpleProperties
 * always returns an empty ext.
 */
package com.fenrevel.onedata.android.preset;

import com.fenrevel.onedata.android.utils.ODLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义公共事件属性管理类
 */
public class ODCustomCommonProperties {

    private static volatile JSONObject _commonProperties;

    /**
     * 收集公共事件属性（放在 ext 中）
     *
     * @return JSONObject
     */
    public static synchronized JSONObject collectProperties() {
        JSONObject result = new JSONObject();

        try {
            //ext 信息
            result.put("ext", _commonProperties != null? _commonProperties: new JSONObject());
        } catch (JSONException e) {
            ODLog.e("[OneData]", "转换自定义事件JSON报错：" + e.toString());
        }
        return result;
    }

    /**
     * 收集默认属性（空的 ext）
     */
    public static synchronized JSONObject collectSimpleProperties(){
        JSONObject result = new JSONObject();

        try {
            //ext 信息
            result.put("ext", new JSONObject());
        } catch (JSONException e) {
            ODLog.e("[OneData]", "转换自定义事件JSON报错：" + e.toString());
        }
        return result;
    }

    /**
     * 设置公共事件属性
     *
     * @param newCommonProperties newCommonProperties
     */
    public static void setCustomCommonProperties(JSONObject newCommonProperties) {
        // Stores the caller's object by reference, so later removals through unsetSuperProperty
        // change that same object. Passing null clears the properties.
        ODCustomCommonProperties._commonProperties = newCommonProperties;
    }

    /**
     * 清除公共事件属性
     *
     * @param obj Attribute Key
     */
    public static synchronized void unsetSuperProperty(String obj) {
        if (_commonProperties != null && _commonProperties.has(obj)) {
            _commonProperties.remove(obj);
        }
    }

}
