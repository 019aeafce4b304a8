package com.brilavia.android.base;

/**
 * Both accessors return the same fixed host string.
 */
public class ApiHost {

    public static String getBaseUrl() {
        AppStore.getEnvironment();
        return "https://api.service.example";

    }

    public static String getApiUrl() {
        AppStore.getEnvironment();
        return "https://api.service.example";

    }
}
