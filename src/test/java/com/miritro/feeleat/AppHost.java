package com.miritro.feeleat;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The Android host's part: starts the manifest's Firebase provider as Android would, puts the
 * Google Play services stand-in on the device, then launches the activity that the manifest names
 * for MAIN/LAUNCHER.
 */
public final class AppHost {
    private AppHost() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.miritro.feeleat.firebaseinitprovider");
        android.content.Context context = RuntimeEnvironment.getApplication();
        PlayServices.install(context);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> activityClass = (Class<T>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, launcher).setup();
    }
}
