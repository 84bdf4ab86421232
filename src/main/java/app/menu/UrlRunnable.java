/*
 * Runs JsBridge URL messages on the UI thread. Kind 0 passes the string to route handling; any
 * other kind loads a prediction page in the activity's WebView.
 */
package app.menu;

import com.solvevia.mobile.MainActivity;

public final class UrlRunnable implements Runnable {

    public final int kind;
    public final JsBridge bridge;
    public final String url;

    public UrlRunnable(JsBridge bridge, String url, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.handleRoutes(this.bridge.activity, this.url);
                break;
            default:
                MainActivity mainActivity = this.bridge.activity;
                // The target falls back in three steps: the resolved URL, then the fallback
                // prediction URL, then the config's webUrl when both are null. For example, an
                // unresolvable url with no fallback loads webUrl.
                String resolvedUrl = MainActivity.resolvePredictionUrl(mainActivity, this.url);
                if (resolvedUrl == null) {
                    resolvedUrl = MainActivity.getFallbackPredictionUrl(mainActivity);
                }
                MainActivity.getWebView(mainActivity).loadUrl(resolvedUrl == null ? MainActivity.getConfig(mainActivity).webUrl : resolvedUrl);
                break;
        }
    }
}
