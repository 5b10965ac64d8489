package com.ralrano.rn.payment.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrano.rn.payment.api.enums.IntEnumTypeAdapterFactory;
import com.ralrano.rn.payment.api.enums.StringEnumTypeAdapterFactory;

/**
 * One Gson for the SDK's models: value enums are written as their string or int value.
 */
public class GsonUtil {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new StringEnumTypeAdapterFactory())
            .registerTypeAdapterFactory(new IntEnumTypeAdapterFactory())
            .create();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
