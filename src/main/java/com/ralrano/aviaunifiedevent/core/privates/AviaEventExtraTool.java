/*
 * Static helpers for the event core: they map a platform enum value to an adapter class loaded by
 * reflection or to a display name, pick the server domain from the configured environment, and
 * normalize JSON and string values. Empty strings are stored as the literal text "null" by
 * StringValueExamine and recognized by StringNullStrValueExamine, so those two work as a pair. The
 * JSON helpers catch any exception, print it and return null rather than throwing.
 */
package com.ralrano.aviaunifiedevent.core.privates;

import android.text.TextUtils;

import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaEventAdapter;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AviaEventExtraTool {
    /**
     * 平台 转 类名
     * @param platform 平台名称
     * @return 类
     */
    public static Class<? extends AviaEventAdapter> ClassForPlatform(AviaUnifiedEventConstant.AviaUnifiedEventPlatform platform) {
        // Stays null for All and any other value without a case, and also when getAdapterClass
        // cannot load the named class.
        Class<? extends AviaEventAdapter> className = null;
        switch (platform){
            case OneData:
                className = getAdapterClass(AviaUnifiedEventConstantPrivate.CLASS_NAME_OD_ADAPTER);
                break;
            case AppsFlyer:
                className = getAdapterClass(AviaUnifiedEventConstantPrivate.CLASS_NAME_AF_ADAPTER);
                break;
            case Facebook:
                className = getAdapterClass(AviaUnifiedEventConstantPrivate.CLASS_NAME_FB_ADAPTER);
                break;
            default:
                break;
        }
        return className;
    }

    /**
     * 根据环境获取域名
     * @return 域名
     */
    public static String GetDomainFromEnv(){
        String domain;
        // Only Debug selects the test domain; any other mode, including a null env, falls through
        // to the production domain.
        if (AviaUnifiedEventConstantManager.getInstance().getEnv() == AviaUnifiedEventConstant.AviaUnifiedEventMode.Debug){
            domain = AviaUnifiedEventConstantPrivate.AUE_SERVER_TEST_DOMAIN;
        }else {
            domain = AviaUnifiedEventConstantPrivate.AUE_SERVER_PRODUCT_DOMAIN;
        }
        return domain;
    }

    /**
     * 质检JSON是否为空
     * @param jsonObject 需要校验的JSON数据
     * @return 检测结果，true为空，false不为空
     */
    public static boolean IsJSONObjectEmpty(JSONObject jsonObject){
        if(jsonObject == null){
            return true;
        }
        else {
            // length counts keys, so an object whose keys all hold JSONObject.NULL still counts as
            // non-empty.
            return jsonObject.length() == 0;
        }
    }

    /**
     * 校验String是否为空
     * @param contentStr 需要校验的值
     * @return true 为空，false 不为空
     */
    public static boolean IsStringNull(String contentStr){
        // TextUtils.isEmpty treats both null and "" as empty, but a whitespace-only string such as
        // " " is not empty.
        return TextUtils.isEmpty(contentStr);
    }

    /**
     * 将JSON转化为MAP，如果源数据为空，则返回空的MAP
     * @param jsonObject 源JSON数据
     * @return 转化后的MAP
     */
    public static Map<String, Object> JSONToMap(JSONObject jsonObject){
        try {
            Map<String, Object> resultMap = new HashMap<>();
            // A null or empty input yields an empty map, not null; null comes back only when
            // reading a value throws.
            if (!IsJSONObjectEmpty(jsonObject)){
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    // Nested JSONObject or JSONArray values go into the map as they are and are
                    // not turned into maps.
                    Object value = jsonObject.get(key);
                    resultMap.put(key,value);
                }
            }
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以JSONSourceTwo的Key/Value为主，合并两个JSON
     * @param JSONSourceOne source one
     * @param JSONSourceTwo source two
     * @return JSON
     */
    public static JSONObject MergeJSONObject(JSONObject JSONSourceOne, JSONObject JSONSourceTwo){
        // Source one is written first and source two second, so put lets source two win on shared
        // keys: {a:1,b:2} merged with {b:3} gives {a:1,b:3}.
        JSONObject target = new JSONObject();
        try {
            if (!IsJSONObjectEmpty(JSONSourceOne)){
                Iterator<String> keys = JSONSourceOne.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    Object value = JSONSourceOne.get(key);
                    target.put(key, value);
                }
            }

            if(!IsJSONObjectEmpty(JSONSourceTwo)){
                Iterator<String> keys = JSONSourceTwo.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    Object value = JSONSourceTwo.get(key);
                    target.put(key, value);
                }
            }
            // Either source may be null or empty; if both are, the result is a new empty object.
            return target;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 校验String是否为AUE中规定的空值："null"
     * @param contentValue 内容值
     * @return true 为空值，false 不为空
     */
    public static boolean StringNullStrValueExamine(String contentValue){
        return "null".equals(contentValue);
    }

    /**
     * 校验值，如果为空，则返回AUE存储的空值，如果不为空，则返回原值
     * @param contentValue 原值
     * @return 校验后数据
     */
    public static String StringValueExamine(String contentValue){
        // Null and "" both become "null", which StringNullStrValueExamine then reports as the
        // empty value.
        if (IsStringNull(contentValue)){
            return "null";
        }else {
            return contentValue;
        }
    }

    /**
     * 平台 转 名称
     * @param name 平台
     * @return 名称
     */
    public static String NameForPlatform(AviaUnifiedEventConstant.AviaUnifiedEventPlatform name){
        // The names match the enum constant names; any other constant falls back to the same
        // "null" text that StringValueExamine uses.
        String platform;
        switch (name){
            case OneData:
                platform = "OneData";
                break;
            case AppsFlyer:
                platform = "AppsFlyer";
                break;
            case Facebook:
                platform = "Facebook";
                break;
            case All:
                platform = "All";
                break;
            default:
                platform = "null";
                break;
        }
        return platform;
    }

    /**
     * 获取适配器类名
     * @param className 类全路径
     * @return 对应类
     */
    private static Class<? extends AviaEventAdapter> getAdapterClass(String className){
        Class<? extends AviaEventAdapter> targetClass = null;
        try {
            targetClass = (Class<? extends AviaEventAdapter>) Class.forName(className);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return targetClass;

    }
}
