package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Which screen the splash opens, and its prompt when there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    private String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1.5 s of looper time lets the splash delay pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashLeadsToRegistrationOrMainByTheSavedFlag() {
        // Fresh app state holds no saved registration, so registration comes first.
        assertEquals(RegistrationActivity.class.getName(), screenAfterSplash());
        Jobs.signIn("1", "Ann Lee", "+61412345678");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void offlineTheNetworkPromptShowsAndItsOkOpensTheSettings() {
        // With no active network the splash shows its prompt as soon as it starts.
        shadowOf(Jobs.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(splash.getString(R.string.network_dialog_prompt),
                ((TextView) prompt.findViewById(R.id.dialog_prompt)).getText().toString());
        assertEquals(splash.getString(R.string.cancel),
                ((TextView) prompt.findViewById(R.id.cancel)).getText().toString());
        prompt.findViewById(R.id.ok).performClick();
        // OK opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }
}
