package com.brilavia.android.base;

/**
 * Both accessors return the same host: the fixed one, unless the system property "api.host" names
 * another (tests and the start point it at the server replacement on this machine).
 */
public class ApiHost {

    public static String getBaseUrl() {
        AppStore.getEnvironment();
        return System.getProperty("api.host", "https://api.service.example");

    }

    public static String getApiUrl() {
        AppStore.getEnvironment();
        return System.getProperty("api.host", "https://api.service.example");

    }
}
