/*
 * Runs the app's start end to end and prints what it sees instead of asserting. It asks for the
 * portal server before launching, launches through AppHost, and dumps the visible view tree with
 * WebView URLs. It then reports the spinner dialog and waits on the main looper until the portal
 * has recorded an addToken request.
 */
package com.miritro.feeleat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Portal;

/**
 * The app's start (see README): starts the stand-in servers, launches the launcher activity under
 * Robolectric, the Android host here, and prints what the screen shows and what the portal's
 * stand-in received from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Asked for before the launch, so the server is already listening when the starting
        // activity first reaches the portal.
        Portal portal = Device.servers().portal;
        Activity activity = AppHost.launch().get();
        System.out.println("Started: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        Dialog spinner = ShadowDialog.getLatestDialog();
        System.out.println("Spinner showing: " + (spinner != null && spinner.isShowing()));
        // If no addToken arrives within ten seconds, idleUntil fails with Timed out, so get(0)
        // below never reads an empty list.
        Device.idleUntil(() -> !portal.records("addToken").isEmpty());
        System.out.println("Portal received: addToken " + portal.records("addToken").get(0));
    }

    /**
     * Depth first, indenting two more spaces per level; a hidden or gone view skips its whole
     * subtree, and an id of 0 or below prints no #name.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String line = indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name);
        if (view instanceof WebView) {
            line += " loading " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
