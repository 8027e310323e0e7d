/*
 * Stand-in for the GCM client's GCMRegistrar, written from the app's callers (RegistrationActivity,
 * ContactActivity, HotshotsContactManager). A push service is not rebuilt here: register() stores a
 * generated id in the app's preferences and getRegistrationId() reads it back.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * The host device is taken as able to receive pushes.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * The manifest is not inspected.
     */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
    }

    /**
     * @return the stored id, or "" when the app has not registered
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
