/*
 * Stand-in for the push service's client (Firebase Cloud Messaging), which needs Google's servers:
 * it hands out a token it generates once per installation and keeps in private preferences.
 * Only the members that PushService and its helpers call are here.
 */
package com.google.firebase.messaging;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /** The messaging settings; i() tells whether token fetching through this API is disabled. */
    public final Settings d = new Settings();
    /** Runs token fetches off the caller's thread. */
    public final Executor g = Executors.newSingleThreadExecutor();
    private final Context app;

    private FirebaseMessaging(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(Context app) {
        if (instance == null) instance = new FirebaseMessaging(app);
        return instance;
    }

    /** The token of this installation, made on first use. */
    public synchronized String blockingGetToken() {
        android.content.SharedPreferences preferences = app.getSharedPreferences("push_token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }

    public static final class Settings {
        public boolean i() {
            return false;
        }
    }
}
