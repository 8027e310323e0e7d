package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    private String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashLeadsToRegistrationOrMainByTheSavedFlag() {
        assertEquals(RegistrationActivity.class.getName(), screenAfterSplash());
        Jobs.signIn("1", "Ann Lee", "+61412345678");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
