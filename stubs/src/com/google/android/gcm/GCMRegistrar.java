// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar.
// A stand-in, not the real library: the GCM push service is a server that cannot be reached from
// the machines that build and test this app. It has only what lorbera.driveme.Home calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Plays the device's push client: register gives the app a registration id (made up here, and
 * kept in this stand-in's own preferences) and delivers it to the app's GCMIntentService.
 */
public final class GCMRegistrar {

    /** The stand-in's own preferences file, and the key holding the registration id. */
    static final String PREFERENCES = "com.google.android.gcm.standin";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device "supports" the stand-in push client. */
    public static void checkDevice(Context context) {
    }

    /** Nothing to check: the stand-in needs only the app's GCMIntentService entry. */
    public static void checkManifest(Context context) {
    }

    /**
     * Registers the app: gives it a registration id (the one already given, else a new random one)
     * and starts {@code <package>.GCMIntentService} with
     * {@link GCMBaseIntentService#ACTION_REGISTRATION} and the id as
     * {@link GCMBaseIntentService#EXTRA_REGISTRATION_ID}, which reaches its onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        SharedPreferences preferences = preferences(context);
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            registrationId = "standin-" + UUID.randomUUID().toString();
            preferences.edit().putString(PROPERTY_REG_ID, registrationId).commit();
        }
        String packageName = context.getPackageName();
        context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(packageName, packageName + ".GCMIntentService")
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId));
    }

    /** Whether register has given this app a registration id. */
    public static boolean isRegistered(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "").length() > 0;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
