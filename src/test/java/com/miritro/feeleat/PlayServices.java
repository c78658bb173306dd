package com.miritro.feeleat;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for Google Play services, the device's part that the app does not contain:
 * installed on Robolectric's device, it answers firebase-iid's token requests with a token that it
 * makes and keeps, one per installation and sender.
 */
public final class PlayServices {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String SEND = "com.google.android.c2dm.permission.SEND";
    /** Below 12000000 firebase-iid asks by broadcast rather than by binding a service. */
    private static final int VERSION = 11000000;
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private PlayServices() {
    }

    /** Puts the stand-in on the device, once per application. */
    public static void install(Context context) {
        PackageManager packages = context.getPackageManager();
        if (packages.checkPermission(SEND, PACKAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.setLongVersionCode(VERSION);
        info.requestedPermissions = new String[] {SEND};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(packages).installPackage(info);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiver, Intent request) {
                String installation = request.getStringExtra("appid");
                String token = TOKENS.computeIfAbsent(installation + "|" + request.getStringExtra("sender"),
                        key -> installation + ":" + UUID.randomUUID());
                Message answer = Message.obtain();
                answer.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                        .putExtra("registration_id", request.getStringExtra("kid") + token);
                try {
                    ((Messenger) request.getParcelableExtra("google.messenger")).send(answer);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter("com.google.iid.TOKEN_REQUEST"), Context.RECEIVER_EXPORTED);
    }

    /** The tokens that the stand-in made. */
    public static Collection<String> tokens() {
        return TOKENS.values();
    }
}
