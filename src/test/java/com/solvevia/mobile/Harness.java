package com.solvevia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.menu.RemoteConfig;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import server.ServerStub;

/** Shared by the start runner and the tests: the local server, waiting, and reaching the app's own methods. */
final class Harness {
    private static ServerStub server;

    /** The one stand-in server of this JVM, on port 443 of this machine, which stubs/hosts names. */
    static synchronized ServerStub server() throws Exception {
        if (server == null) {
            server = new ServerStub(443);
            ServerStub.trustStub();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static android.webkit.WebView web(android.app.Activity app) {
        return find(app.findViewById(android.R.id.content), android.webkit.WebView.class);
    }

    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The published config without its update notice, so applyConfig goes straight to the web screen. */
    static JSONObject config() throws Exception {
        JSONObject config = server().config();
        config.remove("androidUpdate");
        return config;
    }

    /** How many requests the server got whose line holds every part; read under the list's lock while the server adds. */
    static long requests(String... parts) {
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> java.util.Arrays.stream(parts).allMatch(r::contains)).count();
        }
    }

    /** How many requests the server got from this installation on the given path. */
    static long sent(android.content.Context app, String path) {
        return requests(path, PushService.installationId(app));
    }

    /**
     * Starts MainActivity, waits until the served envelope is refused (offline screen), then hands
     * it the given config as the app would after a verified fetch.
     */
    static MainActivity behindCheck(JSONObject config) throws Exception {
        server();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = app.findViewById(android.R.id.content);
        await(() -> find(content, android.widget.Button.class) != null);
        call(app, "applyConfig", new RemoteConfig(config));
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }
}
