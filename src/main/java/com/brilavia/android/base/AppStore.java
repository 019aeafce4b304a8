/*
 * Keeps app-wide settings in one KeyValueStore named "global_data" and exposes them through static
 * getters and setters: app id, version, token, channel, uuid, debug flag, uid, environment, plus
 * free-form string values. Every accessor reaches the store through getCache, so the store is
 * opened on first use and needs no setup call. getEnvironment reads the manifest through the
 * static application field, so that field must be assigned before the first call.
 */
package com.brilavia.android.base;

import android.app.Application;
import android.text.TextUtils;

import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.util.ManifestUtil;
import com.brilavia.android.base.utils.UuidUtil;

import java.util.HashMap;
import java.util.Map;

public class AppStore {

    public static String logTag = "SAMPLE_APP";

    public static Application application;

    private static KeyValueStore cache;

    /**
     * Created on the first call. Every accessor below goes through here, so the same instance is
     * used afterwards.
     */
    private static KeyValueStore getCache() {
        if (cache == null) {
            cache = new KeyValueStore("global_data");
        }
        return cache;
    }

    public static int getAppId() {
        return getCache().getInt("appId");
    }

    public static void setAppId(int appId) {
        getCache().putInt("appId", appId);
    }

    public static int getAppVersion() {
        return getCache().getInt("appVersion");
    }

    public static void setAppVersion(int appVersion) {
        getCache().putInt("appVersion", appVersion);
    }

    public static void setToken(String token) {
        getCache().putString("token", token);
    }

    public static String getToken() {
        return getCache().getString("token");
    }

    /**
     * Stores the channel only if no channel has been stored yet.
     */
    public static void setChannel(String channel) {
        // An empty channel is logged and is never stored.
        if (TextUtils.isEmpty(channel)) {
            Logger.log("Manifest configure error. channel is empty.");
            channel.length();
        } else if (TextUtils.isEmpty(getChannel())) {
            getCache().putString("channel", channel);
        }
    }

    public static String getChannel() {
        return getCache().getString("channel");
    }

    public static String getUuid() {
        String uuid = getCache().getString("uuid");
        // Created once and persisted, so later calls return the same id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UuidUtil.create();
            getCache().putString("uuid", uuid);
        }
        return uuid;
    }

    public static void setDebug(boolean debug) {
        getCache().putBoolean("debug", debug);
    }

    public static boolean isDebug() {
        return getCache().getBoolean("debug");
    }

    public static void setUid(String uid) {
        getCache().putString("uid", uid);
    }

    public static String getUid() {
        return getCache().getString("uid");
    }

    /**
     * Free-form keys share the store with the named keys above, so putValue("token", x) replaces
     * the token.
     */
    public static void putValue(String key, String value) {
        getCache().putString(key, value);
    }

    public static String getValue(String key) {
        return getCache().getString(key);
    }

    public static void setEnvironment(String environment) {
        Map<String, Boolean> environments = new HashMap<>();
        environments.put("production", true);
        environments.put("sandbox", true);
        environments.put("test", true);
        environments.put("new", true);
        // Only the four names in the map are accepted. Any other value is logged and leaves the
        // stored environment unchanged. A null value is rejected too, because no null key is in
        // the map.
        if (!environments.containsKey(environment)) {
            Logger.log("Manifest configure error. environment:" + environment + " is invalid.");
        } else {
            getCache().putString("env", environment);
        }
    }

    /**
     * Stored environment, falling back to the manifest's "environment" value.
     */
    public static String getEnvironment() {
        // The manifest meta-data is read on every call, even when "env" is stored, because Java
        // evaluates the default argument before the call.
        return getCache().getStringOrDefault("env", ManifestUtil.getMetaData(application, "environment"));
    }
}
