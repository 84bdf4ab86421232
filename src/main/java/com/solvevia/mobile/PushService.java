/*
 * Turns incoming push messages that carry notification content into system notifications on the
 * "solvevia_messages" channel, each opening MainActivity and optionally carrying a "url" extra.
 * MainActivity calls syncRegistration, which creates that channel, asks once for the Android 13
 * notification permission and starts an asynchronous task on the FirebaseMessaging instance whose
 * outcome goes to a ResultCallback. Posting and channel creation must use the same channel id,
 * because on Android 8 and later a notification for a missing channel is not shown. installationId
 * and postJson are static helpers.
 */
package com.solvevia.mobile;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import callbacks.ActivityRunnable;
import callbacks.ResultCallback;

import collection.DataMap;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import common.PlayServicesUtil;

import fcm.FcmMessageParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import messages.NotificationContent;
import messages.PushMessage;

import notifications.ExpandedTextStyle;
import notifications.NotificationBuilder;
import notifications.NotificationCompatHelper;

import org.json.JSONObject;

import tasks.DirectExecutor;
import tasks.PendingResult;
import tasks.ResultSource;

import util.TaskUtils;

public final class PushService extends FirebaseMessagingService {
    /**
     * One shared thread, so queued tasks such as those from d run one at a time in submission
     * order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void syncRegistration(MainActivity activity) {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(
                "solvevia_messages",
                "\u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc Acme",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // Creating a channel with an existing id adds no duplicate, so repeating this on each call
        // only refreshes its name.
        manager.createNotificationChannel(channel);

        if (PlayServicesUtil.initializeApp(activity) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                SharedPreferences preferences = activity.getSharedPreferences("push", MODE_PRIVATE);
                // The flag is saved before the prompt, so while this preference stays set the user
                // is asked at most once, even after a denial.
                if (!preferences.getBoolean("permission_requested", false)) {
                    preferences.edit().putBoolean("permission_requested", true).apply();
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 701);
                }
            }

            Context context = activity.getApplicationContext();
            FirebaseMessaging messaging;
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance(PlayServicesUtil.getApp());
            }
            PendingResult task;
            // Either branch leaves a task in task: here one built by TaskUtils.forException from
            // an IllegalStateException, so the same callback below is attached in both cases.
            if (messaging.d.i()) {
                task = TaskUtils.forException(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
            } else {
                ResultSource source = new ResultSource();
                messaging.g.execute(new ActivityRunnable(9, messaging, source));
                task = source.result;
            }
            ResultCallback callback = new ResultCallback(3, context);
            task.addListener(DirectExecutor.INSTANCE, callback);
        }
    }

    @Override
    public final void d(String token) {
        Context context = getApplicationContext();
        executor.execute(new ActivityRunnable(8, context, token));
    }

    @Override
    public final void c(PushMessage message) {
        NotificationCompatHelper compat = new NotificationCompatHelper(this);
        // Nothing is parsed or posted while notifications are turned off for the app.
        if (!compat.manager.areNotificationsEnabled()) {
            return;
        }

        Bundle data = message.bundle;
        // The parsed content is stored on the message so later reads reuse it; data-only messages
        // leave it null and return below.
        if (message.notification == null && FcmMessageParser.isNotification(data)) {
            message.notification = new NotificationContent(new FcmMessageParser(data));
        }
        NotificationContent content = message.notification;
        if (content == null) {
            return;
        }

        String body = content.body;

        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel is created here as well, so posting works even when syncRegistration has
        // not run in this process.
        NotificationChannel channel = new NotificationChannel(
                "solvevia_messages",
                "\u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc Acme",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        manager.createNotificationChannel(channel);

        // With CLEAR_TOP and SINGLE_TOP a MainActivity already on top of the task gets the intent
        // through onNewIntent instead of a new copy starting.
        Intent intent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Collect the string payload entries, leaving out the transport's own keys
        if (message.data == null) {
            // Built once and cached in message.data; for example a bundle with
            // "google.message_id", "from" and "url" yields a map holding only "url", and
            // non-string values are skipped.
            DataMap map = new DataMap(0);
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        map.put(key, text);
                    }
                }
            }
            message.data = map;
        }
        String url = message.data.get("url");
        if (url != null) {
            intent.putExtra("url", url);
        }

        // Falls back to the unprefixed key; both may be absent, leaving messageId null.
        String messageId = data.getString("google.message_id");
        if (messageId == null) {
            messageId = data.getString("message_id");
        }

        Object sentTimeValue = data.get("google.sent_time");
        long sentTime = 0;
        // A Long is used as is and a numeric string is parsed; "abc" is logged and, like a missing
        // value, leaves sentTime at 0.
        if (sentTimeValue instanceof Long) {
            sentTime = (Long) sentTimeValue;
        } else if (sentTimeValue instanceof String) {
            try {
                sentTime = Long.parseLong((String) sentTimeValue);
            } catch (NumberFormatException ignored) {
                Log.w("FirebaseMessaging", "Invalid sent time: " + sentTimeValue);
            }
        }

        // Objects.hash accepts a null messageId; a message repeating the same id and time updates
        // the shown notification, and messages lacking both fields all share one id.
        int notificationId = Objects.hash(messageId, sentTime);

        // The id doubles as request code because PendingIntents differing only in extras count as
        // the same; FLAG_UPDATE_CURRENT swaps in the new url extra, and an explicit mutability
        // flag is needed when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationBuilder builder = new NotificationBuilder(this, "solvevia_messages");
        builder.notification.icon = R.drawable.ic_push;
        builder.contentTitle = NotificationBuilder.limitLength(content.title);
        builder.contentText = NotificationBuilder.limitLength(body);
        ExpandedTextStyle style = new ExpandedTextStyle();
        style.bigText = NotificationBuilder.limitLength(body);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.contentIntent = pendingIntent;

        manager.notify(notificationId, builder.build());
    }

    /**
     * synchronized keeps the read, generate and write together, so two first calls in one process
     * cannot store different UUIDs; commit writes before the id is returned.
     */
    public static synchronized String installationId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MainActivity", MODE_PRIVATE);
        String id = preferences.getString("installation_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installation_id", id).commit();
        }
        return id;
    }

    /**
     * address must be an http or https URL, since the connection is cast to HttpURLConnection; the
     * body is the JSON text of value in UTF-8.
     */
    public static void postJson(String address, JSONObject value) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(value.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only the status class is checked: 204/100 is 2 and passes, while 302 or 404 gives 3
            // or 4 and throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Push registration failed");
            }
        } finally {
            // Runs on every path, including when writing or reading throws.
            connection.disconnect();
        }
    }
}
