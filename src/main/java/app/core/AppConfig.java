/*
 * Turns a JSON configuration object into a read-only snapshot of app settings: timestamps, the web
 * URL, allowed hosts, toolbar colour and links, named routes, a sorted menu tree and optional
 * Android update details. Everything is read once in the constructor, and only the collections
 * stay mutable after that. Required keys throw JSONException when missing. Optional sections fall
 * back to fixed defaults, so callers always get a complete route map and a non-empty menu.
 */
package app.core;

import android.graphics.Color;

import app.menu.MenuItem;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfig {
    public final int version;
    public final long issuedAt;
    public final long expiresAt;
    public final String webUrl;
    public final HashSet<String> allowedHosts = new HashSet<>();
    public final int toolbarColor;
    public final String telegramUrl;
    public final String instagramUrl;
    public final HashMap<String, String> routes = new HashMap<>();
    public final ArrayList<MenuItem> menuItems = new ArrayList<>();
    public final int androidVersionCode;
    public final String androidVersionName;
    public final String androidDownloadUrl;
    public final String androidSha256;
    public final boolean forceUpdate;

    public AppConfig(JSONObject root) throws JSONException {
        version = root.getInt("version");
        // Both timestamps must be ISO-8601 instants such as "2024-01-01T00:00:00Z" and are stored
        // as epoch milliseconds. A malformed value throws DateTimeParseException rather than
        // JSONException.
        issuedAt = Instant.parse(root.getString("issuedAt")).toEpochMilli();
        expiresAt = Instant.parse(root.getString("expiresAt")).toEpochMilli();
        webUrl = root.getString("webUrl");

        JSONArray hosts = root.getJSONArray("allowedHosts");
        for (int index = 0; index < hosts.length(); index++) {
            // Hosts are lowercased with Locale.US so the result doesn't depend on the device
            // locale. Duplicates differing only in case collapse into one set entry.
            allowedHosts.add(hosts.getString(index).toLowerCase(Locale.US));
        }

        JSONObject toolbar = root.getJSONObject("toolbar");
        // Color.parseColor turns a string such as "#FF0000" into an ARGB int and throws
        // IllegalArgumentException for text it cannot parse.
        toolbarColor = Color.parseColor(toolbar.getString("color"));
        telegramUrl = toolbar.getString("telegramUrl");
        instagramUrl = toolbar.getString("instagramUrl");

        JSONObject routeObject = root.optJSONObject("routes");
        // Every route key is always present. "home" defaults to "/", and the others default to an
        // empty string when either the routes object or that key is absent.
        routes.put("home", routeObject == null ? "/" : routeObject.optString("home", "/"));
        String[] routeKeys = {"login", "register", "account", "logout", "deposit", "prediction"};
        for (String key : routeKeys) {
            routes.put(key, routeObject == null ? "" : routeObject.optString(key, ""));
        }

        JSONArray menu = root.optJSONArray("menu");
        if (menu != null) {
            for (int index = 0; index < menu.length(); index++) {
                menuItems.add(new MenuItem(menu.getJSONObject(index)));
            }
        }
        // The built-in menu is used both when "menu" is missing and when it is an empty array.
        if (menuItems.isEmpty()) {
            menuItems.add(new MenuItem("صفحه اصلی", "home", "route", "home", 10));
            MenuItem sports = new MenuItem("آمار مسابقات", "sports", "sports", "fixtures", 20);
            sports.children.add(new MenuItem("مسابقات ورزشی", "fixtures", "sports", "fixtures", 10));
            sports.children.add(new MenuItem("مسابقات زنده", "live", "sports", "live", 20));
            sports.children.add(new MenuItem("پیشنهاد شرط\u200cبندی", "tips", "sports", "tips", 30));
            menuItems.add(sports);
            MenuItem news = new MenuItem("اخبار مسابقات", "news", "sports", "news", 30);
            news.children.add(new MenuItem("جدیدترین اخبار ورزشی", "latest", "sports", "news-latest", 10));
            news.children.add(new MenuItem("اخبار ورزشی ایران", "iran", "sports", "news-iran", 20));
            news.children.add(new MenuItem("اخبار ورزشی جهان", "world", "sports", "news-world", 30));
            menuItems.add(news);
            MenuItem info = new MenuItem("امکانات", "info", "sports", "features", 40);
            info.children.add(new MenuItem("کانال تلگرام", "telegram", "external", "telegram", 10));
            info.children.add(new MenuItem("صفحه اینستاگرام", "instagram", "external", "instagram", 20));
            info.children.add(new MenuItem("اشتراک\u200cگذاری اپ", "share", "native", "share", 30));
            info.children.add(new MenuItem("بررسی به\u200cروزرسانی", "update", "native", "checkUpdate", 40));
            menuItems.add(info);
        }
        // Only top-level items are sorted, and children keep their insertion order. List.sort is
        // stable, so items with equal order values keep their JSON order.
        menuItems.sort(Comparator.comparingInt(item -> item.position));

        JSONObject update = root.optJSONObject("androidUpdate");
        // The whole update block is optional, but once it exists, versionCode, versionName,
        // downloadUrl and sha256 are required and throw JSONException if absent.
        androidVersionCode = update == null ? 0 : update.getInt("versionCode");
        androidVersionName = update == null ? "" : update.getString("versionName");
        androidDownloadUrl = update == null ? "" : update.getString("downloadUrl");
        androidSha256 = update == null ? "" : update.getString("sha256");
        if (update != null) {
            update.optString("releaseNotes", "");
        }
        // Forced update is true only when the update object exists and its flag is explicitly
        // true.
        forceUpdate = update != null && update.optBoolean("forceUpdate", false);
    }
}
