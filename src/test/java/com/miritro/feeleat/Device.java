package com.miritro.feeleat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.conscrypt.Conscrypt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests do in the device's and the page's place: run the main looper, call the page's
 * JavaScript bridges, and keep the stand-in servers running on this machine.
 */
public final class Device {
    private static StandInServer servers;
    private static boolean failing;

    private Device() {
    }

    /**
     * The stand-in servers on 127.0.0.1:443, where the build's hosts file sends the app's host
     * names. Robolectric's Conscrypt is the app's TLS, so the servers use it as well.
     */
    public static synchronized StandInServer servers() throws Exception {
        if (failing) {
            stopServers();
        }
        if (servers == null) {
            servers = new StandInServer(443, Conscrypt.newProvider());
        }
        return servers;
    }

    /** Takes the stand-in servers down, as when the portal can't be reached. */
    public static synchronized void stopServers() {
        if (servers != null) {
            servers.stop();
            servers = null;
        }
        failing = false;
    }

    /** The portal's stand-in answering each request with a server error and no body, until servers() or stopServers(). */
    public static synchronized void failingPortal() throws Exception {
        Field field = StandInServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(servers());
        server.removeContext("/app/");
        server.createContext("/app/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing = true;
    }

    /** Runs the main looper, its clock going with it, until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }

    /** Calls a method of an interface that the page reaches as window[name]. */
    public static void bridge(WebView webView, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // The page's calls arrive on the WebView's JavaBridge thread, not on the main thread.
                Throwable[] failure = {null};
                Thread javaBridge = new Thread(() -> {
                    try {
                        m.invoke(bridge, args);
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                }, "JavaBridge");
                javaBridge.start();
                javaBridge.join();
                if (failure[0] != null) {
                    throw new AssertionError(name + "." + method + " failed", failure[0]);
                }
                return;
            }
        }
        throw new AssertionError(name + "." + method + " is not registered");
    }
}
