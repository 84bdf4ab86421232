/*
 * Runs one of two background jobs, chosen by kind. Kind 9 blocks on the messaging library for the
 * current push token and settles the given ResultSource with the token or with the failure, which
 * wakes the listeners of its PendingResult. Any other kind treats first as a Context and second as
 * the token, and posts the token to the server.
 */
package callbacks;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solvevia.mobile.PushService;

import org.json.JSONObject;

import tasks.ResultSource;

/**
 * Kind 9 fetches the push token of a FirebaseMessaging into a ResultSource; kind 8 registers a
 * token for this installation with the server.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ActivityRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 9) {
            ResultSource source = (ResultSource) second;
            try {
                source.setResult(((FirebaseMessaging) first).blockingGetToken());
            } catch (Exception e) {
                source.setException(e);
            }
            return;
        }
        // Every kind except 9 reaches this branch, so first must be a Context here.
        Context context = (Context) first;
        try {
            PushService.postJson("https://api.primary-host.example/v1/installations/token", new JSONObject()
                    .put("installationId", PushService.installationId(context))
                    .put("token", second)
                    .put("platform", "android"));
        } catch (Exception e) {
            Log.w("PushService", "Token registration failed", e);
        }
    }
}
