/*
 * Checks each job of the app through the real activity and service under Robolectric, against the
 * server that Harness starts. Most tests call behindCheck, which starts MainActivity, waits for
 * the refused-config screen and hands it a config by reflection. The tests then act on views found
 * by type or label, on shadow clients, dialogs and toasts, and they count server requests.
 * Harness.config drops the update notice, so those tests land on the web screen; the update test
 * passes the full config to get the prompt.
 */
package com.solvevia.mobile;

import static com.solvevia.mobile.Harness.await;
import static com.solvevia.mobile.Harness.behindCheck;
import static com.solvevia.mobile.Harness.call;
import static com.solvevia.mobile.Harness.find;
import static com.solvevia.mobile.Harness.sent;
import static com.solvevia.mobile.Harness.text;
import static com.solvevia.mobile.Harness.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each of the app's jobs, through MainActivity and PushService as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Searches depth first for the first view whose content description, or whose text if it is a
     * TextView, equals the label. A missing description counts as empty, and null is returned when
     * nothing matches.
     */
    private static View labelled(View root, String label) {
        if (label.contentEquals(root.getContentDescription() == null ? "" : root.getContentDescription())
                || root instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((android.view.ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startPadsContentByTheBarInsets() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = app.findViewById(android.R.id.content);
        // System bar insets of 24 at the top and 48 at the bottom are dispatched straight to the
        // content view; the asserts pass only if its insets listener turns them into the same
        // padding.
        content.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(24, content.getPaddingTop());
        assertEquals(48, content.getPaddingBottom());
    }

    @Test
    public void configFromTheServerIsRefusedAndRetried() throws Exception {
        Harness.server();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = app.findViewById(android.R.id.content);
        await(() -> find(content, Button.class) != null);
        // Retry on the offline screen shows a progress bar first. The offline screen then comes
        // back once the served config is refused again, and no WebView is there.
        find(content, Button.class).performClick();
        assertNotNull(find(app.findViewById(android.R.id.content), ProgressBar.class));
        await(() -> find(app.findViewById(android.R.id.content), Button.class) != null);
        assertNull(web(app));
    }

    @Test
    public void webScreenLoadsHomeAndShowsErrorsWithRetry() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        WebView web = web(app);
        assertEquals("https://app.primary-host.example/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, find(app.findViewById(android.R.id.content), ProgressBar.class).getProgress());
        // The proxy answers true to every call, so anything the client asks of the request, such
        // as isForMainFrame, comes back true.
        shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> true), null);
        View content = app.findViewById(android.R.id.content);
        // Retry keeps the same WebView and loads the home page again.
        find(content, Button.class).performClick();
        assertEquals(web, web(app));
        assertEquals("https://app.primary-host.example/", shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrl is expected to return true for a URL on another host.
        assertTrue(MainActivity.shouldOverrideUrl(app, android.net.Uri.parse("https://www.google.com/")));
        // A second click on the first Button found must end with the WebView destroyed.
        find(content, Button.class).performClick();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void drawerListsTheMenuAndExpandsChildren() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        View content = app.findViewById(android.R.id.content);
        // The ⋮ label opens the drawer, whose text must then hold the group entry.
        labelled(content, "⋮").performClick();
        String drawer = text(content);
        assertTrue(drawer.contains("آمار مسابقات"));
        View live = labelled(content, "مسابقات زنده");
        // A child entry stays hidden until its group row, the parent of the label, is clicked;
        // clicking the child's row then loads its URL.
        assertFalse(live.isShown());
        ((View) labelled(content, "آمار مسابقات").getParent()).performClick();
        assertTrue(live.isShown());
        ((View) live.getParent()).performClick();
        assertEquals("https://app.primary-host.example/sports.html?ui=100&view=live", shadowOf(web(app)).getLastLoadedUrl());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInHistory() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        WebView web = web(app);
        web.loadUrl("https://app.primary-host.example/news");
        // With a second page in history and the drawer shown, the first back press must close the
        // drawer and the second must return to the home URL. The idle calls let delayed looper
        // work run first.
        MainActivity.showDrawerTask(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(text(app.findViewById(android.R.id.content)).contains("منوی کاربری"));
        app.onBackPressed();
        assertEquals("https://app.primary-host.example/", web.getUrl());
    }

    @Test
    public void authCookiesShowTheAccountButtons() throws Exception {
        JSONObject config = Harness.config();
        MainActivity app = behindCheck(config);
        // With access_token and uid cookies set on the web URL, the drawer is expected to show the
        // account label.
        CookieManager.getInstance().setCookie(config.getString("webUrl"), "access_token=a1");
        CookieManager.getInstance().setCookie(config.getString("webUrl"), "uid=7");
        MainActivity.showDrawerTask(app);
        assertNotNull(labelled(app.findViewById(android.R.id.content), "حساب"));
        WebView web = web(app);
        shadowOf(web).getWebViewClient().onPageFinished(web, config.getString("webUrl"));
        // The script evaluated after the page finishes is compiled with Rhino, which fails the
        // test on a syntax error.
        try (org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter()) {
            js.compileString(shadowOf(web).getLastEvaluatedJavascript(), "auth", 1, null);
        }
    }

    @Test
    public void updateDownloadsCheckedApkAndOpensTheInstaller() throws Exception {
        MainActivity app = behindCheck(Harness.server().config());
        // Allowing package installs lets the download end in the installer. Draining the started
        // activities first means the next one peeked comes from the positive button.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.solvevia.mobile.updates", install.getData().getAuthority());
    }

    @Test
    public void campaignShowsOnceAndReportsItsImpression() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        // Exactly one impression from this installation and one dialog are awaited. After a second
        // fetch of the active campaign and a short sleep, the dialog count must still be one.
        await(() -> sent(app, "/v1/campaigns/event") == 1 && ShadowDialog.getLatestDialog() != null);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Welcome"));
        call(app, "loadCampaign");
        await(() -> sent(app, "/v1/campaigns/active") == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void heartbeatPostsThisInstallation() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        await(() -> sent(app, "/v1/installations/heartbeat") == 1);
    }

    @Test
    public void shareOffersLinkAndApk() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        labelled(app.findViewById(android.R.id.content), "اشتراک‌گذاری اپ").performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choice.getListView();
        // Picks item 0 of the share choice; the test expects the exact toast text that the app
        // shows afterwards.
        shadowOf(items).performItemClick(0);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("دریافت لینک اشتراک‌گذاری ممکن نیست.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushRegistersTokenAndItsLinkOpensInTheWebScreen() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        await(() -> sent(app, "/v1/installations/token") >= 1);
        // The gcm.n.title and gcm.n.body extras make the message read as a notification, and the
        // url extra is the link to follow.
        Intent message = new Intent().putExtra("gcm.n.title", "Match").putExtra("gcm.n.body", "Starts now")
                .putExtra("url", "https://app.primary-host.example/live");
        // Starting PushService with the message posts a notification. Its tap intent, handed to
        // onNewIntent, must load the link in the web screen.
        Robolectric.buildService(PushService.class, message).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        app.onNewIntent(tap);
        assertEquals("https://app.primary-host.example/live", shadowOf(web(app)).getLastLoadedUrl());
    }
}
