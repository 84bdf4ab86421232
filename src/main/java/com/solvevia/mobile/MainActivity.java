/*
 * Hosts the service's web app in a WebView whose start page, allowed hosts, menu and update data
 * come from a remotely signed configuration. Startup shows a splash, applies a cached config at
 * once if it still verifies, then races every endpoint in parallel for a fresh one; the first
 * verified reply wins, is stored, and raises the stored minimum config version so older configs
 * are rejected later. A config either leads to an update prompt, which downloads an APK and checks
 * its SHA-256 before installing, or to the toolbar, WebView and a slide-in drawer menu. Login
 * state is inferred from page scripts, URLs and cookies, and drives both back navigation and which
 * drawer entries appear. Network and file work runs on one single-thread executor, results return
 * through runOnUiThread, an AtomicBoolean allows only one config request at a time, and failed
 * requests are retried with growing delays.
 */
package com.solvevia.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.ChevronView;
import app.menu.ActivityWebViewClient;
import app.menu.BackInvokeCompat;
import app.menu.BackPressCallback;
import app.menu.DrawerOpenTouchListener;
import app.menu.JsBridge;
import app.menu.MenuIconView;
import app.menu.MenuItem;
import app.menu.ProgressChromeClient;
import app.menu.RemoteConfig;
import app.menu.SwipeDrawerLayout;
import app.menu.SwipeDrawerTouchListener;

import geometry.InsetsValues;

import insets.Api30InsetsController;
import insets.Api35InsetsController;
import insets.InsetsListenerSetter;
import insets.InsetsRequester;
import insets.InsetsResult;
import insets.LegacyInsetsController;

import notifications.NotificationStatusChecker;

import windowcontrol.InsetsControllerBase;

import windowsetup.WindowCompatHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public final class MainActivity extends Activity {
  /**
   * Base64 X.509 SubjectPublicKeyInfo for the Ed25519 key tried first in verifyEnvelope;
   * compatibleVerifier parses it with the platform provider or, failing that, uses its last 32
   * bytes as the raw key.
   */
  private static final String PUBLIC_KEY = "MCowBQYDK2VwAyEAxPDdiYkuNGtAig95yap8BWhp0OOskyD/uB8DC/lny4Y=";
    /**
     * Base64 X.509 RSA key checked against "rsaSignature". It is the only key for envelopes that
     * carry "payloadRaw", and the fallback key when the Ed25519 check does not pass.
     */
    private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA7XpOA77BgJa48h6zx7KooZy066VPMd8OEk0WjJoONNM+CvOd+EGynbXC8xtPTV6Kxx5qGNjsLAus6aGj18mBtJUGS7OvSH169lPeWNRqdC10Hiz4kYPNxEihwSC2fB62BhPY8ZR7JXUu9wy2hYa3Y/wxb7Q0pwOAzG9ruPfOrcjAuysmuB5GAhYb/3kjgcPNDDdw6E+vF1DM1E4tUiUepThmjlXdzHYuK2QYIGOnlfk0eQdC+ajggUEN9oqh5ka6p2smgZVNITdkOJG7Yw8By1NA53vyVLMZTubZUEz4nHbsrrDhCrxTgQtp/61mICgk0ns7YXR0u6NFcE/mZzsCLwIDAQAB";
  /**
   * Config sources raced by fetchVerifiedConfig and tried in order by shareAppLink. Each must
   * serve the same signed envelope format, because any reply is accepted once its signature and
   * freshness verify.
   */
  private static final String[] ENDPOINTS = {
      "https://app.primary-host.example/v1/config",
      "https://api.primary-host.example/v1/config",
      "https://api.backup-host.example/v1/config"
  };
  private static final int GOLD = Color.rgb(214, 164, 62);
  /**
   * Runs all background work one task at a time: config loads, campaign fetches, events,
   * heartbeats, update downloads and APK sharing. A config fetch holds this thread for up to 12 s
   * while it waits on the endpoint race, so any task queued behind it waits too.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Sized to the endpoint count so every endpoint download in a race gets its own thread and none
   * waits for another to finish.
   */
  private final ExecutorService configWorkers = Executors.newFixedThreadPool(ENDPOINTS.length);
  /**
   * Set by whichever of loadConfig or refreshUpdateConfig wins compareAndSet, and cleared in its
   * finally block, so a second call made during a fetch returns immediately instead of starting a
   * parallel fetch.
   */
  private final AtomicBoolean configRequestActive = new AtomicBoolean();
      /**
       * Posted by scheduleConfigRetry and removed on every successful fetch and in onDestroy; the
       * finishing check stops a retry that was already dequeued from touching a closing activity.
       */
      private final Runnable configRetry = () -> {
        if (!isFinishing() && !isDestroyed()) refreshUpdateConfig();
    };
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private RemoteConfig config;
  /**
   * The offline fallback armed by showWeb 15 s after a page load starts; cancelLoadTimeout removes
   * it before a WebView is torn down for a new home URL.
   */
  private Runnable loadTimeout;
  private FrameLayout stageRoot;
  private LinearLayout root;
  private WebView web;
  private ProgressBar progress;
  private View drawerOverlay;
  private View drawerPanel;
  /**
   * Mirrors the "authenticated_session" preference, so a restart begins with the last known state
   * until cookies or page checks change it.
   */
  private boolean authenticatedSession;
  /**
   * True while a login or register form has been seen and not yet left; when the form later
   * disappears, observeAuthState treats that as a completed login.
   */
  private boolean authPageSeen;
  /**
   * While true, navigateBack goes straight to the home page instead of walking history;
   * markLoggedOut and navigateBack clear it.
   */
  private boolean accountFlowActive;
  private boolean resetHistoryOnLoad;
  private Runnable authPoll;
  /**
   * Elapsed-realtime time of the first back press in the double-press exit window; 0 means no
   * pending first press, and every other back path or a pause resets it.
   */
  private long lastBack;
  private boolean updatePromptVisible;
    private boolean drawerClosing;
    /**
     * Saved instance bundle from onCreate; the first showWeb restores WebView history from it and
     * drops it after a successful restore.
     */
    private Bundle pendingWebState;
    /**
     * Kept in memory only, so the six-hour heartbeat throttle starts over whenever the activity is
     * recreated.
     */
    private long lastHeartbeat;
        /**
         * Consecutive config fetch failures; scheduleConfigRetry uses it as the backoff exponent
         * and each successful fetch resets it to 0.
         */
        private int configFailures;

@Override
public void onCreate(Bundle state) {
  super.onCreate(state);
    // Insets are set up before any content view exists so that the splash, the offline screens and
    // the WebView screen all get the same system-bar padding.
    configureSystemInsets();
    // From API 33 back events arrive through the dispatcher callback; on older releases
    // onBackPressed forwards to the same handler, so both paths share one behaviour.
    if (Build.VERSION.SDK_INT >= 33) BackInvokeCompat.registerBackCallback(getOnBackInvokedDispatcher(), new BackPressCallback(this));
    pendingWebState = state;
  // The persisted login flag is restored before any config is known, so the first drawer built
  // after startup already reflects it.
  authenticatedSession = getPreferences(Activity.MODE_PRIVATE).getBoolean("authenticated_session", false);
  getWindow().setStatusBarColor(Color.BLACK);
  // The splash is shown first because the config, and with it the web screen, arrives
  // asynchronously from loadConfig.
  showLoading();
  loadConfig();
}

@Override
public void onBackPressed() {
  handleSystemBack();
}

private void configureSystemInsets() {
    Window window = getWindow();
    // The window layout mode is chosen by API level: the helper handles 35+ and 30+, and older
    // releases fall back to the deprecated flags that let content draw under the system bars.
    if (Build.VERSION.SDK_INT >= 35) WindowCompatHelper.configureApi35(window);
    else if (Build.VERSION.SDK_INT >= 30) WindowCompatHelper.configureApi30(window);
    else window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    View content = findViewById(android.R.id.content);
    content.setBackgroundColor(Color.rgb(5, 5, 5));
    // pad the content view by the reported window insets and consume them
    InsetsListenerSetter.setListener(content, (view, insets) -> {
        // Padding the content root by the reported bar sizes keeps every screen clear of the bars;
        // returning CONSUMED stops the same insets from being applied again by child views.
        InsetsValues bars = insets.impl.getInsets(655);
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return InsetsResult.CONSUMED;
    });
    // getDecorView makes sure the window's decor exists before the insets controllers below work
    // on it.
    getWindow().getDecorView();
    InsetsControllerBase controller;
    // The controller class is chosen by the same API thresholds as the window setup above, so the
    // bar styling matches the layout mode.
    if (Build.VERSION.SDK_INT >= 35) controller = new Api35InsetsController(window);
    else if (Build.VERSION.SDK_INT >= 30) controller = new Api30InsetsController(window);
    else controller = new LegacyInsetsController(window);
    controller.configureStatusBars();
    controller.configureNavigationBars();
    // Asks the framework for a fresh insets pass so the listener runs even though it was attached
    // after the first dispatch.
    InsetsRequester.request(content);
}

private void handleSystemBack() {
    // Back is handled in priority order: an open drawer closes first, then in-app navigation, and
    // only when neither applies does the double-press exit rule run.
    if (drawerOverlay != null) {
        lastBack = 0;
        closeDrawer();
    } else if (navigateBack()) {
        lastBack = 0;
    } else if (web != null && config != null) {
        long now = SystemClock.elapsedRealtime();
        // Example: a first press at 10,000 ms stores lastBack; a second at 11,500 ms is 1,500 ms
        // later, under the 2,000 ms window, so the app flushes cookies, saves the URL and moves
        // the task to the back without finishing the activity. A second press at 12,500 ms would
        // instead restart the window.
        if (lastBack != 0 && now - lastBack < 2_000) {
            CookieManager.getInstance().flush();
            rememberUrl(web.getUrl());
            lastBack = 0;
            moveTaskToBack(true);
        } else {
            lastBack = now;
            Toast.makeText(this, "برای خروج، دکمه برگشت را دوباره بزنید.", Toast.LENGTH_SHORT).show();
        }
    } else {
        // With no WebView or config, for example on the splash or offline screens, the press does
        // nothing and only clears any pending first press.
        lastBack = 0;
    }
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only a relayout is requested, so the WebView and its page survive rotation as long as the
    // manifest routes configuration changes to this method.
    if (web != null) web.requestLayout();
}

@Override
public void onResume() {
  super.onResume();
  // Push registration is re-synced on every resume, for example after the user changes
  // notification permission in settings.
  PushService.syncRegistration(this);
  // Nothing below runs until a config exists; a refresh is skipped while an update prompt is open
  // so a new fetch does not reopen or stack another prompt.
  if (config != null) {
    sendHeartbeat();
    loadCampaign();
    if (!updatePromptVisible) refreshUpdateConfig();
  }
}

@Override
public void onPause() {
  lastBack = 0;
  // Saving the URL and flushing cookies on pause lets a later cold start resume on the same page
  // with the same session.
  if (web != null) rememberUrl(web.getUrl());
  CookieManager.getInstance().flush();
  super.onPause();
}

@Override
public void onSaveInstanceState(Bundle outState) {
  // The WebView's back-forward history goes into the bundle so that showWeb can restore it after
  // the activity is recreated.
  if (web != null) web.saveState(outState);
  super.onSaveInstanceState(outState);
}

@Override
public void onDestroy() {
  mainHandler.removeCallbacks(configRetry);
  // shutdownNow interrupts running tasks; download checks the interrupt flag between reads, so an
  // in-flight config fetch stops early.
  configWorkers.shutdownNow();
  executor.shutdownNow();
  if (authPoll != null) mainHandler.removeCallbacks(authPoll);
  if (web != null) web.destroy();
  super.onDestroy();
}

@Override
public void onNewIntent(Intent intent) {
  super.onNewIntent(intent);
  // Replacing the intent is needed because openPushLink reads the "url" extra from getIntent.
  setIntent(intent);
  openPushLink();
}

@Override
public void onRequestPermissionsResult(int code, String[] permissions,
      int[] grantResults) {
  super.onRequestPermissionsResult(code, permissions, grantResults);
  // Only request code 701 triggers a re-sync of the push registration.
  if (code == 701) PushService.syncRegistration(this);
}

private void loadConfig() {
    // Only one config request may run at a time; a call made while another is active is dropped
    // rather than queued.
    if (!configRequestActive.compareAndSet(false, true)) return;
  executor.execute(() -> {
    String cached = getPreferences(Activity.MODE_PRIVATE).getString("signed_config", null);
    RemoteConfig verified = null;
    if (cached != null) {
      // A cached envelope that is expired, rolled back or badly signed makes verify throw; that is
      // treated the same as having no cache.
      try { verified = verify(cached); } catch (Exception ignored) { }
    }
    if (verified != null) {
        // rememberConfig validates freshness again before writing, so the stored minimum version
        // can stay the same or rise but never drops.
        rememberConfig(cached, verified);
        final RemoteConfig cachedConfig = verified;
      // Showing the cached config straight away lets the app open without waiting for the network;
      // both this post and the later fetch result are queued from the same thread, so they reach
      // the UI thread in order.
      runOnUiThread(() -> {
          if (!isDestroyed()) applyConfig(cachedConfig);
      });
    }
    boolean shown = verified != null;
    try {
       // The network fetch always runs, even after a cached config was shown, so a newer config or
       // update notice can replace it.
       final RemoteConfig loaded = fetchVerifiedConfig();
       runOnUiThread(() -> {
           if (isDestroyed()) return;
           configFailures = 0;
           mainHandler.removeCallbacks(configRetry);
           // When nothing has been shown yet the fresh config builds the screen; otherwise it is
           // applied as a refresh that keeps the current WebView unless the home URL changed.
           if (!shown) applyConfig(loaded);
           else applyRefreshedConfig(loaded);
       });
    } catch (Exception e) {
       runOnUiThread(() -> {
           if (isDestroyed()) return;
           // The offline screen only replaces the UI when no cached config was shown; a user
           // already browsing keeps the page while retries continue in the background.
           if (!shown) showOffline(this::retryConfig);
           scheduleConfigRetry();
       });
    } finally {
        configRequestActive.set(false);
    }
  });
}

    private void refreshUpdateConfig() {
        // With no config yet a refresh turns into a full load, which also handles the splash and
        // offline paths.
        if (config == null) {
            loadConfig();
            return;
        }
        if (!configRequestActive.compareAndSet(false, true)) return;
        executor.execute(() -> {
            try {
               final RemoteConfig refreshed = fetchVerifiedConfig();
               runOnUiThread(() -> {
                   if (isDestroyed()) return;
                   configFailures = 0;
                   mainHandler.removeCallbacks(configRetry);
                   applyRefreshedConfig(refreshed);
               });
            } catch (Exception ignored) {
               // A failed refresh leaves the current screen alone and only arms the backoff retry.
               runOnUiThread(() -> {
                   if (!isDestroyed()) scheduleConfigRetry();
               });
            } finally {
                configRequestActive.set(false);
            }
        });
    }

    // Queries all endpoints in parallel and takes the first one that returns a verified config.
    private RemoteConfig fetchVerifiedConfig() throws Exception {
        // Every endpoint is submitted to the dedicated pool and results are taken in completion
        // order, so the fastest endpoint whose reply verifies wins regardless of its place in the
        // list.
        ExecutorCompletionService<String> completion =
                new ExecutorCompletionService<>(configWorkers);
        ArrayList<Future<String>> futures = new ArrayList<>();
        // One shared 12 s budget covers the whole race; each poll waits only for whatever time is
        // left.
        long deadline = System.nanoTime() + 12_000_000_000L;
        String signed = null;
        try {
            // The LinkedHashSet drops duplicate endpoints while keeping their listed order.
            LinkedHashSet<String> endpoints = new LinkedHashSet<>(Arrays.asList(ENDPOINTS));
            for (String endpoint : endpoints) {
                futures.add(completion.submit(() -> downloadAndVerify(endpoint)));
            }
            int remaining = futures.size();
            // One poll per submitted task; a task that threw during download or verify surfaces as
            // ExecutionException and is skipped. Example: the first endpoint fails at 2 s and the
            // second verifies at 3 s, so the loop ends on its second poll and the third is
            // cancelled.
            while (remaining-- > 0) {
                long left = deadline - System.nanoTime();
                if (left <= 0) break;
                Future<String> done = completion.poll(left, TimeUnit.NANOSECONDS);
                if (done == null) break;
                try {
                    signed = done.get();
                    if (signed != null) break;
                } catch (ExecutionException ignored) {
                }
            }
            if (signed == null) throw new IOException("no_verified_config_available");
        } finally {
            // Cancelling with interruption stops the slower downloads, which check the interrupt
            // flag while reading.
            for (Future<String> future : futures) future.cancel(true);
        }
        // The winning string is verified again here to build the RemoteConfig, and its freshness is
        // checked once more inside rememberConfig before it is persisted.
        RemoteConfig verified = verify(signed);
        rememberConfig(signed, verified);
        return verified;
    }

    private String downloadAndVerify(String endpoint) throws Exception {
        // Verifying inside the worker means a reply that downloads but fails its signature or
        // freshness check counts as a failure, so the race keeps waiting for another endpoint.
        String signed = download(endpoint);
        verify(signed);
        return signed;
    }

    private void scheduleConfigRetry() {
        // Removing first keeps at most one retry pending no matter how many failures arrive.
        mainHandler.removeCallbacks(configRetry);
        // The failure count is read before it is increased, and the exponent stops at 4: failures
        // 0, 1, 2, 3 and 4+ give 15, 30, 60, 120 and 240 s, plus a random 0 to 2,999 ms so clients
        // do not retry in step.
        long delay = Math.min(300_000L, 15_000L << Math.min(configFailures++, 4));
        delay += new Random().nextInt(3_000);
        mainHandler.postDelayed(configRetry, delay);
    }

private void applyConfig(RemoteConfig next) {
    config = next;
    sendHeartbeat();
    loadCampaign();
    // When a newer version code is offered the update prompt is shown instead of the web screen;
    // dismissing a non-forced prompt builds the web screen afterwards.
    if (next.versionCode > currentVersionCode()) showUpdate(next);
    else showWeb(next);
}

    private void applyRefreshedConfig(RemoteConfig next) {
        RemoteConfig previous = config;
        // A missing previous config counts as no change. Only a different home URL forces the
        // WebView to be rebuilt; any other field change just replaces config and may raise the
        // update prompt.
        boolean sourceChanged = previous != null && !previous.webUrl.equals(next.webUrl);
        config = next;
        if (sourceChanged) {
            cancelLoadTimeout();
            // The old WebView is stopped and destroyed before applyConfig builds a new one for the
            // new home URL.
            if (web != null) {
                web.stopLoading();
                web.destroy();
                web = null;
            }
            applyConfig(next);
            return;
        }
        if (next.versionCode > currentVersionCode()) showUpdate(next);
    }

    private void cancelLoadTimeout() {
        if (loadTimeout != null) {
            mainHandler.removeCallbacks(loadTimeout);
            loadTimeout = null;
        }
    }

private RemoteConfig verify(String signed) throws Exception {
    // The signature is checked before any field is read, so RemoteConfig is only ever built from
    // authenticated JSON.
    JSONObject envelope = authenticatedPayload(new JSONObject(signed));
    RemoteConfig next = new RemoteConfig(envelope);
  validateConfigFreshness(next);
    long now = System.currentTimeMillis();
    // Issue times up to five minutes (300,000 ms) in the future are tolerated to allow for device
    // clock skew.
    if (next.issuedAtMillis > now + 300_000 || next.expiresAtMillis < now) throw new SecurityException("unsafe");
    String source = next.webUrl;
    if (!source.startsWith("https://") || !next.allowedHosts.contains(Uri.parse(source).getHost())) {
        throw new SecurityException("unsafe");
    }
    return next;
}

    private RemoteConfig trustedUpdateOnly(String signed) throws Exception {
        if (signed == null) throw new IOException("empty");
        // Checks the signature and freshness like verify, but validates the update URL and
        // checksum instead of the home URL.
        JSONObject envelope = authenticatedPayload(new JSONObject(signed));
        RemoteConfig next = new RemoteConfig(envelope);
        validateConfigFreshness(next);
        Uri updateUri = Uri.parse(next.downloadUrl);
        // The update URL must be HTTPS with a host and no user info, and the checksum must be
        // exactly 64 hex digits, which is the length of a SHA-256 digest in hex.
        if (!"https".equalsIgnoreCase(updateUri.getScheme()) || updateUri.getHost() == null
                || updateUri.getUserInfo() != null || next.sha256 == null
                || !next.sha256.matches("(?i)^[0-9a-f]{64}$")) {
            throw new SecurityException("unsafe update");
        }
        return next;
    }

    private void validateConfigFreshness(RemoteConfig next) {
        SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        int highest = prefs.getInt("highest_config_version", 0);
        long now = System.currentTimeMillis();
        // Example: with a stored highest version of 7, version 6 is rejected as a rollback and
        // version 7 passes, so the same config can be read again; a version below 1, an expiry at
        // or before now, or an expiry not after issuedAt are all rejected too.
        if (next.version < highest || next.version < 1 || next.issuedAtMillis > now + 300_000
                || next.expiresAtMillis <= now || next.expiresAtMillis <= next.issuedAtMillis) {
            throw new SecurityException("expired_or_rollback_config");
        }
    }

    private synchronized void rememberConfig(String signed, RemoteConfig verified) {
        // Validating again inside the synchronized block keeps the check and the write together,
        // so the stored minimum version cannot move backwards between them.
        validateConfigFreshness(verified);
        getPreferences(Activity.MODE_PRIVATE).edit()
                .putString("signed_config", signed)
                .putInt("highest_config_version", verified.version)
                .apply();
    }

   private JSONObject authenticatedPayload(JSONObject envelope) throws Exception {
     // Two envelope forms are accepted. "payloadRaw" carries base64 bytes that are RSA-verified
     // exactly as sent and then parsed, so no canonical form is involved; otherwise "payload" is
     // an embedded object checked through canonical serialization.
     if (envelope.has("payloadRaw")) {
       byte[] raw = Base64.decode(envelope.getString("payloadRaw"), Base64.DEFAULT);
       Signature rsa = Signature.getInstance("SHA256withRSA");
       rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
           Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT))));
          rsa.update(raw);
          byte[] rsaSignature = Base64.decode(envelope.getString("rsaSignature"), Base64.DEFAULT);
          if (!rsa.verify(rsaSignature)) throw new SecurityException("signature");
     return new JSONObject(new String(raw, StandardCharsets.UTF_8));
    }
        JSONObject payload = envelope.getJSONObject("payload");
        verifyEnvelope(envelope, payload);
        return payload;
    }

private void showWeb(RemoteConfig next) {
    config = next;
  // base() replaces whatever content view was showing, such as the splash, an offline screen or an
  // older web screen, with a fresh stage and column.
  base();
  // The toolbar row is forced left-to-right so the button order is fixed even though most other
  // screens use right-to-left text.
  root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
  LinearLayout toolbar = new LinearLayout(this);
  toolbar.setGravity(Gravity.CENTER_VERTICAL);
  toolbar.setBackgroundColor(next.toolbarColor);
  toolbar.setPadding(dp(4), dp(2), dp(8), dp(2));
    toolbar.addView(textButton("‹", "بازگشت", v -> navigateBack()), toolbarCell());
    toolbar.addView(textButton("↻", "بارگذاری مجدد", v -> web.reload()), toolbarCell());
    toolbar.addView(imageButton(R.drawable.ic_home, "خانه", v -> goHome()), toolbarCell());
    toolbar.addView(imageButton(R.drawable.ic_telegram, "تلگرام", v -> external(config.telegramUrl)), toolbarCell());
    toolbar.addView(imageButton(R.drawable.ic_instagram, "اینستاگرام", v -> external(config.instagramUrl)), toolbarCell());
    toolbar.addView(imageButton(R.drawable.ic_share, "اشتراک‌گذاری اپ", v -> shareApp()), toolbarCell());
  // The weighted Space takes all free width and pushes the menu button to the far end of the
  // toolbar.
  toolbar.addView(new Space(this), new LinearLayout.LayoutParams(0, 1, 1));
    TextView menu = textButton("⋮", "منوی کاربری", v -> showDrawer());
  menu.setTextSize(37);
  toolbar.addView(menu, toolbarCell());
  root.addView(toolbar, new LinearLayout.LayoutParams(MATCH_PARENT, dp(52)));
  progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
  progress.setMax(100);
  root.addView(progress, new LinearLayout.LayoutParams(MATCH_PARENT, dp(3)));
  if (web != null) web.destroy();
  web = new WebView(this);
    web.setOnTouchListener(horizontalSwipeListener(true));
  WebSettings settings = web.getSettings();
  settings.setJavaScriptEnabled(true);
  settings.setDomStorageEnabled(true);
  settings.setDatabaseEnabled(true);
  settings.setSaveFormData(true);
  // File and content access are off and mixed content is refused, so pages can only load network
  // resources over HTTPS.
  settings.setAllowFileAccess(false);
  settings.setAllowContentAccess(false);
  settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
  // Page scripts reach the object registered here under the name GemBridge; the injected scripts
  // further down report routes and account events through it.
  web.addJavascriptInterface(new JsBridge(this), "GemBridge");
  CookieManager cookies = CookieManager.getInstance();
  cookies.setAcceptCookie(true);
  // Third-party cookies are accepted for this WebView in addition to first-party ones.
  cookies.setAcceptThirdPartyCookies(web, true);
  web.setWebChromeClient(new ProgressChromeClient(this));
  web.setWebViewClient(new ActivityWebViewClient(this));
  // Height 0 with weight 1 gives the WebView all the space left below the toolbar and the progress
  // bar.
  root.addView(web, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
    if (Build.VERSION.SDK_INT >= 29) {
        // keep the right-edge swipe area free from the system back gesture
        web.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Example: a 1080 by 1920 px view at density 2.75 has y = 960, 64 dp = 176 px and 80
            // dp = 220 px, giving the rectangle from (904, 740) to (1080, 1180).
            int y = v.getHeight() / 2;
            v.setSystemGestureExclusionRects(Collections.singletonList(new Rect(
                    Math.max(0, v.getWidth() - dp(64)), Math.max(0, y - dp(80)),
                    v.getWidth(), Math.min(v.getHeight(), y + dp(80)))));
        });
    }
    // If the timeout is still pending after 15 s the offline screen appears, and its retry
    // rebuilds the whole web screen.
    loadTimeout = () -> {
        if (web != null) showOffline(() -> showWeb(config));
    };
  mainHandler.postDelayed(loadTimeout, 15_000);
    // restoreState only runs when a saved bundle exists; when it restores nothing the resume URL
    // is loaded instead, and the bundle is dropped only after a successful restore.
    if (pendingWebState == null || web.restoreState(pendingWebState) == null) {
        web.loadUrl(resumeUrl(next));
    } else {
        pendingWebState = null;
    }
    // A link delivered with the launch intent is opened after the initial load starts, so it
    // replaces the resume page.
    openPushLink();
}

    private void openPushLink() {
        if (web == null || config == null) return;
        String target = getIntent().getStringExtra("url");
        // The extra is removed as soon as it is read, so recreation or later calls do not load the
        // same link again.
        getIntent().removeExtra("url");
        if (target == null) return;
        try {
            Uri uri = Uri.parse(target);
            String host = uri.getHost();
            int port = uri.getPort();
            if ("https".equalsIgnoreCase(uri.getScheme()) && uri.getUserInfo() == null
                    && (port == -1 || port == 443) && host != null
                    && (config.allowedHosts.contains(host.toLowerCase(Locale.US))
                    || "app.primary-host.example".equalsIgnoreCase(host))) {
                web.loadUrl(target);
            }
        } catch (Exception ignored) { }
    }

    private String resumeUrl(RemoteConfig next) {
        // Falls back to the home URL when nothing was saved, and also when the saved URL is no
        // longer HTTPS on a host the current config allows, for example after the allowed hosts
        // change.
        String saved = getPreferences(Activity.MODE_PRIVATE).getString("last_web_url", next.webUrl);
        try {
            Uri uri = Uri.parse(saved);
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
            if ("https".equals(uri.getScheme()) && next.allowedHosts.contains(host)) return saved;
        } catch (Exception ignored) { }
        return next.webUrl;
    }

private LinearLayout.LayoutParams toolbarCell() {
    return new LinearLayout.LayoutParams(dp(44), MATCH_PARENT);
}

private LinearLayout.LayoutParams weight() {
    return new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0F);
}

private ImageButton imageButton(int icon, String description, View.OnClickListener listener) {
    ImageButton button = new ImageButton(this);
    button.setImageResource(icon);
    button.setColorFilter(Color.WHITE);
    button.setBackgroundColor(Color.TRANSPARENT);
    button.setPadding(dp(10), dp(10), dp(10), dp(10));
    button.setContentDescription(description);
    button.setOnClickListener(listener);
    return button;
}

private TextView textButton(String text, String description, View.OnClickListener listener) {
  TextView button = new TextView(this);
  button.setText(text);
  button.setTextColor(Color.WHITE);
  button.setTextSize(30);
  button.setGravity(Gravity.CENTER);
  button.setContentDescription(description);
  button.setOnClickListener(listener);
  return button;
}

private void base() {
  // stageRoot is a FrameLayout so the drawer overlay can be stacked above the main column later
  // without rebuilding it.
  stageRoot = new FrameLayout(this);
  root = new LinearLayout(this);
  root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(Color.rgb(5, 5, 5));
    stageRoot.addView(root, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    setContentView(stageRoot);
}

private void loadCampaign() {
    executor.execute(this::loadCampaignTask);
}

private void loadCampaignTask() {
    try {
        // The installed version name and installation id are sent as query parameters,
        // URL-encoded, so the server can target the campaign.
        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        String url = "https://api.primary-host.example/v1/campaigns/active?platform=android"
                + "&installationId=" + URLEncoder.encode(installationId(), "UTF-8")
                + "&appVersion=" + URLEncoder.encode(version == null ? "1.0.0" : version, "UTF-8");
        JSONObject message = new JSONObject(download(url)).optJSONObject("message");
        if (message == null) return;
        String id = message.getString("id");
        String seenKey = "campaign_" + id;
        JSONObject frequency = message.optJSONObject("frequency");
        if (frequency == null) frequency = new JSONObject();
        int impressions = campaignShown(seenKey);
        // Example: with maxImpressions 3 and 3 showings recorded the campaign is skipped. A
        // missing or zero limit becomes 1, maxPerDay 0 means no daily cap, and oncePerVersion
        // blocks a second showing on the same installed version.
        int maxImpressions = Math.max(1, frequency.optInt("maxImpressions", 1));
        int maxPerDay = Math.max(0, frequency.optInt("maxPerDay", 0));
        // The daily counter key includes the current date in the named time zone, so the per-day
        // count starts again at midnight in that zone.
        String dayKey = seenKey + "_day_" + LocalDate.now(java.time.ZoneId.of("Asia/Tehran")).toString();
        String installedVersion = version == null ? "1.0.0" : version;
        String versionKey = seenKey + "_version_" + installedVersion;
        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        int dayImpressions = campaignShown(dayKey);
        boolean oncePerVersion = frequency.optBoolean("oncePerVersion", false);
        if (preferences.getBoolean(seenKey + "_dismissed", false) || impressions >= maxImpressions
                        || (maxPerDay > 0 && dayImpressions >= maxPerDay)
                        || (oncePerVersion && preferences.getBoolean(versionKey, false))) return;
        long delay = Math.max(0, frequency.optLong("delaySeconds", 0)) * 1000L;
        boolean permanentDismissal = frequency.optBoolean("dismissPermanent", false);
        JSONObject content = message.getJSONObject("content");
        String kind = message.optString("kind", "MODAL");
        String imageUrl = content.optString("imageUrl", "");
        Bitmap image = null;
        if (!imageUrl.isEmpty()) {
            try {
                // A failed image download only drops the picture; the dialog is still shown with
                // text alone.
                image = downloadCampaignImage(imageUrl);
            } catch (Exception ignored) {}
        }
        Bitmap displayImage = image;
        runOnUiThread(() -> showCampaignDialog(content, displayImage, permanentDismissal, preferences,
                seenKey, id, kind, impressions, dayKey, versionKey, delay));
    } catch (Exception ignored) { }
}

private void showCampaignDialog(JSONObject content, Bitmap imageBitmap, boolean permanentDismissal,
      SharedPreferences preferences, String seenKey, String id, String kind, int impressions,
      String dayKey, String versionKey, long delay) {
    TextView title = new TextView(this);
    title.setText(content.optString("title", ""));
  title.setTextColor(Color.rgb(128, 88, 0));
    title.setTextSize(21);
  title.setGravity(Gravity.RIGHT);
  title.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
  title.setTextDirection(View.TEXT_DIRECTION_RTL);
    title.setPadding(dp(24), dp(24), dp(24), dp(8));
  LinearLayout body = new LinearLayout(this);
  body.setOrientation(LinearLayout.VERTICAL);
    body.setPadding(0, 0, 0, dp(8));
  body.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
  if (imageBitmap != null) {
    ImageView image = new ImageView(this);
      image.setImageBitmap(imageBitmap);
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    image.setAdjustViewBounds(true);
    body.addView(image, new LinearLayout.LayoutParams(MATCH_PARENT, dp(190)));
  }
  TextView text = new TextView(this);
  text.setText(content.optString("body", ""));
  text.setTextColor(Color.rgb(32, 32, 32));
    text.setTextSize(17);
  text.setGravity(Gravity.RIGHT);
  text.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
  text.setTextDirection(View.TEXT_DIRECTION_RTL);
  text.setLineSpacing(0f, 1.35f);
    text.setPadding(dp(24), dp(18), dp(24), dp(8));
  body.addView(text, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setCustomTitle(title)
            .setView(body)
            .setNegativeButton("بستن", (dialog, button) -> {
          if (permanentDismissal) preferences.edit().putBoolean(seenKey + "_dismissed", true).apply();
          campaignEvent(id, "dismiss");
      });
        String actionUrl = content.optString("actionUrl", "");
  // The action button only appears when the campaign supplies an action URL; its label falls back
  // to a default.
  if (!actionUrl.isEmpty()) {
      builder.setPositiveButton(content.optString("actionLabel", "مشاهده"), (dialog, button) -> {
        campaignEvent(id, "click");
        external(actionUrl);
      });
  }
  AlertDialog dialog = builder.create();
  dialog.setOnShowListener(d -> {
    Window window = dialog.getWindow();
    window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
      // BOTTOM_SHEET pins the dialog to the bottom, BANNER pins it to the top without dimming the
      // page behind it, and any other kind keeps the centred modal.
      if ("BOTTOM_SHEET".equals(kind)) window.setGravity(Gravity.BOTTOM);
      else if ("BANNER".equals(kind)) {
          window.setGravity(Gravity.TOP);
          window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }
    TextView message = dialog.findViewById(android.R.id.message);
    if (message != null) {
      message.setGravity(Gravity.RIGHT);
        message.setTextDirection(View.TEXT_DIRECTION_RTL);
      message.setLineSpacing(0f, 1.35f);
    }
    if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(GOLD);
    }
  });
  // Counters are written when the dialog is actually shown, after the delay, not when it was
  // fetched. The total uses the count read at fetch time plus one, while the daily count is read
  // again so other showings that day are included.
  new Handler(Looper.getMainLooper()).postDelayed(() -> {
    if (isFinishing() || isDestroyed()) return;
      preferences.edit()
              .putInt(seenKey, impressions + 1)
              .putInt(dayKey, campaignShown(dayKey) + 1)
              .putBoolean(versionKey, true)
              .apply();
    dialog.show();
    campaignEvent(id, "impression");
  }, delay);
}

private void campaignEvent(String id, String action) {
  executor.execute(() -> {
    try {
      // Fire-and-forget: the event JSON is posted and reading the response code completes the
      // request; any failure is dropped.
      JSONObject event = new JSONObject().put("messageId", id)
          .put("installationId", installationId()).put("event", action);
      HttpURLConnection connection = (HttpURLConnection) new URL("https://api.primary-host.example/v1/campaigns/event").openConnection();
      connection.setConnectTimeout(10_000);
      connection.setReadTimeout(10_000);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      try (OutputStream output = connection.getOutputStream()) {
        output.write(event.toString().getBytes(StandardCharsets.UTF_8));
      }
      connection.getResponseCode();
      connection.disconnect();
    } catch (Exception ignored) { }
  });
}

private String installationId() {
  return PushService.installationId(this);
}

// older versions stored a boolean under the same key
private int campaignShown(String key) {
  try {
    // getInt throws ClassCastException when the key holds a boolean; the fallback counts a stored
    // true as one showing.
    return getPreferences(Activity.MODE_PRIVATE).getInt(key, 0);
  } catch (ClassCastException ignored) {
    return getPreferences(Activity.MODE_PRIVATE).getBoolean(key, false) ? 1 : 0;
  }
}

private Bitmap downloadCampaignImage(String url) throws IOException {
  URL target = new URL(url);
  // Only HTTPS URLs with no user info, no explicit port and at most 1,000 characters are fetched;
  // an explicit ":443" is rejected too.
  if (!"https".equalsIgnoreCase(target.getProtocol()) || target.getUserInfo() != null
      || target.getPort() != -1 || url.length() > 1_000) {
    throw new SecurityException("unsafe image");
  }
  HttpURLConnection connection = (HttpURLConnection) target.openConnection();
  connection.setConnectTimeout(8_000);
  connection.setReadTimeout(10_000);
  // Redirects are not followed, so only a direct 200 reply from the checked URL is accepted.
  connection.setInstanceFollowRedirects(false);
  connection.setRequestProperty("Accept", "image/*");
  try {
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("image http");
    }
    String type = connection.getContentType();
    int length = connection.getContentLength();
    // A declared length above 5,242,880 bytes (5 MiB) is rejected up front; an unknown length (-1)
    // passes here and is capped by the byte count while reading.
    if (type == null || !type.toLowerCase(Locale.US).startsWith("image/") || length > 5_242_880) {
      throw new IOException("image type");
    }
    try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
        ByteArrayOutputStream output = new ByteArrayOutputStream()) {
      byte[] buffer = new byte[8192];
      int total = 0;
      for (int read; (read = input.read(buffer)) != -1;) {
        total += read;
        if (total > 5_242_880) throw new IOException("image size");
        output.write(buffer, 0, read);
      }
      // The byte count passed in equals the buffer size, because every byte read was written to the
      // output.
      Bitmap result = BitmapFactory.decodeByteArray(output.toByteArray(), 0, total);
      if (result == null) throw new IOException("image decode");
      return result;
    }
  } finally {
    connection.disconnect();
  }
}

private void showLoading() {
    // The splash replaces the content view; showWeb, showMessage or an update prompt later take
    // over once the config fetch finishes.
    FrameLayout splash = new FrameLayout(this);
    setContentView(splash);

    ImageView bg = new ImageView(this);
    bg.setImageResource(R.drawable.splash_sports_casino_v6);
    bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    splash.addView(bg, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    View shade = new View(this);
    shade.setBackgroundColor(Color.argb(38, 0, 0, 0));
    splash.addView(shade, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    LinearLayout box = centeredBox();
    box.addView(transparentLogo(104));
    ProgressBar spinner = new ProgressBar(this);
    LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(dp(48), dp(48));
    spinnerParams.topMargin = dp(24);
    box.addView(spinner, spinnerParams);
    splash.addView(box, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
}

private ImageView transparentLogo(int size) {
    ImageView logo = new ImageView(this);
    logo.setImageResource(R.drawable.solvevia_logo_smooth_v1);
    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    logo.setBackgroundColor(Color.TRANSPARENT);
    logo.setElevation(dp(8));
    logo.setContentDescription("exampleapp");
    logo.setAdjustViewBounds(true);
    logo.setLayoutParams(new LinearLayout.LayoutParams(dp(size), dp(size)));
    return logo;
}

private LinearLayout centeredBox() {
    LinearLayout box = new LinearLayout(this);
    box.setOrientation(LinearLayout.VERTICAL);
    box.setGravity(Gravity.CENTER);
    box.setPadding(dp(20), dp(20), dp(20), dp(20));
    return box;
}

private void showOffline(Runnable retry) {
    // The retry action is supplied by the caller, so the same screen can restart the config load
    // or rebuild the web screen.
    showMessage(false,
            "اتصال به سرویس ممکن نیست.\nاتصال اینترنت خود را چک کنید و دوباره تلاش کنید.",
            retry);
}

private void showDenied() {
    // Unlike the offline screen this one shows the logo, and its retry rebuilds the web screen
    // from the current config.
    showMessage(true,
            "امکان ورود به اپ با آی‌پی شما وجود ندارد.\n"
                    + "برای باز کردن اپ فیلترشکن خود را خاموش کنید یا تغییر دهید.",
            () -> showWeb(config));
}

private void showMessage(boolean logo, String message, Runnable retry) {
    // Every call replaces the whole content view, including any WebView, with a full-screen
    // message.
    FrameLayout screen = new FrameLayout(this);
    setContentView(screen);

    ImageView bg = new ImageView(this);
    bg.setImageResource(R.drawable.casino_bg);
    bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    screen.addView(bg, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    View darkOverlay = new View(this);
    darkOverlay.setBackgroundColor(Color.argb(72, 0, 0, 0));
    screen.addView(darkOverlay, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    LinearLayout panel = centeredBox();
    panel.setPadding(dp(26), dp(28), dp(26), dp(26));

    if (logo) {
        panel.addView(logoCard(108));
    }

    TextView text = new TextView(this);
    text.setText(message);
    text.setTextColor(Color.WHITE);
    text.setTextSize(17);
    text.setGravity(Gravity.CENTER);
    text.setTextDirection(View.TEXT_DIRECTION_RTL);
    text.setLineSpacing(dp(5), 1f);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            MATCH_PARENT, WRAP_CONTENT);
    textParams.setMargins(0, dp(24), 0, dp(22));
    panel.addView(text, textParams);

    Button retryButton = new Button(this);
    retryButton.setText("تلاش دوباره");
    retryButton.setTextSize(15);
    retryButton.setTextColor(Color.BLACK);
    GradientDrawable gold = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{Color.rgb(244,207,107), GOLD});
    gold.setCornerRadius(dp(12));
    retryButton.setBackground(gold);
    retryButton.setPadding(dp(22), dp(10), dp(22), dp(10));
    retryButton.setOnClickListener(v -> retry.run());
    panel.addView(retryButton, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

    FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER);
    panelParams.setMargins(dp(34), dp(30), dp(34), dp(30));
    screen.addView(panel, panelParams);
}

private void showUpdate(RemoteConfig next) {
    // The flag keeps at most one update prompt open and is cleared by the dismiss listener, so a
    // later refresh can show the prompt again.
    if (updatePromptVisible) return;
  updatePromptVisible = true;
    String version = next.versionName;
    boolean required = next.forceUpdate;
  String message = "نسخه جدید " + version + " آماده است.";
    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("به‌روزرسانی exampleapp")
            .setMessage(message)
          .setPositiveButton("دانلود و نصب", (d, i) -> downloadUpdate(next));
  // A forced update has no "later" button and cannot be cancelled; a non-forced one builds the web
  // screen on "later" only if none exists yet.
  if (!required) {
        builder.setNegativeButton("بعداً", (d, i) -> {
          if (web == null) showWeb(next);
      });
  }
  AlertDialog dialog = builder
      .setCancelable(!required).create();
  dialog.setOnDismissListener(d -> updatePromptVisible = false);
  dialog.show();
}

private void downloadUpdate(RemoteConfig next) {
  // Without permission to install packages the user is sent to this app's settings page and must
  // tap update again; a non-forced update still lets them into the app.
  if (!getPackageManager().canRequestPackageInstalls()) {
    startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
        Uri.parse("package:" + getPackageName())));
    Toast.makeText(this, "اجازه نصب برنامه را فعال کنید و دوباره به‌روزرسانی را بزنید.",
        Toast.LENGTH_LONG).show();
    if (!next.forceUpdate && web == null) showWeb(next);
    return;
  }
  ProgressDialog progress = new ProgressDialog(this);
  progress.setMessage("در حال دریافت نسخه جدید...");
  progress.setIndeterminate(true);
  progress.setCancelable(false);
  progress.show();
  executor.execute(() -> {
        File dir = new File(getCacheDir(), "updates");
        File apk = new File(dir, "exampleapp-update.apk");
        try {
            dir.mkdirs();
            // At most three attempts: after failures 0 and 1 the thread sleeps 1 s and then 2 s,
            // and a third IOException is rethrown. Other exceptions skip the retries.
            for (int attempt = 0; ; attempt++) {
                try {
                    downloadFile(next.downloadUrl, apk);
                    break;
                } catch (IOException e) {
                    if (attempt >= 2) throw e;
                    Thread.sleep((attempt + 1) * 1_000L);
                }
            }
        // The downloaded file is installed only when its SHA-256 matches the signed checksum; the
        // comparison ignores case.
        if (!sha256(apk).equalsIgnoreCase(next.sha256))
        throw new SecurityException("checksum");
            runOnUiThread(() -> {
                progress.dismiss();
                installApk(apk);
            });
    } catch (Exception e) {
            // Any failure deletes the partial or mismatched file and reopens the prompt so the
            // user can try again.
            apk.delete();
            runOnUiThread(() -> {
        progress.dismiss();
        Toast.makeText(this, "دریافت نسخه جدید ممکن نشد. دوباره تلاش کنید.",
            Toast.LENGTH_LONG).show();
        showUpdate(next);
      });
    }
  });
}

/**
 * Shows the splash again before restarting the load, so the offline screen is replaced while the
 * request runs.
 */
private void retryConfig() { showLoading(); loadConfig(); }

private void installApk(File apk) {
      // The file is shared through the FileProvider authority named after the package with
      // ".updates", and the read grant lets the installer open it.
      Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".updates", apk);
      startActivity(new Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
}

private String download(String address) throws IOException {
    // Besides the 5 s connect and read timeouts, an overall 11 s deadline and a 1,048,576-byte (1
    // MiB) body cap are checked before each chunk is stored.
    long deadline = SystemClock.elapsedRealtime() + 11_000;
  HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    connection.setConnectTimeout(5_000);
    connection.setReadTimeout(5_000);
  // Redirects are refused, so any reply other than a direct 200 fails with an IOException.
  connection.setInstanceFollowRedirects(false);
  connection.setRequestProperty("Accept", "application/json");
  try {
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
    try (InputStream input = connection.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream()) {
        byte[] buffer = new byte[4096];
        for (int read; (read = input.read(buffer)) != -1;) {
            // The interrupt check lets cancel(true) in fetchVerifiedConfig stop this download
            // between reads.
            if (Thread.currentThread().isInterrupted()
                    || SystemClock.elapsedRealtime() > deadline
                    || output.size() + read > 1_048_576) {
                throw new IOException("response_limit");
            }
            output.write(buffer, 0, read);
        }
        return output.toString(StandardCharsets.UTF_8.name());
    }
  } finally {
    connection.disconnect();
  }
}

private void downloadFile(String address, File target) throws IOException {
  HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
  connection.setConnectTimeout(12_000);
  connection.setReadTimeout(30_000);
  // Unlike the JSON download this one follows redirects and has no size cap; the file is trusted
  // only after the SHA-256 check in downloadUpdate.
  connection.setInstanceFollowRedirects(true);
  try {
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      throw new IOException("HTTP " + connection.getResponseCode());
    try (InputStream input = connection.getInputStream();
        FileOutputStream output = new FileOutputStream(target)) {
      byte[] buffer = new byte[16_384];
      for (int read; (read = input.read(buffer)) != -1;)
        output.write(buffer, 0, read);
    }
  } finally {
    connection.disconnect();
  }
}

private String sha256(File file) throws IOException, java.security.NoSuchAlgorithmException {
  MessageDigest digest = MessageDigest.getInstance("SHA-256");
  try (InputStream input = new java.io.FileInputStream(file)) {
    byte[] buffer = new byte[16_384];
    for (int read; (read = input.read(buffer)) != -1;) digest.update(buffer, 0, read);
  }
  StringBuilder out = new StringBuilder();
  // Each digest byte becomes two lower-case hex digits, giving the 64-character string that
  // downloadUpdate compares.
  for (byte item : digest.digest())
    out.append(String.format(Locale.US, "%02x", item));
  return out.toString();
}

private void verifyEnvelope(JSONObject envelope, JSONObject payload)
      throws Exception {
  // Both signature schemes sign the same canonical bytes of the payload object, not the text as
  // received.
  byte[] canonicalPayload = canonical(payload).getBytes(StandardCharsets.UTF_8);
  try {
    Signature edVerifier = compatibleVerifier();
    edVerifier.update(canonicalPayload);
    // A missing "signature" field, an unavailable Ed25519 engine or a failed check all fall
    // through to the RSA check below.
    if (edVerifier.verify(Base64.decode(envelope.getString("signature"), Base64.DEFAULT))) {
      return;
    }
  } catch (Exception ignored) {
    // Ed25519 unavailable or failed: the RSA signature decides below
  }

  Signature rsa = Signature.getInstance("SHA256withRSA");
  rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
      Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT))));
  rsa.update(canonicalPayload);
  // When the Ed25519 check did not pass, the envelope must carry a valid "rsaSignature" or
  // verification throws.
  byte[] rsaSignature = Base64.decode(envelope.getString("rsaSignature"), Base64.DEFAULT);
  if (!rsa.verify(rsaSignature)) throw new SecurityException("signature");
}

// Uses the platform Ed25519 provider when present, otherwise the bundled EdDSA engine.
private Signature compatibleVerifier() throws Exception {
    byte[] spki = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
    try {
        java.security.PublicKey key = KeyFactory.getInstance("Ed25519")
                .generatePublic(new X509EncodedKeySpec(spki));
        Signature verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(key);
        return verifier;
    } catch (java.security.GeneralSecurityException ignored) { }
    // This fallback takes the last 32 bytes of the SubjectPublicKeyInfo, which for Ed25519 are the
    // raw public key.
    byte[] raw = Arrays.copyOfRange(spki, spki.length - 32, spki.length);
    net.i2p.crypto.eddsa.spec.EdDSAParameterSpec spec =
            net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable.getByName("Ed25519");
    net.i2p.crypto.eddsa.EdDSAPublicKey key = new net.i2p.crypto.eddsa.EdDSAPublicKey(
            new net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec(raw, spec));
    Signature verifier = new net.i2p.crypto.eddsa.EdDSAEngine(
            MessageDigest.getInstance(spec.getHashAlgorithm()));
    verifier.initVerify(key);
    return verifier;
}

// Serializes JSON with sorted object keys so the signed bytes are reproducible.
private String canonical(Object value) throws JSONException {
  // JSONObject.NULL is written as the literal null, not through String.valueOf.
  if (value == JSONObject.NULL) return "null";
  if (value instanceof JSONObject) {
    JSONObject object = (JSONObject) value;
    ArrayList<String> names = new ArrayList<>();
    for (java.util.Iterator<String> it = object.keys(); it.hasNext();) names.add(it.next());
    // Keys are sorted at every nesting level while array order is kept. Example:
    // {"b":1,"a":[true,"x"]} becomes {"a":[true,"x"],"b":1}.
    Collections.sort(names);
    StringBuilder out = new StringBuilder("{");
    for (int i = 0; i < names.size(); i++) {
      if (i > 0) out.append(',');
      String key = names.get(i);
      out.append(JSONObject.quote(key)).append(':').append(canonical(object.get(key)));
    }
    return out.append('}').toString();
  }
  if (value instanceof JSONArray) {
    JSONArray array = (JSONArray) value;
    StringBuilder out = new StringBuilder("[");
    for (int i = 0; i < array.length(); i++) {
      if (i > 0) out.append(',');
      out.append(canonical(array.get(i)));
    }
    return out.append(']').toString();
  }
  if (value instanceof String) return JSONObject.quote((String) value);
  // Numbers and booleans use Java's string form, so the signer must print numbers exactly the same
  // way for the signature to match.
  return String.valueOf(value);
}

private boolean handle(Uri uri) {
  String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
    // A logout-looking URL clears the local login state before any other check, even if the
    // navigation is then sent elsewhere.
    if (isLogoutUrl(uri.toString())) markLoggedOut();
  // Navigation to this one host and its subdomains shows the blocked-access screen instead of
  // loading.
  if (host.equals("google.com") || host.endsWith(".google.com")) {
    showDenied();
    return true;
  }
  // Returns true when this method has dealt with the URL and false when it is left for the
  // WebView. Anything not HTTPS on an allowed host or the fixed app host is passed to an external
  // app.
  if (uri.getScheme() == null || !uri.getScheme().equals("https")
      || (!config.allowedHosts.contains(host) && !host.equals("app.primary-host.example"))) {
    external(uri.toString());
    return true;
  }
  return false;
}

private void observeAuthState(WebView view, String url) {
    if (view == null) return;
    String script =
            "(function(){"
                    + "function vis(x){var r=x.getBoundingClientRect(),s=getComputedStyle(x);"
                    + "return r.width>0&&r.height>0&&s.display!==\"none\"&&s.visibility!==\"hidden\"&&s.opacity!==\"0\"}"
                    + "var f=[].slice.call(document.querySelectorAll('input[type=\\\"password\\\"],"
                    + "input[autocomplete=\\\"current-password\\\"],form[action*=\\\"login\\\" i],"
                    + "form[action*=\\\"signin\\\" i]')).some(vis);"
                    + "var keys=[];"
                    + "try{keys=Object.keys(localStorage).concat(Object.keys(sessionStorage))}catch(e){}"
                    + "var token=keys.some(function(k){return /(token|jwt|auth|session|user)/i.test(k)});"
                    + "var logout=[].slice.call(document.querySelectorAll('a,button')).some(function(x){"
                    + "return vis(x)&&/(logout|log out|sign out|خروج)/i.test((x.innerText||x.textContent||'').trim())"
                    + "});"
                    + "return JSON.stringify({f:f,a:token||logout})"
                    + "})()";
    // The script looks for a visible password or login form (f) and for login evidence (a): a
    // storage key that looks like a token, or a visible logout control.
    view.evaluateJavascript(script, value -> {
                // The callback gets the script's JSON string as an encoded string literal, so
                // escaped quotes are unwrapped and both quoting forms are matched.
                String state = value == null ? "" : value.replace("\\\"", "\"");
                boolean visibleForm = state.contains("\\\"f\\\":true") || state.contains("\"f\":true");
                boolean loggedIn = state.contains("\\\"a\\\":true")
                        || state.contains("\"a\":true")
                        || isAccountUrl(view.getUrl());
                // Evidence of login, including an account-like URL, marks the session; clearing
                // history stops back from returning to the login page.
                if (loggedIn && !authenticatedSession) {
                    markAuthenticated();
                    authPageSeen = false;
                    if (authPoll != null) mainHandler.removeCallbacks(authPoll);
                    view.clearHistory();
                    rememberUrl(view.getUrl());
                    CookieManager.getInstance().flush();
                    return;
                }
                // While a form is visible the page is re-checked every 800 ms. Once a form seen
                // earlier is gone, that is taken as a finished login.
                if (visibleForm) {
                    authPageSeen = true;
                    scheduleAuthPoll(view);
                } else if (authPageSeen) {
                    markAuthenticated();
                    authPageSeen = false;
                    if (authPoll != null) mainHandler.removeCallbacks(authPoll);
                    view.clearHistory();
                    rememberUrl(view.getUrl());
                    CookieManager.getInstance().flush();
                }
            });
}

private void scheduleAuthPoll(WebView view) {
    if (authPoll != null) mainHandler.removeCallbacks(authPoll);
    authPoll = () -> {
        // The poll only runs again if this WebView is still the current one and the login form
        // flag is still set.
        if (web == view && authPageSeen) observeAuthState(view, view.getUrl());
    };
    mainHandler.postDelayed(authPoll, 800);
}

private boolean hasAuthenticationCookies() {
    if (config == null) return false;
    // Both the access_token and uid cookies must be present with non-empty values for the home
    // URL.
    String cookies = CookieManager.getInstance().getCookie(config.webUrl);
    return hasCookie(cookies, "access_token") && hasCookie(cookies, "uid");
}

private boolean hasCookie(String header, String name) {
    if (header == null) return false;
    for (String part : header.split(";")) {
        String item = part.trim();
        int equals = item.indexOf('=');
        // Parts without '=' or with an empty name are skipped. Example: "uid=; access_token=abc"
        // has an empty uid value, so uid counts as missing.
        if (equals <= 0) continue;
        if (!item.substring(0, equals).trim().equals(name)) continue;
        if (equals < item.length() - 1 && !item.substring(equals + 1).trim().isEmpty()) return true;
    }
    return false;
}

private void syncAuthenticationFromCookies() {
    // The cookie check wins in both directions, replacing the login flag inferred from page
    // scripts.
    if (hasAuthenticationCookies()) markAuthenticated();
    else markLoggedOut();
}

private void markAuthenticated() {
    authenticatedSession = true;
    getPreferences(Activity.MODE_PRIVATE).edit().putBoolean("authenticated_session", true).apply();
}

private void markLoggedOut() {
    authenticatedSession = false;
    authPageSeen = false;
    accountFlowActive = false;
    getPreferences(Activity.MODE_PRIVATE).edit().putBoolean("authenticated_session", false).apply();
}

// Goes back past login/register pages; falls back to the home page.
private boolean navigateBack() {
    if (web == null || config == null) return false;
    if (accountFlowActive) {
        accountFlowActive = false;
        goHome();
        return true;
    }

    // Example: history [home, list, login, register] with current index 3 starts the search at 2,
    // skips login, stops at 1 and moves by 1 - 3 = -2.
    WebBackForwardList visibleHistory = web.copyBackForwardList();
    int visibleCurrent = visibleHistory.getCurrentIndex();
    int safeIndex = visibleCurrent - 1;
    while (safeIndex >= 0 && isAuthUrl(visibleHistory.getItemAtIndex(safeIndex).getUrl())) {
        safeIndex--;
    }
    if (safeIndex >= 0) {
        web.goBackOrForward(safeIndex - visibleCurrent);
        return true;
    }
    // When every earlier entry is a login page the app goes home instead; returning false at home
    // lets handleSystemBack run the double-press exit.
    if (!isHome(web.getUrl())) {
        goHome();
        return true;
    }
    return false;
}

private void goHome() {
    if (web == null || config == null) return;
    resetHistoryOnLoad = true;
    // Saving the home URL as the last URL means the next cold start also opens at home.
    getPreferences(Activity.MODE_PRIVATE).edit().putString("last_web_url", config.webUrl).apply();
    web.loadUrl(config.webUrl);
}

private void performLogout() {
    closeDrawer();
    markLoggedOut();
    String url = routeUrl("logout");
    // The logout route comes from the config or from routes found on pages; without one, the app
    // only clears local state and goes home.
    if (url != null) web.loadUrl(url);
    else goHome();
}

private void rememberUrl(String url) {
    try {
        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
        if ("https".equals(uri.getScheme()) && config != null) {
            // Only HTTPS URLs on allowed hosts are saved; anything else, including a parse
            // failure, leaves the earlier saved URL in place.
            if (config.allowedHosts.contains(host)) {
                getPreferences(Activity.MODE_PRIVATE).edit().putString("last_web_url", url).apply();
                return;
            }
        }
    } catch (Exception ignored) { }
}

private String stripFragment(String url) {
    int fragment = url.indexOf('#');
    return fragment < 0 ? url : url.substring(0, fragment);
}

private boolean isHome(String url) {
    try {
        Uri current = Uri.parse(url);
        Uri home = Uri.parse(config.webUrl);
        String currentHost = current.getHost() == null ? "" : current.getHost().toLowerCase(Locale.US);
        String homeHost = home.getHost() == null ? "" : home.getHost().toLowerCase(Locale.US);
        String path = current.getPath();
        // The home page is any root path on the home host, or a URL equal to the stored
        // "home_resolved_url" once fragments are removed.
        if (currentHost.equals(homeHost) && (path == null || path.isEmpty() || path.equals("/"))) {
            return true;
        }
        SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        String resolvedHome = prefs.getString("home_resolved_url", "");
        return !resolvedHome.isEmpty()
                && stripFragment(url).equals(stripFragment(resolvedHome));
    } catch (Exception ignored) {
        return false;
    }
}

private boolean isLogoutUrl(String url) {
    if (url == null) return false;
    // Matching runs on the decoded, lower-cased URL, so "/user/Log%2Dout" matches "log-out"; the
    // configured logout route is matched too if it passes the route checks.
    String decoded = Uri.decode(url).toLowerCase(Locale.US);
    String route = config == null ? "" : safeRelativeRoute(config.routes.get("logout"));
    return decoded.contains("logout") || decoded.contains("log-out")
            || decoded.contains("signout") || decoded.contains("sign-out")
            || (!route.isEmpty() && decoded.contains(Uri.decode(route).toLowerCase(Locale.US)));
}

private boolean isAuthUrl(String url) {
    if (url == null) return false;
    // Plain substring matches, so any URL containing these words anywhere, including in the query,
    // counts as a login or register page.
    String decoded = Uri.decode(url).toLowerCase(Locale.US);
    return decoded.contains("login") || decoded.contains("log-in")
            || decoded.contains("signin") || decoded.contains("sign-in")
            || decoded.contains("/auth") || decoded.contains("register")
            || decoded.contains("signup") || decoded.contains("sign-up")
            || decoded.contains("ورود") || decoded.contains("ثبت-نام");
}

private boolean isAccountUrl(String url) {
    if (url == null) return false;
    String decoded = Uri.decode(url).toLowerCase(Locale.US);
    return decoded.contains("account") || decoded.contains("profile")
            || decoded.contains("dashboard") || decoded.contains("member")
            || decoded.contains("wallet") || decoded.contains("cashier")
            || decoded.contains("حساب") || decoded.contains("پروفایل");
}

private void installAccountObserver(WebView view) {
    // The window flag installs the listener only once per page. It listens in the capture phase
    // and walks the composed path plus up to eight ancestors of the target.
    String script =
            "(function(){"
                    + "if(window.__gemAccountObserver)return;"
                    + "window.__gemAccountObserver=true;"
                    + "document.addEventListener('click',function(e){"
                    + "var path=e.composedPath?e.composedPath():[],x=e.target;"
                    + "for(var i=0;i<8&&x;i++,x=x.parentElement)path.push(x);"
                    + "var logout=path.some(function(n){"
                    + "var t=((n&&n.innerText)||n&&n.textContent||'').trim(),"
                    + "h=(n&&n.getAttribute&&n.getAttribute('href'))||'';"
                    + "return /(خروج|logout|log.?out|sign.?out)/i.test(t+' '+h)"
                    + "||/V1L3VzZXIvbG9nb3V0/i.test(h)"
                    + "});"
                    + "if(logout){try{GemBridge.sessionEnded()}catch(z){}return}"
                    + "var account=path.some(function(n){"
                    + "return /(حساب کاربری|پروفایل|my account|account|profile)/i.test(((n&&n.innerText)||n&&n.textContent||'').trim())"
                    + "});"
                    + "if(account){try{GemBridge.accountOpened()}catch(z){}}"
                    + "},true)"
                    + "})()";
    view.evaluateJavascript(script, null);
}

private void discoverRoutes(WebView view) {
    // For each route key the first link whose text matches its pattern wins; prediction links can
    // also match on the href. Only same-origin links are kept, stored as path, query and fragment.
    String script =
            "(function(){var out={};var rules={"
                    + "login:/(^|\\s)(ورود|لاگین|login|sign in)(\\s|$)/i,"
                    + "register:/(ثبت.?نام|عضویت|register|sign up)/i,"
                    + "account:/(حساب کاربری|پروفایل|my account|account|profile)/i,"
                    + "logout:/(خروج|logout|log out|sign out)/i,"
                    + "deposit:/(افزایش موجودی|شارژ حساب|واریز|deposit|cashier)/i,"
                    + "prediction:/(پیش.?بینی ورزشی|شرط.?بندی ورزشی|sports betting|sport bets?)/i"
                    + "};"
                    + "[].slice.call(document.querySelectorAll('a[href]')).forEach(function(a){"
                    + "var t=(a.innerText||a.textContent||'').trim(),h=a.getAttribute('href');"
                    + "if(!h)return;"
                    + "Object.keys(rules).forEach(function(k){"
                    + "if(!out[k]&&(rules[k].test(t)||(k==='prediction'&&/(sport|bet|prediction|prematch)/i.test(h)))){"
                    + "try{var u=new URL(h,location.href);"
                    + "if(u.origin===location.origin)out[k]=u.pathname+u.search+u.hash}catch(e){}"
                    + "}})"
                    + "});"
                    + "try{GemBridge.routes(JSON.stringify(out))}catch(e){}"
                    + "})()";
    view.evaluateJavascript(script, null);
}

private void saveDiscoveredRoutes(String json) {
    try {
        JSONObject found = new JSONObject(json);
        SharedPreferences.Editor edit = getPreferences(Activity.MODE_PRIVATE).edit();
        String[] keys = {"login", "register", "account", "logout", "deposit", "prediction"};
        for (String key : keys) {
            // Each found route passes safeRelativeRoute before it is stored under "route_" plus
            // the key; missing or invalid keys keep their earlier value.
            String route = safeRelativeRoute(found.optString(key, ""));
            if (!route.isEmpty()) edit.putString("route_" + key, route);
        }
        edit.apply();
    } catch (Exception ignored) { }
}

private String routeUrl(String key) {
    if (config == null) return null;
    String configured = config.routes.get(key);
    // A non-empty route in the config overrides one found on pages.
    String savedRoute = configured == null || configured.isEmpty()
            ? getPreferences(Activity.MODE_PRIVATE).getString("route_" + key, "") : configured;
    String relative = safeRelativeRoute(savedRoute);
    if (relative.isEmpty()) return null;
    try {
        URL resolved = new URL(new URL(config.webUrl), relative);
        return config.allowedHosts.contains(resolved.getHost().toLowerCase(Locale.US))
                ? resolved.toString() : null;
    } catch (Exception ignored) {
        return null;
    }
}

private String exactPredictionUrl(String relative) {
    String route = safeRelativeRoute(relative);
    final String expectedPath = "/V1L3Nwb3J0L2V2ZW50?";
    // Only routes beginning with the fixed prefix are accepted, and then resolved against the home
    // URL the same way routeUrl does.
    if (route.isEmpty() || !route.startsWith(expectedPath)) return null;
    try {
        URL resolved = new URL(new URL(config.webUrl), route);
        return config.allowedHosts.contains(resolved.getHost().toLowerCase(Locale.US))
                ? resolved.toString() : null;
    } catch (Exception ignored) {
        return null;
    }
}

// Accepts only same-origin absolute paths without traversal.
private String safeRelativeRoute(String value) {
    try {
        // Example: "/a?x=1" is accepted; "//other.host/x", "/a/../b", a path with a backslash or
        // anything over 300 characters returns an empty string.
        if (value == null || value.length() > 300 || !value.startsWith("/")
                || value.startsWith("//") || value.contains("\\")) return "";
        Uri uri = Uri.parse(value);
        // Uri.parse catches forms that still carry a scheme or host after the prefix checks above.
        if (uri.getScheme() != null || uri.getHost() != null
                || value.contains("/../") || value.endsWith("/..")) return "";
        return value;
    } catch (Exception ignored) {
        return "";
    }
}

private void showDrawer() {
    // Only one drawer can be open at a time, and none before the stage exists.
    if (stageRoot == null || drawerOverlay != null) return;
    syncAuthenticationFromCookies();
    if (authenticatedSession) {
        getPreferences(Activity.MODE_PRIVATE).edit()
                .putBoolean("authenticated_session", true).apply();
    }

    FrameLayout overlay = new FrameLayout(this);
    overlay.setElevation(dp(10));
    overlay.setBackgroundColor(Color.argb(185, 0, 0, 0));
    // Tapping the dimmed area closes the drawer; the empty listener on the panel takes taps so
    // touches inside it do not reach the overlay.
    overlay.setOnClickListener(this::closeDrawerClick);

    LinearLayout panel = new SwipeDrawerLayout(this, this);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    panel.setBackgroundColor(Color.WHITE);
    panel.setOnClickListener(ignored -> { });
    panel.setElevation(dp(20));

    LinearLayout header = new LinearLayout(this);
    header.setOrientation(LinearLayout.VERTICAL);
    header.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    header.setPadding(dp(18), dp(18), dp(18), dp(13));
    header.setBackground(new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{Color.rgb(20, 45, 80), Color.rgb(13, 35, 65)}));
    ImageView drawerLogo = transparentLogo(114);
    drawerLogo.setOnTouchListener(drawerHeaderSwipeListener());
    header.addView(drawerLogo);
    LinearLayout auth = new LinearLayout(this);
    auth.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    auth.setOrientation(LinearLayout.HORIZONTAL);
    auth.setGravity(Gravity.CENTER);
    // The account, deposit and logout buttons appear only when logged in and an account route
    // exists; otherwise register and login are shown.
    if (authenticatedSession && routeUrl("account") != null) {
        auth.addView(drawerAuthButton("حساب", Color.rgb(13, 156, 145), "account"),
                new LinearLayout.LayoutParams(0, dp(34), 1));
        auth.addView(new Space(this), new LinearLayout.LayoutParams(dp(6), 1));
        auth.addView(drawerAuthButton("افزایش موجودی", Color.rgb(184, 132, 31), "deposit"),
                new LinearLayout.LayoutParams(0, dp(34), 1));
        auth.addView(new Space(this), new LinearLayout.LayoutParams(dp(6), 1));
        auth.addView(drawerLogoutButton(), new LinearLayout.LayoutParams(0, dp(34), 1));
    } else {
        TextView register = drawerAuthButton("ثبت‌نام", Color.rgb(73, 61, 99), "register");
        TextView login = drawerAuthButton("ورود", Color.rgb(13, 156, 145), "login");
        auth.addView(register, new LinearLayout.LayoutParams(0, dp(34), 1));
        LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(dp(8), 1);
        auth.addView(new Space(this), gap);
        auth.addView(login, new LinearLayout.LayoutParams(0, dp(34), 1));
    }
    LinearLayout.LayoutParams authParams = new LinearLayout.LayoutParams(MATCH_PARENT, dp(34));
    authParams.topMargin = dp(6);
    header.addView(auth, authParams);
    TextView userMenuTitle = new TextView(this);
    userMenuTitle.setText("منوی کاربری");
    userMenuTitle.setTextColor(Color.WHITE);
    userMenuTitle.setTextSize(17);
    userMenuTitle.setTypeface(null, Typeface.BOLD);
    userMenuTitle.setGravity(Gravity.CENTER);
    userMenuTitle.setOnTouchListener(drawerHeaderSwipeListener());
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(MATCH_PARENT, dp(28));
    titleParams.topMargin = dp(3);
    header.addView(userMenuTitle, titleParams);
    panel.addView(header, new LinearLayout.LayoutParams(MATCH_PARENT, dp(252)));

    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.setBackgroundColor(Color.WHITE);
    LinearLayout menu = new LinearLayout(this);
    menu.setOrientation(LinearLayout.VERTICAL);
    menu.setBackgroundColor(Color.WHITE);
    menu.setPadding(dp(8), dp(10), dp(8), dp(18));
    // Each config menu item is added in turn; addDrawerEntry drops items that do not apply.
    for (MenuItem item : config.menu) addDrawerEntry(menu, item, false);
    scroll.addView(menu, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    panel.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

    LinearLayout bottom = new LinearLayout(this);
    bottom.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    bottom.setOrientation(LinearLayout.HORIZONTAL);
    bottom.setGravity(Gravity.CENTER);
    bottom.setBackgroundColor(Color.WHITE);
    bottom.addView(drawerBottomIcon("logout", this::logoutFromDrawer),
            new LinearLayout.LayoutParams(0, dp(70), 1));
    bottom.addView(drawerBottomIcon("update", this::checkUpdateClick),
            new LinearLayout.LayoutParams(0, dp(70), 1));
    bottom.addView(drawerBottomIcon("home", this::closeDrawerAndGoHome),
            new LinearLayout.LayoutParams(0, dp(70), 1));
    panel.addView(bottom, new LinearLayout.LayoutParams(MATCH_PARENT, dp(70)));

    // The panel is 72% of the screen width and sits on the right. Example: 1080 px gives 777 px
    // after the cast drops the fraction.
    FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
            (int) (getResources().getDisplayMetrics().widthPixels * 0.72f),
            -1,
            Gravity.RIGHT);
    // The panel starts shifted off-screen by its own width and slides in once layout has run.
    panel.setTranslationX(panelParams.width);
    overlay.addView(panel, panelParams);
    stageRoot.addView(overlay, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    drawerOverlay = overlay;
    drawerPanel = panel;
// A drawer that was closing is replaced by a new one, so the closing flag is reset here.
drawerClosing = false;
    panel.post(() -> animateDrawerIn(panel));
}

private void addDrawerEntry(LinearLayout parent, MenuItem item, boolean child) {
    // An item is skipped unless it is enabled, targets android and matches the audience; a route
    // item is also skipped when its route cannot be resolved.
    if (!item.enabled || !item.platforms.contains("android")) return;
    if ("authenticated".equals(item.visibility) && !authenticatedSession) return;
    if ("guest".equals(item.visibility) && authenticatedSession) return;
    if ("route".equals(item.action) && routeUrl(item.target) == null) return;

    LinearLayout row = drawerRow(item, child);
    parent.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, dp(child ? 46 : 50)));
    if (item.children.isEmpty()) return;

    LinearLayout children = new LinearLayout(this);
    children.setOrientation(LinearLayout.VERTICAL);
    // Child entries start hidden and are shown or hidden by tapping the parent row.
    children.setVisibility(View.GONE);
    children.setPadding(dp(8), 0, dp(14), dp(5));
    for (MenuItem nested : item.children) addDrawerEntry(children, nested, true);
    parent.addView(children, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

// This listener replaces the one drawerRow set, so a row with children only expands and never runs
// its own menu action.
row.setOnClickListener(v -> {
        boolean open = children.getVisibility() != View.VISIBLE;
        children.setVisibility(open ? View.VISIBLE : View.GONE);
        // The chevron is the row's first child, as drawerRow adds it first.
        ChevronView chevron = (ChevronView) ((LinearLayout) v).getChildAt(0);
        chevron.expanded = open;
    chevron.invalidate();
        if (open && !child) {
            // Scrolling waits for the next frame so the expanded children have been laid out.
            parent.post(() -> scrollParentToTop(parent));
        }
    });
}

private static void scrollParentToTop(LinearLayout layout) {
    ViewParent parent = layout.getParent();
    if (parent instanceof ScrollView) {
        ((ScrollView) parent).smoothScrollTo(0, 0);
    }
}

private LinearLayout drawerRow(MenuItem item, boolean child) {
    LinearLayout row = new LinearLayout(this);
    // The row is forced left-to-right so the chevron is on the left and the icon on the right,
    // while the title text stays right-to-left.
    row.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(dp(12), 0, dp(12), 0);
    row.setBackgroundColor(child ? Color.rgb(248, 249, 250) : Color.WHITE);

    // Sports items show an expandable chevron even when they have no children.
    boolean expandable = !item.children.isEmpty() || "sports".equals(item.action);
    row.addView(new ChevronView(this, this, expandable),
            new LinearLayout.LayoutParams(dp(29), MATCH_PARENT));
    TextView title = new TextView(this);
    title.setText(item.title);
    title.setTextColor(child ? Color.rgb(74, 79, 85) : Color.rgb(22, 25, 29));
    title.setTextSize(child ? 14 : 15);
    title.setTypeface(null, Typeface.BOLD);
    title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    title.setTextDirection(View.TEXT_DIRECTION_RTL);
    row.addView(title, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));

    row.addView(new MenuIconView(this, this, item.icon),
            new LinearLayout.LayoutParams(dp(32), dp(32)));
    row.setOnClickListener(v -> runMenu(item));
    return row;
}

private String menuIcon(String icon) {
    switch (icon) {
        case "home": return "⌂";
        case "sports": return "⚽";
        case "telegram": return "➤";
        case "instagram": return "◎";
        case "news": return "▤";
        case "update": return "↻";
        case "share": return "⌯";
        case "login": return "↪";
        case "register": return "+";
        case "account": return "●";
        default: return "•";
    }
}

private View.OnTouchListener drawerHeaderSwipeListener() {
    return new DrawerOpenTouchListener(this);
}

private View.OnTouchListener horizontalSwipeListener(boolean drawerEnabled) {
    return new SwipeDrawerTouchListener(this);
}

private void closeDrawerClick(View view) {
    closeDrawer();
}

private void logoutFromDrawer(View view) {
    performLogout();
}

private void checkUpdateClick(View view) {
    refreshUpdateConfig();
    // The toast appears even when refreshUpdateConfig drops the call because a request is already
    // running.
    Toast.makeText(this, "در حال بررسی نسخه جدید...", Toast.LENGTH_SHORT).show();
}

private void closeDrawerAndGoHome(View view) {
    closeDrawer();
    goHome();
}

private void animateDrawerIn(LinearLayout panel) {
    panel.animate().translationX(0f).setDuration(270).setInterpolator(new DecelerateInterpolator()).start();
}

private int dp(int value) {
  float density = getResources().getDisplayMetrics().density;
  // Example: at density 2.75, dp(44) is 121 px after rounding.
  return Math.round(value * density);
}

private int dp(float value) {
  return Math.round(value * getResources().getDisplayMetrics().density);
}

private String installedVersionName() {
    try {
        String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        return name == null ? "-" : name;
    } catch (Exception ignored) {
        return "-";
    }
}

private void showLinkUnavailable() {
    Toast.makeText(this, "دریافت لینک اشتراک‌گذاری ممکن نیست.",
            Toast.LENGTH_LONG).show();
}

private void showLinkNotReady() {
    Toast.makeText(this, "لینک عمومی دانلود هنوز تنظیم نشده است.",
            Toast.LENGTH_LONG).show();
}

private void showApkUnavailable() {
    Toast.makeText(this,
            "آماده‌سازی APK ممکن نیست؛ از ارسال لینک دانلود استفاده کنید.",
            Toast.LENGTH_LONG).show();
}

private void shareApp() {
    new AlertDialog.Builder(this)
            .setTitle("اشتراک‌گذاری اپ")
            .setItems(new String[]{"ارسال لینک دانلود", "ارسال فایل نصب APK"}, (dialog, which) -> {
                // Choice index 1 shares the APK file; any other choice shares the download link.
                if (which == 1) shareInstalledApk();
                else shareAppLink();
            })
            .setNegativeButton("بستن", null)
            .show();
}

// Shares the public download link only when it points outside the service's own hosts.
private void shareAppLink() {
    executor.execute(() -> {
        // Unlike the config race this tries endpoints one after another; the first reply that
        // verifies decides, and a failing one moves on to the next.
        for (String endpoint : ENDPOINTS) {
            try {
                String signed = download(endpoint);
                RemoteConfig verified = verify(signed);
                String publicUrl = authenticatedPayload(new JSONObject(signed))
                        .optString("appDownloadUrl", "");
                Uri uri = Uri.parse(publicUrl);
                String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
                // The link is refused unless it is HTTPS with a host outside both service domains
                // and different from the update URL.
                if (!"https".equals(uri.getScheme()) || host.isEmpty()
                        || host.equals("primary-host.example") || host.endsWith(".primary-host.example")
                        || host.equals("backup-host.example") || host.endsWith(".backup-host.example")
                        || publicUrl.equals(verified.downloadUrl)) {
                    runOnUiThread(this::showLinkNotReady);
                    return;
                }
                runOnUiThread(() -> shareLinkChooser(publicUrl));
                return;
            } catch (Exception ignored) {
            }
        }
        runOnUiThread(this::showLinkUnavailable);
    });
}

private void shareLinkChooser(String publicUrl) {
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_SUBJECT, "exampleapp");
    share.putExtra(Intent.EXTRA_TEXT, "اپ exampleapp را از این لینک نصب کنید:\n"
            + publicUrl);
    startActivity(Intent.createChooser(share, "اشتراک‌گذاری اپ"));
}

private void shareInstalledApk() {
    Toast.makeText(this, "در حال آماده‌سازی فایل نصب...", Toast.LENGTH_SHORT).show();
    executor.execute(this::prepareApkShare);
}

private void prepareApkShare() {
    try {
        // Only a single-APK install is copied; split installs fail into the unavailable message.
        if (getApplicationInfo().splitSourceDirs != null
                && getApplicationInfo().splitSourceDirs.length > 0) {
            throw new IOException("split_apk_not_shareable");
        }
        File shared = new File(getCacheDir(), "shared-apk");
        if (!shared.isDirectory() && !shared.mkdirs()) {
            throw new IOException("share_directory");
        }
        File target = new File(shared, "exampleapp-" + installedVersionName() + ".apk");
        // The installed base APK is copied into the cache and exposed through the same
        // FileProvider authority used for updates.
        try (InputStream input = new java.io.FileInputStream(getApplicationInfo().sourceDir);
                OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[32 * 1024];
            for (int read; (read = input.read(buffer)) != -1;) {
                output.write(buffer, 0, read);
            }
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".updates", target);
        runOnUiThread(() -> shareApkUri(uri));
    } catch (Exception ignored) {
        runOnUiThread(this::showApkUnavailable);
    }
}

private void shareApkUri(Uri uri) {
    if (isFinishing() || isDestroyed()) return;
    try {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.android.package-archive");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT, "exampleapp");
        // The ClipData carries the URI so the read grant reaches the app chosen from the chooser.
        share.setClipData(ClipData.newRawUri("exampleapp APK", uri));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "ارسال فایل نصب اپ"));
    } catch (android.content.ActivityNotFoundException ignored) {
        Toast.makeText(this, "برنامه‌ای برای ارسال فایل پیدا نشد.", Toast.LENGTH_LONG).show();
    }
}

private TextView drawerLogoutButton() {
    TextView logout = new TextView(this);
    logout.setText("خروج");
    logout.setTextColor(Color.WHITE);
    logout.setTextSize(12);
    logout.setGravity(Gravity.CENTER);
    logout.setTypeface(null, Typeface.BOLD);
    GradientDrawable bg = new GradientDrawable();
    bg.setColor(Color.rgb(155, 55, 55));
    bg.setCornerRadius(dp(6));
    logout.setBackground(bg);
    logout.setOnClickListener(this::logoutFromDrawer);
    return logout;
}

private View drawerBottomIcon(String icon, View.OnClickListener clickListener) {
    FrameLayout cell = new FrameLayout(this);
    cell.setBackgroundColor(Color.WHITE);
    MenuIconView view = new MenuIconView(this, this, icon);
    cell.addView(view, new FrameLayout.LayoutParams(dp(34), dp(34), Gravity.CENTER));
    cell.setOnClickListener(clickListener);
    return cell;
}

private TextView drawerAuthButton(String text, int background, String routeKey) {
    TextView button = new TextView(this);
    button.setText(text);
    button.setTextColor(Color.WHITE);
    button.setTextSize(13);
    button.setGravity(Gravity.CENTER);
    button.setTypeface(null, Typeface.BOLD);
    GradientDrawable bg = new GradientDrawable();
    bg.setColor(background);
    bg.setCornerRadius(dp(6));
    button.setBackground(bg);
    String url = routeUrl(routeKey);
    // Without a resolvable route the button is dimmed and has no click action.
    if (url == null) {
        button.setAlpha(0.45f);
    } else {
        button.setOnClickListener(v -> {
            if ("login".equals(routeKey) || "register".equals(routeKey)) {
                // Marking a login page as seen here lets observeAuthState count the form's later
                // disappearance as a login.
                authPageSeen = true;
            }
            closeDrawer();
            web.loadUrl(url);
        });
    }
    return button;
}

private void runMenu(MenuItem item) {
  String type = item.action;
  String target = item.target;
  if ("sports".equals(type)) {
    // Example: "live" gives view=live, "news-iran" gives view=news&category=iran, any other "news"
    // target gives category=latest, and unknown targets give fixtures.
    String view = "live".equals(target) ? "live" : "tips".equals(target) ? "tips" : "standings".equals(target) ? "standings" : target.startsWith("news") ? "news"+("news-iran".equals(target)?"&category=iran":("news-world".equals(target)?"&category=world":"&category=latest")) : "fixtures";
    closeDrawer();
    web.loadUrl("https://app.primary-host.example/sports.html?ui=100&view=" + view);
    return;
  }
  closeDrawer();
  // A route whose URL cannot be resolved does nothing more, with the drawer already closed.
  if ("route".equals(type)) {
    String url = routeUrl(target);
    if (url != null) {
      if ("home".equals(target)) resetHistoryOnLoad = true;
      web.loadUrl(url);
      return;
    }
  } else if ("external".equals(type)) {
    // Only the "telegram" target picks the first configured social URL; any other external target
    // opens the second.
    external("telegram".equals(target) ? config.telegramUrl : config.instagramUrl);
    return;
  } else if ("native".equals(type) && "share".equals(target)) {
    shareApp();
    return;
  } else if ("native".equals(type) && "checkUpdate".equals(target)) {
    refreshUpdateConfig();
    Toast.makeText(this, "در حال بررسی نسخه جدید...", Toast.LENGTH_SHORT).show();
    return;
  } else if ("native".equals(type) && "appInfo".equals(target)) {
    new AlertDialog.Builder(this).setTitle("exampleapp")
        .setMessage("نسخه " + installedVersionName())
        .setPositiveButton("بستن", null).show();
  }
}

private void closeDrawer() {
    // The closing flag stops a second close from starting another slide while one is running.
    if (stageRoot == null || drawerOverlay == null || drawerClosing) return;
    drawerClosing = true;
    View overlay = drawerOverlay;
    View panel = drawerPanel;
    if (panel == null) {
        stageRoot.removeView(overlay);
        drawerOverlay = null;
        drawerClosing = false;
        return;
    }
    // The panel slides out by its width over 240 ms, and the overlay is removed only when the
    // animation ends.
    panel.animate()
            .translationX(panel.getWidth())
            .setDuration(240)
            .setInterpolator(new DecelerateInterpolator())
            .withEndAction(() -> removeDrawerOverlay(overlay))
            .start();
}

private void removeDrawerOverlay(View overlay) {
    if (stageRoot != null) stageRoot.removeView(overlay);
    // The fields are cleared only if they still point at the overlay that just closed.
    if (drawerOverlay == overlay) {
        drawerOverlay = null;
        drawerPanel = null;
    }
    drawerClosing = false;
}

private ImageView logoCard(int size) {
    ImageView logo = new ImageView(this);
    logo.setImageResource(R.drawable.solvevia_logo_card_v4);
    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    logo.setBackgroundColor(Color.TRANSPARENT);
    logo.setContentDescription("exampleapp");
    logo.setAdjustViewBounds(true);
    logo.setElevation(dp(7));
    logo.setLayoutParams(new LinearLayout.LayoutParams(dp(size), dp(size)));
    return logo;
}

private void external(String url) {
  try {
    // Failures such as a bad URL or no app to handle it are ignored silently.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  } catch (Exception ignored) { }
}

private void sendHeartbeat() {
    long now = System.currentTimeMillis();
    // Heartbeats are throttled to one per six hours (21,600,000 ms). The time is recorded before
    // sending, and a failure resets it to 0 so the next resume tries again.
    if (now - lastHeartbeat < 6 * 60 * 60_000L) return;
    lastHeartbeat = now;
    executor.execute(() -> {
        try {
            String id = PushService.installationId(this);
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            JSONObject body = new JSONObject()
                    .put("installationId", id)
                    .put("platform", "android")
                    .put("appVersion", version == null ? "1.0.0" : version)
                    .put("locale", Locale.getDefault().toLanguageTag())
                    .put("notificationPermission",
                            new NotificationStatusChecker(this)
                                    .notificationManager.areNotificationsEnabled()
                                    ? "authorized" : "denied")
                    .put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL)
                    .put("osVersion", "Android " + Build.VERSION.RELEASE);
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("https://api.primary-host.example/v1/installations/heartbeat").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception ignored) {
            lastHeartbeat = 0;
        }
    });
}

private long currentVersionCode() {
  try {
        return getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
  } catch (Exception ignored) {
    // A lookup failure gives 0, so any positive latest version code in a config then raises the
    // update prompt.
    return 0;
  }
}

// Static entry points for the app.menu views, clients and callbacks, forwarding to the code above.
public static int dpFromInt(MainActivity a, int value) { return a.dp(value); }
public static int dpFromFloat(MainActivity a, float value) { return a.dp(value); }
public static int dpToPx(MainActivity a, int value) { return a.dp(value); }
public static String getMenuIcon(MainActivity a, String icon) { return a.menuIcon(icon); }
public static void closeDrawerTask(MainActivity a) { a.closeDrawer(); }
public static void showDrawerTask(MainActivity a) { a.showDrawer(); }
public static void handleBack(MainActivity a) { a.handleSystemBack(); }
public static RemoteConfig getConfig(MainActivity a) { return a.config; }
public static WebView getWebView(MainActivity a) { return a.web; }
public static ProgressBar getProgressBar(MainActivity a) { return a.progress; }
public static Handler getHandler(MainActivity a) { return a.mainHandler; }
// The web screen comes back in place of the error screen before its home page loads.
public static void loadHome(MainActivity a, RemoteConfig cfg) { a.setContentView(a.stageRoot); a.web.loadUrl(cfg.webUrl); }
public static void handleRoutes(MainActivity a, String json) { a.saveDiscoveredRoutes(json); }
public static String resolvePredictionUrl(MainActivity a, String relative) { return a.exactPredictionUrl(relative); }
public static String getFallbackPredictionUrl(MainActivity a) { return a.routeUrl("prediction"); }
public static void setAccountOpened(MainActivity a) { a.accountFlowActive = true; }
public static void handleAccountOpened(MainActivity a) { a.markAuthenticated(); }
public static void handleSessionEnded(MainActivity a) { a.markLoggedOut(); }
public static void onUrlChanged(MainActivity a, String url) { a.rememberUrl(url); }
public static boolean isSessionEndUrl(MainActivity a, String url) { return a.isLogoutUrl(url); }
public static boolean isAccountUrl(MainActivity a, String url) { return a.isAccountUrl(url); }
public static void endLoading(MainActivity a) { a.cancelLoadTimeout(); }
public static boolean isResolvingHome(MainActivity a) { return a.resetHistoryOnLoad; }
public static void onHomeResolved(MainActivity a) { a.resetHistoryOnLoad = false; }
// Nothing is left to do once a page is ready: endLoading already cancelled the load timeout.
public static void onPageReady(MainActivity a) { }
public static void applyPageStyles(MainActivity a, WebView view) { view.setBackgroundColor(Color.rgb(5, 5, 5)); }
public static void injectScripts(MainActivity a, WebView view) { a.installAccountObserver(view); a.discoverRoutes(view); }
public static void checkPageUrl(MainActivity a, WebView view, String url) { a.observeAuthState(view, url); }
public static void showError(MainActivity a, Runnable retry) { a.showOffline(retry); }
public static boolean shouldOverrideUrl(MainActivity a, Uri uri) { return a.handle(uri); }
}
