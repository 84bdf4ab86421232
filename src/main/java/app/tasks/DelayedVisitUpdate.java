package app.tasks;

import android.webkit.WebView;

import app.menu.ActivityWebViewClient;

import com.solvevia.mobile.MainActivity;

/**
 * Runs the page scripts and the login check again after an in-page navigation, which fires no
 * page-finished event, while the WebView is still the current one; it repeats, 500 ms apart, until
 * the given number of passes is used.
 */
public final class DelayedVisitUpdate implements Runnable {
    public final ActivityWebViewClient client;
    public final WebView view;
    public final String url;
    public final int passes;

    public DelayedVisitUpdate(ActivityWebViewClient client, WebView view, String url, int passes) {
        this.client = client;
        this.view = view;
        this.url = url;
        this.passes = passes;
    }

    @Override
    public void run() {
        MainActivity activity = client.activity;
        if (MainActivity.getWebView(activity) != view) return;
        MainActivity.injectScripts(activity, view);
        MainActivity.checkPageUrl(activity, view, url);
        if (passes > 1) {
            MainActivity.getHandler(activity).postDelayed(
                    new DelayedVisitUpdate(client, view, url, passes - 1), 500L);
        }
    }
}
