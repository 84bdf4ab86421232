/*
 * Object exposed to page JavaScript. WebView calls each @JavascriptInterface method off the UI
 * thread, so each method only queues a UrlRunnable or SessionRunnable onto the activity's UI
 * thread.
 */
package app.menu;

import android.webkit.JavascriptInterface;

import com.solvevia.mobile.MainActivity;

public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void routes(final String source) {
        // Kind 0 selects route handling in UrlRunnable; kind 1 below selects prediction loading.
        this.activity.runOnUiThread(new UrlRunnable(this, source, 0));
    }

    @JavascriptInterface
    public void accountOpened() {
        this.activity.runOnUiThread(new SessionRunnable(this, 0));
    }

    @JavascriptInterface
    public void sessionEnded() {
        this.activity.runOnUiThread(new SessionRunnable(this, 1));
    }

    @JavascriptInterface
    public void openPrediction(final String url) {
        this.activity.runOnUiThread(new UrlRunnable(this, url, 1));
    }
}
