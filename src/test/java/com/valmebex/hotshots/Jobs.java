package com.valmebex.hotshots;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valmebex.hotshots.network.RequestManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Test helper for the job tests: starts the server stand-in on the port R.string.url names, and
 * talks to it through the app's own RequestManager, as the app does, to set up other users.
 */
final class Jobs {
    /**
     * Unseeded, so each run gets different numbers; a repeat stays possible but is rare.
     */
    private static final Random RANDOM = new Random();

    private Jobs() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the server stand-in if it isn't running; a test that stopped it leaves pooled
     * connections that fail once each, so those are used up here.
     */
    static void startServer() {
        // The port is taken from the app's configured URL, so the app's own requests reach this
        // server.
        ApiServer.start(Uri.parse(context().getString(R.string.url)).getPort());
        // Stops at the first non-empty reply; after five empty ones it carries on regardless.
        for (int i = 0; i < 5 && post("messagelist").isEmpty(); i++) { }
    }

    /** Posts action and the given name/value pairs; returns the server's reply. */
    static String post(String action, String... namesAndValues) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("action", action));
        // Pairs are read two at a time; an odd count throws on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return RequestManager.sendRequest(context(), pairs);
    }

    /**
     * A new Australian mobile number in E.164, so tests sharing one server never meet; 041 numbers
     * are all valid ones, which the registration form checks.
     */
    static String newMobile() {
        // 1000000 plus 0 to 8999998 always gives seven digits, e.g. 1234567 makes "+61411234567".
        return "+6141" + (1000000 + RANDOM.nextInt(8999999));
    }

    /** Registers a user on the server; returns its user id. */
    static String register(String name, String mobile) throws Exception {
        // Throws if the reply is not JSON with a user_id.
        return new JSONObject(post("register", "name", name, "email", "someone@example.com",
                "mobile", mobile, "device_id", "device", "device_type", "android")).getString("user_id");
    }

    /** Stores a registered profile in the app, as RegistrationActivity does after its reply. */
    static AppDelegate signIn(String uid, String name, String mobile) {
        AppDelegate app = (AppDelegate) context();
        // Loads the stored profile first so fields not set here keep their values when it is
        // written back.
        app.getFromMemory();
        app.name = name;
        app.mobile = mobile;
        app.uid = uid;
        app.isRegistered = 1;
        app.setInMemory();
        return app;
    }

    /** Runs the main looper until done holds, for a background task's reply; fails after 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms sleep make the 10 s limit; time spent idling the looper comes on
        // top.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 200) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The next screen that screen starts, once its background work has ended. */
    static Intent awaitNext(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand back the intent it found.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The user answers the screen's last runtime permission request with yes to all. */
    static void grantAsked(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        // An all-zero result array answers PERMISSION_GRANTED for every permission asked.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // Drops anything started before the grant, so later checks see only new screens.
        shadowOf(screen).clearNextStartedActivities();
    }
}
