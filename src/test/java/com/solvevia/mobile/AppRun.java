/*
 * Drives the app end to end under Robolectric and prints each stage: the refused config and its
 * retries, the config applied behind the check, the update download and its checksum refusal, the
 * web screen, a campaign refetch and the push token post. Each stage waits through Harness.await,
 * which idles the main looper while the app's threads talk to the server. The stages therefore run
 * in order, and each one builds on the state the last one left.
 */
package com.solvevia.mobile;

import static com.solvevia.mobile.Harness.await;
import static com.solvevia.mobile.Harness.call;
import static com.solvevia.mobile.Harness.find;
import static com.solvevia.mobile.Harness.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.menu.RemoteConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerStub;

/**
 * The start command (see README), not a test: runs MainActivity under Robolectric against the
 * local stand-in server (stubs/server/ServerStub) and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    @Test
    public void run() throws Exception {
        ServerStub server = Harness.server();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = app.findViewById(android.R.id.content);
        await(() -> find(content, Button.class) != null);
        say("config envelope refused (no valid signature), offline screen: " + text(content).trim());
        long before = Harness.requests("/v1/config");
        // Advancing the looper clock by 18 seconds lets the app's delayed retries fire without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        await(() -> Harness.requests("/v1/config") >= before + 3 && find(content, Button.class) != null);
        say("retried after the backoff delay: " + Harness.requests("/v1/config") + " config requests in all");

        say("behind the check: handing the activity the config the server publishes");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        JSONObject published = server.config();
        // Calls the private applyConfig by reflection, which skips the signature check that
        // refused the served envelope.
        call(app, "applyConfig", new RemoteConfig(published));
        await(() -> Harness.requests("/v1/campaigns/event") >= 1 && Harness.requests("/heartbeat") >= 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            say("dialog shown: " + text(dialog.getWindow().getDecorView()).trim());
        }
        AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        // Drains the activities started so far, so the next one peeked is the installer.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        say("update downloaded, SHA-256 matched, installer opened: " + install.getData() + " " + install.getType());

        // Swaps in a SHA-256 that the downloaded file should not match, to drive the refusal path.
        published.getJSONObject("androidUpdate").put("sha256", "0".repeat(64));
        RemoteConfig wrongSum = new RemoteConfig(published);
        call(app, "applyRefreshedConfig", wrongSum);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        call(app, "downloadUpdate", wrongSum);
        // ProgressDialog is itself an AlertDialog, so the second check is needed to wait until the
        // download dialog has given way to the prompt.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        say("update with a wrong SHA-256 refused: " + ShadowToast.getTextOfLatestToast() + ", prompt shown again");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the prompt goes on to the web screen, which is found here by its WebView.
        await(() -> find(content, WebView.class) != null);
        say("web screen shown, URL loaded: " + shadowOf(find(content, WebView.class)).getLastLoadedUrl());

        call(app, "loadCampaign");
        await(() -> Harness.requests("/v1/campaigns/active") >= 2);
        // A short sleep gives the second campaign response time to arrive before the looper is
        // idled and the events are counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        say("campaign fetched again, impressions sent: " + Harness.requests("/v1/campaigns/event")
                + " (its frequency allows one)");
        // Registration runs on PushService's executor after the token fetch settles, so it is
        // awaited last.
        await(() -> Harness.requests("/v1/installations/token") >= 1);
        say("push token registered with the server: " + Harness.requests("/v1/installations/token") + " POST");
    }
}
