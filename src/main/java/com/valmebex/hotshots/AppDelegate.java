package com.valmebex.hotshots;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Holds the user's profile in memory; getFromMemory and setInMemory move it to and from the
 * app's preference file.
 */
public class AppDelegate extends Application {

    /**
     * One preference file holds the profile keys below and the app's other settings.
     */
    private static final String PREFS = "com.valmebex.hotshots.pref";

    public String name = "";
    public String email = "";
    public String mobile = "";
    public String prefix = "";
    /**
     * 0 means not registered. It is the default on load and the value flushFromMemory saves.
     */
    public int isRegistered = 0;
    /**
     * Saved under com.valmebex.user_id, which the worker threads read; null until registered.
     */
    public String uid = null;
    public String referredID = "";
    public boolean regButtonState = false;

    /**
     * Loads the saved profile into the fields.
     */
    public void getFromMemory() {
        SharedPreferences pref = getSharedPreferences(PREFS, MODE_PRIVATE);
        name = pref.getString("com.valmebex.name", "");
        email = pref.getString("com.valmebex.email", "");
        mobile = pref.getString("com.valmebex.mobile", "");
        prefix = pref.getString("com.valmebex.prefix", "");
        isRegistered = pref.getInt("com.valmebex.is_registered", 0);
        // Defaults to null rather than an empty string, so an unregistered profile reads back with
        // uid null.
        uid = pref.getString("com.valmebex.user_id", null);
        referredID = pref.getString("com.valmebex.referred_id", "");
        regButtonState = pref.getBoolean("com.valmebex.reg_button_state", false);
    }

    /**
     * Saves the fields; a null uid removes the stored user id.
     */
    public void setInMemory() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        editor.putString("com.valmebex.name", name);
        editor.putString("com.valmebex.email", email);
        editor.putString("com.valmebex.mobile", mobile);
        editor.putString("com.valmebex.prefix", prefix);
        editor.putInt("com.valmebex.is_registered", isRegistered);
        editor.putString("com.valmebex.user_id", uid);
        editor.putString("com.valmebex.referred_id", referredID);
        editor.putBoolean("com.valmebex.reg_button_state", regButtonState);
        // commit writes synchronously before returning, so a read right after sees the new values.
        editor.commit();
    }

    /**
     * Clears the saved profile; the other settings in the preference file stay.
     */
    public void flushFromMemory() {
        name = "";
        email = "";
        mobile = "";
        prefix = "";
        isRegistered = 0;
        uid = null;
        referredID = "";
        regButtonState = false;
        // Writes the cleared fields over the stored keys, so a later getFromMemory returns the
        // same defaults.
        setInMemory();
    }
}
