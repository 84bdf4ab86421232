/*
 * Mirrors WebView load progress into MainActivity's progress bar and controls the bar's
 * visibility.
 */
package app.menu;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solvevia.mobile.MainActivity;

public final class ProgressChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public ProgressChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        MainActivity mainActivity = this.activity;
        // WebView reports progress from 0 to 100, which matches the default maximum of a
        // ProgressBar, so the value is passed through unchanged.
        MainActivity.getProgressBar(mainActivity).setProgress(progress);
        // The bar shows while loading and disappears once progress reaches 100.
        MainActivity.getProgressBar(mainActivity).setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }
}
