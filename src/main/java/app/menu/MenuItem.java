/*
 * Builds a menu entry from JSON, recursively parsing its children and sorting them with
 * SortOrderKey(1). A second constructor creates an entry in code with fixed defaults.
 */
package app.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuItem {
    public final String title;
    public final String icon;
    public final String action;
    public final String target;
    public final String visibility;
    public final int position;
    public final boolean enabled;
    public final HashSet<String> platforms = new HashSet<>();
    public final ArrayList<MenuItem> children = new ArrayList<>();

    public MenuItem(JSONObject config) throws JSONException {
        // The id is read only as a check. A missing id throws JSONException, but its value is not
        // stored.
        config.getString("id");
        this.title = config.getString("title");
        this.icon = config.getString("icon");
        this.action = config.getString("action");
        this.target = config.getString("target");
        // Optional fields fall back to visibility "always", position 100 and enabled true.
        this.visibility = config.optString("visibility", "always");
        this.position = config.optInt("position", 100);
        this.enabled = config.optBoolean("enabled", true);
        // If "platforms" is absent the set stays empty, and duplicate names collapse in the
        // HashSet.
        JSONArray platforms = config.optJSONArray("platforms");
        if (platforms != null) {
            for (int i = 0; i < platforms.length(); i++) {
                this.platforms.add(platforms.getString(i));
            }
        }
        JSONArray children = config.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // Recursive parse: a malformed child throws and aborts building the whole parent.
                this.children.add(new MenuItem(children.getJSONObject(i)));
            }
        }
        // Sorting runs once, after all children are added. An item with no children just sorts an
        // empty list.
        this.children.sort(Comparator.comparingInt(new SortOrderKey(1)));
    }

    /**
     * Items built in code get no children and are listed for both "android" and "ios".
     */
    public MenuItem(String title, String icon, String action, String target, int position) {
        this.title = title;
        this.icon = icon;
        this.action = action;
        this.target = target;
        this.position = position;
        this.visibility = "always";
        this.enabled = true;
        this.platforms.add("android");
        this.platforms.add("ios");
    }
}
