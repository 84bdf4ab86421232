/*
 * Routes WebView navigation events to MainActivity hooks. History updates and finished pages both
 * report the URL and check for session end. Main-frame network failures and HTTP statuses of 400
 * or more end loading and show an error with a RetryRunnable. Link interception is decided
 * entirely by MainActivity.
 */
package app.menu;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvevia.mobile.MainActivity;

import app.tasks.DelayedVisitUpdate;

public final class ActivityWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public ActivityWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        MainActivity mainActivity = this.activity;
        MainActivity.onUrlChanged(mainActivity, url);
        if (MainActivity.isSessionEndUrl(mainActivity, url)) {
            MainActivity.handleSessionEnded(mainActivity);
        }
        if (MainActivity.isAccountUrl(mainActivity, url)) {
            MainActivity.setAccountOpened(mainActivity);
        }
        // A DelayedVisitUpdate of kind 3 runs 500 ms later on the activity's handler instead of
        // inside this callback.
        MainActivity.getHandler(mainActivity).postDelayed(new DelayedVisitUpdate(this, view, url, 3), 500L);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MainActivity mainActivity = this.activity;
        MainActivity.endLoading(mainActivity);
        if (MainActivity.isResolvingHome(mainActivity)) {
            // While the home address is being resolved, history is cleared and the finished URL is
            // saved under home_resolved_url in the activity's private preferences before
            // onHomeResolved runs.
            view.clearHistory();
            mainActivity.getPreferences(Activity.MODE_PRIVATE).edit().putString("home_resolved_url", url).apply();
            MainActivity.onHomeResolved(mainActivity);
        }
        MainActivity.onUrlChanged(mainActivity, url);
        if (MainActivity.isSessionEndUrl(mainActivity, url)) {
            MainActivity.handleSessionEnded(mainActivity);
        }
        // Flushing writes the current cookies to persistent storage before the page-ready,
        // styling, script and URL-check hooks run in that order.
        CookieManager.getInstance().flush();
        MainActivity.onPageReady(mainActivity);
        MainActivity.applyPageStyles(mainActivity, view);
        MainActivity.injectScripts(mainActivity, view);
        MainActivity.checkPageUrl(mainActivity, view, url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures are ignored; only a main-frame error ends loading and calls
        // showError.
        if (request.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            MainActivity.endLoading(mainActivity);
            MainActivity.showError(mainActivity, new RetryRunnable(this, 0));
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Main-frame responses below 400, such as redirects, leave the page as it is.
        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
            MainActivity mainActivity = this.activity;
            MainActivity.endLoading(mainActivity);
            MainActivity.showError(mainActivity, new RetryRunnable(this, 1));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true keeps the WebView from loading the request itself.
        return MainActivity.shouldOverrideUrl(this.activity, request.getUrl());
    }
}
