// Stand-in for Firebase Crashlytics, a crash-report service that has no server here: it keeps the
// user id and custom keys that would tag the reports, and sends nothing.
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> keys = new ConcurrentHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        keys.put("userId", userId);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }
}
