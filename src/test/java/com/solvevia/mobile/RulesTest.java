/*
 * Robolectric tests of MainActivity's rules, run against the local HTTPS server that
 * Harness.server() returns and whose request log Harness.requests and sent count. Each test builds
 * an activity, either plainly or through behindCheck with a chosen config. It then invokes app
 * methods by name through Harness.call. The test either inspects what those methods throw (via
 * refusal) or inspects their effects on preferences, cookies, started intents, dialogs, toasts and
 * scheduled looper tasks. The campaign test changes the server's shared campaignFrequency field
 * and puts it back in a finally block.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import app.menu.RemoteConfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: signature, freshness, backoff, URL policy, menu, campaigns, update. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** What the app's own method threw, or null when it passed. */
    private static Throwable refusal(Object target, String name, Object... args) throws Exception {
        // Only InvocationTargetException counts as a refusal: its cause is the app method's own
        // exception. Any other failure of call propagates and fails the test rather than passing
        // as a refusal.
        try {
            call(target, name, args);
            return null;
        } catch (InvocationTargetException e) {
            return e.getCause();
        }
    }

    /**
     * Zero-filled bytes of the given length, Base64 on one line. 64 bytes is the size of an
     * Ed25519 signature and 256 that of an RSA-2048 one, so the fields have a plausible size but
     * cannot verify.
     */
    private static String signature(int bytes) {
        return Base64.encodeToString(new byte[bytes], Base64.NO_WRAP);
    }

    @Test
    public void envelopesWithoutAValidSignatureAreRefused() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject payload = Harness.config();
        // An envelope with a payload but no signature field at all fails with JSONException, the
        // way a read of a missing required key does.
        assertTrue(refusal(app, "verify", new JSONObject().put("payload", payload).toString()) instanceof org.json.JSONException);
        // A failing Ed25519 signature falls back to RSA, which refuses a wrong one.
        Throwable both = refusal(app, "verify", new JSONObject().put("payload", payload)
                .put("signature", signature(64)).put("rsaSignature", signature(256)).toString());
        assertEquals("signature", both.getMessage());
        // payloadRaw is checked by RSA alone: an Ed25519 field beside it is no way in.
        String raw = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Throwable rawRefused = refusal(app, "verify", new JSONObject().put("payloadRaw", raw)
                .put("signature", signature(64)).put("rsaSignature", signature(256)).toString());
        assertEquals("signature", rawRefused.getMessage());
        // None of the refused envelopes left anything stored under signed_config.
        assertNull(app.getPreferences(0).getString("signed_config", null));
    }

    @Test
    public void freshnessRefusesRollbackExpiredAndInvertedConfigs() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Instant now = Instant.now();
        JSONObject config = Harness.config().put("version", 0);
        // Version 0 is refused even before any highest version has been recorded.
        assertTrue(refusal(app, "validateConfigFreshness", new RemoteConfig(config)) instanceof SecurityException);
        // With 3 recorded as the highest, version 2 is refused as a rollback and version 3, equal
        // to it, passes. put changes config in place, so the copies below carry version 3.
        app.getPreferences(0).edit().putInt("highest_config_version", 3).commit();
        assertTrue(refusal(app, "validateConfigFreshness", new RemoteConfig(config.put("version", 2))) instanceof SecurityException);
        assertNull(refusal(app, "validateConfigFreshness", new RemoteConfig(config.put("version", 3))));
        // The copy keeps the expiresAt change out of config, so the inverted case below starts
        // from an unexpired version 3.
        JSONObject expired = new JSONObject(config.toString()).put("expiresAt", now.minusSeconds(1).toString());
        assertTrue(refusal(app, "validateConfigFreshness", new RemoteConfig(expired)) instanceof SecurityException);
        // issuedAt a minute ahead and equal to expiresAt: the times are not ordered, and the
        // config is refused.
        JSONObject inverted = new JSONObject(config.toString())
                .put("issuedAt", now.plusSeconds(60).toString()).put("expiresAt", now.plusSeconds(60).toString());
        assertTrue(refusal(app, "validateConfigFreshness", new RemoteConfig(inverted)) instanceof SecurityException);
    }

    @Test
    public void failedFetchesRetryWithDoublingBackoffCappedAt240Seconds() throws Exception {
        // The stub server serves its payload unsigned, so each config fetch the activity makes
        // fails and must be retried.
        Harness.server();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A Button in the content view is taken as the sign that the first fetch has failed and
        // its retry is scheduled.
        await(() -> find(app.findViewById(android.R.id.content), Button.class) != null);
        // Doubling from 15 s and capped at 240 s: 15, 30, 60, 120, 240, then 240 again. Each delay
        // may exceed its floor by under 3 s.
        long[] floors = {15_000, 30_000, 60_000, 120_000, 240_000, 240_000};
        for (int failure = 0; failure < floors.length; failure++) {
            // Pass 0 checks the retry scheduled by the real failure; each later pass adds one
            // failure by calling scheduleConfigRetry.
            if (failure > 0) call(app, "scheduleConfigRetry");
            // The delay is read from the earliest task queued on the main looper, so the retry
            // must be that task.
            long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            assertTrue("failure " + failure + ": " + delay, delay >= floors[failure] && delay < floors[failure] + 3_000);
        }
        long before = Harness.requests("/v1/config");
        // 243 s covers the longest delay, 240 s plus under 3 s, so the pending retry has run and
        // asked for the config again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(243));
        await(() -> Harness.requests("/v1/config") > before);
    }

    @Test
    public void urlPolicyKeepsAllowedHostsDeniesOneAndSendsTheRestOut() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        WebView web = web(app);
        app.getPreferences(0).edit().putBoolean("authenticated_session", true).commit();
        // A WebResourceRequest proxy: getUrl gives the parsed url, and every other method answers
        // whether its own name is isForMainFrame. So isForMainFrame is true and the other boolean
        // queries are false. The result is true when the client takes the load away from the
        // WebView.
        java.util.function.Function<String, Boolean> open = url -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                        (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getName().equals("isForMainFrame")));
        // Drains the intents started so far, so each check below sees only what its own load
        // started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        assertFalse(open.apply("https://app.primary-host.example/news"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The percent-encoded "Log%2Dout" is still treated as the logout route: the load stays in
        // the WebView but clears authenticated_session.
        assertFalse(open.apply("https://app.primary-host.example/user/Log%2Dout"));
        assertFalse(app.getPreferences(0).getBoolean("authenticated_session", true));
        // An allowed host over plain http is not kept; it goes out as an intent carrying the same
        // URL.
        assertTrue(open.apply("http://app.primary-host.example/news"));
        assertEquals("http://app.primary-host.example/news", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(open.apply("https://t.me/solvevia"));
        assertEquals("https://t.me/solvevia", shadowOf(app).getNextStartedActivity().getDataString());
        // The denied host replaces the page with the blocked message and removes the WebView.
        assertTrue(open.apply("https://www.google.com/"));
        assertTrue(text(app.findViewById(android.R.id.content)).contains("آی‌پی"));
        assertNull(web(app));
    }

    @Test
    public void menuFollowsVisibilityPlatformsEnabledAndTheAuthCookies() throws Exception {
        JSONArray androidOnly = new JSONArray().put("android");
        JSONArray menu = new JSONArray();
        // Three Android-only items, one for each visibility value: guest, authenticated, always.
        for (String[] item : new String[][]{{"Guests", "guest"}, {"Members", "authenticated"}, {"Everyone", "always"}}) {
            menu.put(new JSONObject().put("id", item[0]).put("title", item[0]).put("icon", "news").put("action", "url")
                    .put("target", "https://app.primary-host.example/" + item[0]).put("visibility", item[1]).put("platforms", androidOnly));
        }
        // Copies made through toString leave the "Everyone" item unchanged. One copy is limited to
        // iOS, the other is disabled, and both must be hidden.
        menu.put(new JSONObject(menu.getJSONObject(2).toString()).put("title", "iOS only").put("platforms", new JSONArray().put("ios")));
        menu.put(new JSONObject(menu.getJSONObject(2).toString()).put("title", "Switched off").put("enabled", false));
        JSONObject config = Harness.config().put("menu", menu);
        MainActivity app = behindCheck(config);
        // An empty uid beside an access token still counts as a guest.
        CookieManager.getInstance().setCookie(config.getString("webUrl"), "uid=");
        CookieManager.getInstance().setCookie(config.getString("webUrl"), "access_token=abc");
        MainActivity.showDrawerTask(app);
        String guest = text(app.findViewById(android.R.id.content));
        assertTrue(guest.contains("Guests") && guest.contains("Everyone"));
        assertFalse(guest.contains("Members") || guest.contains("iOS only") || guest.contains("Switched off"));
        // A non-empty uid makes the user a member. The drawer is closed and shown again so its
        // list is rebuilt from the new cookies.
        CookieManager.getInstance().setCookie(config.getString("webUrl"), "uid=7");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        MainActivity.closeDrawerTask(app);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        MainActivity.showDrawerTask(app);
        String member = text(app.findViewById(android.R.id.content));
        assertTrue(member.contains("Members") && !member.contains("Guests"));
    }

    @Test
    public void campaignFrequencyRulesSkipAShowing() throws Exception {
        // The per-day counter key carries today's date in the Asia/Tehran zone.
        String day = "campaign_welcome_day_" + LocalDate.now(ZoneId.of("Asia/Tehran"));
        String published = Harness.server().campaignFrequency;
        Harness.server().campaignFrequency = "{\"maxImpressions\":5,\"maxPerDay\":1,\"oncePerVersion\":true}";
        try {
            MainActivity app = behindCheck(Harness.config());
            // Launch shows the campaign once and reports one event; that showing is the only one
            // this rule set allows below.
            await(() -> sent(app, "/v1/campaigns/event") == 1);
            SharedPreferences prefs = app.getPreferences(0);
            String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            String versionKey = "campaign_welcome_version_" + (version == null ? "1.0.0" : version);
            // Shown today already, then on this version already, then dismissed for good: each is skipped alone.
            prefs.edit().putBoolean(versionKey, false).commit();
            call(app, "loadCampaignTask");
            // Day count back to 0, but the version flag set under oncePerVersion skips it.
            prefs.edit().putInt(day, 0).putBoolean(versionKey, true).commit();
            call(app, "loadCampaignTask");
            // Day and version both clear, but the dismissed flag skips it.
            prefs.edit().putBoolean(versionKey, false).putBoolean("campaign_welcome_dismissed", true).commit();
            call(app, "loadCampaignTask");
            shadowOf(Looper.getMainLooper()).idle();
            // A showing counts itself under the campaign's key as the dialog opens.
            assertEquals(1, prefs.getInt("campaign_welcome", 0));
            // Older versions stored true under the campaign's key: that counts as one of maxImpressions 1.
            Harness.server().campaignFrequency = "{\"maxImpressions\":1}";
            // A stored true counts as one impression. With maxImpressions 1 nothing is shown, and
            // the Boolean is left unconverted.
            prefs.edit().clear().putBoolean("campaign_welcome", true).commit();
            call(app, "loadCampaignTask");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Boolean.TRUE, prefs.getAll().get("campaign_welcome"));
            prefs.edit().clear().commit();
            // With nothing stored the campaign shows, and the count is written as the int 1.
            call(app, "loadCampaignTask");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, prefs.getInt("campaign_welcome", 0));
        } finally {
            // The server is shared by the tests, so its published rule is restored even when an
            // assertion fails.
            Harness.server().campaignFrequency = published;
        }
    }

    @Test
    public void campaignImagesMustBeHttpsOnTheDefaultPortAndOfImageType() throws Exception {
        MainActivity app = behindCheck(Harness.config());
        // Plain http is refused. An explicit :443 is refused as well, even though it is the https
        // default: the port must be left out.
        assertTrue(refusal(app, "downloadCampaignImage", "http://cdn.primary-host.example/campaign.png") instanceof SecurityException);
        assertTrue(refusal(app, "downloadCampaignImage", "https://cdn.primary-host.example:443/campaign.png") instanceof SecurityException);
        // This https URL passes the URL checks but answers as JSON, so the download fails with the
        // "image type" IOException.
        Throwable notImage = refusal(app, "downloadCampaignImage", "https://api.primary-host.example/v1/campaigns/active");
        assertTrue(notImage instanceof IOException && "image type".equals(notImage.getMessage()));
        assertNull(refusal(app, "downloadCampaignImage", "https://cdn.primary-host.example/campaign.png"));
    }

    @Test
    public void updateWithAMismatchedSha256IsRefusedAndOfferedAgain() throws Exception {
        JSONObject config = Harness.server().config();
        // Every hex digit becomes 0, giving a well-formed SHA-256 string that cannot match the
        // APK.
        config.getJSONObject("androidUpdate").put("sha256", Harness.server().apkSha256.replaceAll("[0-9a-f]", "0"));
        MainActivity app = behindCheck(config);
        // Package installs are allowed, so only the hash can stop the install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        await(() -> sent(app, "/v1/campaigns/event") == 1);
        // The launch campaign's modal is closed, so the latest dialog checked at the end is the
        // update offer.
        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        shadowOf(Looper.getMainLooper()).idle();
        call(app, "downloadUpdate", MainActivity.getConfig(app));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("دریافت نسخه جدید ممکن نشد. دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        // On the mismatch no installer is started, no APK is left in the cache, and the offer for
        // 2.0.0 is shown again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getCacheDir(), "updates/exampleapp-update.apk").exists());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("2.0.0"));
    }
}
