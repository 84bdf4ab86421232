package app.menu;

import com.solvevia.mobile.MainActivity;

/**
 * Kind 0 passes the url to handleRoutes; any other kind opens a prediction page in the WebView.
 */
public final class UrlRunnable implements Runnable {

    public final int kind;
    public final JsBridge bridge;
    public final String url;

    public UrlRunnable(JsBridge jsBridge, String str, int i) {
        this.kind = i;
        this.bridge = jsBridge;
        this.url = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String str = this.url;
                MainActivity.handleRoutes(this.bridge.activity, str);
                break;
            default:
                JsBridge jsBridge = this.bridge;
                MainActivity mainActivity = jsBridge.activity;
                String str2 = this.url;
                String resolvedUrl = MainActivity.resolvePredictionUrl(mainActivity, str2);
                // Fallback order: the resolved url, then getFallbackPredictionUrl, then the config
                // webUrl.
                if (resolvedUrl == null) {
                    resolvedUrl = MainActivity.getFallbackPredictionUrl(mainActivity);
                }
                MainActivity.getWebView(mainActivity).loadUrl(resolvedUrl == null ? MainActivity.getConfig(jsBridge.activity).webUrl : resolvedUrl);
                break;
        }
    }
}
