/*
 * Captures everything MainActivity.showCampaignDialog needs into final fields, so the call can run
 * later as a Runnable. The captured values are the config JSON, an image, preferences with a key,
 * and several identifying strings and numbers.
 */
package app.menu;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.solvevia.mobile.MainActivity;

import org.json.JSONObject;

public final class DeferredInitTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject config;
    public final Bitmap bitmap;
    public final boolean enabled;
    public final SharedPreferences prefs;
    public final String key;
    public final String token;
    public final long timestamp;
    public final String hash;
    public final int code;
    public final String label;
    public final String tag;

    public DeferredInitTask(MainActivity activity, JSONObject config, Bitmap bitmap, boolean enabled,
            SharedPreferences prefs, String key, String token, String hash, int code, String label, String tag,
            long timestamp) {
        this.activity = activity;
        this.config = config;
        this.bitmap = bitmap;
        this.enabled = enabled;
        this.prefs = prefs;
        this.key = key;
        this.token = token;
        this.timestamp = timestamp;
        this.hash = hash;
        this.code = code;
        this.label = label;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Arguments follow the constructor's order, where timestamp comes last, not the field
        // order, where it sits mid-list. When adding parameters, keep this call matching the
        // constructor.
        MainActivity.showCampaignDialog(this.activity, this.config, this.bitmap, this.enabled, this.prefs, this.key,
                this.token, this.hash, this.code, this.label, this.tag, this.timestamp);
    }
}
