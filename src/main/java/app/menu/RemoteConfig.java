/*
 * Holds app settings parsed from JSON: a version and validity window, the web entry URL and host
 * list, toolbar color and social links, named routes, a sorted menu tree and optional Android
 * update details. The JSON constructor throws when required keys are missing, while the no-arg
 * constructor supplies built-in defaults. Both paths fill the same seven route keys and end with a
 * nonempty menu.
 */
package app.menu;

import android.graphics.Color;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {
    public final int version;
    public final long issuedAtMillis;
    public final long expiresAtMillis;
    public final String webUrl;
    /**
     * Entries are lowercased with Locale.US, so a lookup needs a host lowercased the same way. The
     * fixed locale avoids locale-specific rules such as the Turkish dotless i.
     */
    public final HashSet<String> allowedHosts = new HashSet<>();

    public final int toolbarColor;
    public final String telegramUrl;
    public final String instagramUrl;
    public final HashMap<String, String> routes = new HashMap<>();
    public final ArrayList<MenuItem> menu = new ArrayList<>();

    public final int versionCode;
    public final String versionName;
    public final String downloadUrl;
    public final String sha256;
    public final boolean forceUpdate;

    public RemoteConfig(JSONObject json) throws JSONException {
        version = json.getInt("version");
        // Both values must be instant text in UTC form. Other text makes Instant.parse throw
        // DateTimeParseException, which is not a JSONException.
        issuedAtMillis = Instant.parse(json.getString("issuedAt")).toEpochMilli();
        expiresAtMillis = Instant.parse(json.getString("expiresAt")).toEpochMilli();
        webUrl = json.getString("webUrl");

        JSONArray hosts = json.getJSONArray("allowedHosts");
        for (int i = 0; i < hosts.length(); i++) {
            allowedHosts.add(hosts.getString(i).toLowerCase(Locale.US));
        }

        JSONObject toolbar = json.getJSONObject("toolbar");
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything it cannot read.
        toolbarColor = Color.parseColor(toolbar.getString("color"));
        telegramUrl = toolbar.getString("telegramUrl");
        instagramUrl = toolbar.getString("instagramUrl");

        // routes is optional. Without it, home is "/" and the other six routes are empty strings,
        // and with it each missing key falls back the same way. Either way all seven keys are
        // present.
        JSONObject routeJson = json.optJSONObject("routes");
        routes.put("home", routeJson == null ? "/" : routeJson.optString("home", "/"));
        for (String key : new String[]{"login", "register", "account", "logout", "deposit", "prediction"}) {
            routes.put(key, routeJson == null ? "" : routeJson.optString(key, ""));
        }

        JSONArray menuJson = json.optJSONArray("menu");
        if (menuJson != null) {
            for (int i = 0; i < menuJson.length(); i++) {
                menu.add(new MenuItem(menuJson.getJSONObject(i)));
            }
        }

        // The built-in menu is used only when "menu" is absent or an empty array. A nonempty array
        // replaces the defaults entirely.
        if (menu.isEmpty()) {
            addDefaultMenu(menu);
        }
        // Sorts top-level items by position, ascending. List.sort is stable, so items with equal
        // positions keep their JSON order.
        menu.sort(Comparator.comparingInt(new SortOrderKey(0)));

        // androidUpdate is optional, but once it is present, versionCode, versionName, downloadUrl
        // and sha256 are required and a missing one throws. forceUpdate defaults to false in both
        // cases.
        JSONObject android = json.optJSONObject("androidUpdate");
        versionCode = android == null ? 0 : android.getInt("versionCode");
        versionName = android == null ? "" : android.getString("versionName");
        downloadUrl = android == null ? "" : android.getString("downloadUrl");
        sha256 = android == null ? "" : android.getString("sha256");
        if (android != null) {
            android.optString("releaseNotes", "");
        }
        forceUpdate = android != null && android.optBoolean("forceUpdate", false);
    }

    /**
     * Built-in default configuration.
     */
    public RemoteConfig() {
        version = 1;
        issuedAtMillis = 0L;
        // Long.MAX_VALUE gives the default config a validity window that never ends, starting at
        // the epoch.
        expiresAtMillis = Long.MAX_VALUE;
        webUrl = "https://app.example/";
        allowedHosts.add("app.example");
        allowedHosts.add("www.app.example");
        toolbarColor = Color.rgb(6, 36, 90);
        telegramUrl = "https://t.me/example_channel";
        instagramUrl = "https://instagram.com/example_channel";
        routes.put("home", "/");
        routes.put("login", "");
        routes.put("register", "");
        routes.put("account", "");
        routes.put("logout", "");
        routes.put("deposit", "");
        routes.put("prediction", "");
        addDefaultMenu(menu);
        versionCode = 0;
        versionName = "";
        downloadUrl = "";
        sha256 = "";
        forceUpdate = false;
    }

    /**
     * Appends four top-level items at positions 10, 20, 30 and 40. Three of them carry children
     * numbered from 10 upward in steps of 10. Items go in ascending order, so the no-arg
     * constructor needs no sort.
     */
    public static void addDefaultMenu(ArrayList<MenuItem> target) {
        target.add(new MenuItem("صفحه اصلی", "home", "route", "home", 10));
        MenuItem sports = new MenuItem("آمار مسابقات", "sports", "sports", "fixtures", 20);
        sports.children.add(new MenuItem("مسابقات ورزشی", "fixtures", "sports", "fixtures", 10));
        sports.children.add(new MenuItem("مسابقات زنده", "live", "sports", "live", 20));
        sports.children.add(new MenuItem("پیشنهاد شرط\u200cبندی", "tips", "sports", "tips", 30));
        target.add(sports);
        MenuItem news = new MenuItem("اخبار مسابقات", "news", "sports", "news", 30);
        news.children.add(new MenuItem("جدیدترین اخبار ورزشی", "latest", "sports", "news-latest", 10));
        news.children.add(new MenuItem("اخبار ورزشی ایران", "iran", "sports", "news-iran", 20));
        news.children.add(new MenuItem("اخبار ورزشی جهان", "world", "sports", "news-world", 30));
        target.add(news);
        MenuItem features = new MenuItem("امکانات", "info", "sports", "features", 40);
        features.children.add(new MenuItem("کانال تلگرام", "telegram", "external", "telegram", 10));
        features.children.add(new MenuItem("صفحه اینستاگرام", "instagram", "external", "instagram", 20));
        features.children.add(new MenuItem("اشتراک\u200cگذاری اپ", "share", "native", "share", 30));
        features.children.add(new MenuItem("بررسی به\u200cروزرسانی", "update", "native", "checkUpdate", 40));
        target.add(features);
    }
}
