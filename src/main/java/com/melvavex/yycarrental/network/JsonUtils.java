/*
 * Wraps one shared Gson instance, built with a rule that skips fields marked @GsonExcludeField.
 * Every typed parse is routed through parseBeanFromJson, so failures become a logged warning and
 * null; the per-entity methods only fix the return type.
 */
package com.melvavex.yycarrental.network;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvavex.yycarrental.entity.BackAreaSettingEntity;
import com.melvavex.yycarrental.entity.ChargeBackAreaSettingEntity;
import com.melvavex.yycarrental.entity.NetWorkUploadErrEntity;
import com.melvavex.yycarrental.entity.NoBackAreaSettingEntity;
import com.melvavex.yycarrental.entity.OrderCompleteActivityEntity;
import com.melvavex.yycarrental.entity.ShareTipsEntity;
import com.melvavex.yycarrental.entity.TourShareMsgEntity;

import java.lang.reflect.Type;

/**
 * Gson解析工具。Fields marked @GsonExcludeField are neither written nor read. Every parse method
 * returns null when the text is not valid JSON for the type, instead of throwing.
 */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Only the field annotation is checked; shouldSkipClass below never skips a
                    // whole type.
                    return f.getAnnotation(GsonExcludeField.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /**
     * Both serialisers use the same configured Gson, so they give identical output for the same
     * object.
     */
    public static String jsonStringFromBean(Object bean) {
        return GSON.toJson(bean);
    }

    public static String jsonStringFromObj(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Parses a server reply into clazz, which must be BaseEntity or a subclass of it.
     */
    public static BaseEntity parseMainBeanFromJson(String json, Class<?> clazz) {
        // A failed parse gives null, which passes through the cast; a non-null result of a class
        // outside BaseEntity would make the cast throw ClassCastException.
        return (BaseEntity) fromJson(json, clazz);
    }

    /**
     * Parses into a generic type, e.g. new TypeToken&lt;List&lt;SearchListEntity&gt;&gt;(){}.getType().
     */
    public static Object parseBeanFromJson(String json, Type type) {
        try {
            // Gson itself returns null for null or empty text, so callers must check for null even
            // when no exception occurs.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            // Any exception, such as a malformed-JSON or type-mismatch error, is reduced to this
            // warning under the tag "JsonUtils".
            Log.w("JsonUtils", "parse failed: " + e.getMessage());
            return null;
        }
    }

    public static BackAreaSettingEntity parseBackAreaBeanFromJson(String json, Class<BackAreaSettingEntity> clazz) {
        return fromJson(json, clazz);
    }

    public static NoBackAreaSettingEntity parseNoBackAreaBeanFromJson(String json, Class<NoBackAreaSettingEntity> clazz) {
        return fromJson(json, clazz);
    }

    public static ChargeBackAreaSettingEntity parseChargeBackAreaBeanFromJson(String json, Class<ChargeBackAreaSettingEntity> clazz) {
        return fromJson(json, clazz);
    }

    public static NetWorkUploadErrEntity parseErrBeanFromJson(String json, Class<NetWorkUploadErrEntity> clazz) {
        return fromJson(json, clazz);
    }

    public static OrderCompleteActivityEntity parseOrderCompleteActivityBeanFromJson(String json, Class<OrderCompleteActivityEntity> clazz) {
        return fromJson(json, clazz);
    }

    /**
     * The web page's share JSON, {"title": ..., "descr": ..., "url": ...}.
     */
    public static ShareTipsEntity parseShareTipsEntityFromJson(String json, Class<ShareTipsEntity> clazz) {
        return fromJson(json, clazz);
    }

    public static TourShareMsgEntity parseTourShareMsgBeanFromJson(String json, Class<TourShareMsgEntity> clazz) {
        return fromJson(json, clazz);
    }

    private static <T> T fromJson(String json, Class<T> clazz) {
        // Class.cast lets null through and gives the result the caller's type without an unchecked
        // cast, since parseBeanFromJson was asked for an instance of clazz.
        return clazz.cast(parseBeanFromJson(json, clazz));
    }
}
