package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valmebex.hotshots.http.TextFileLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Before
    public void setUp() {
        Jobs.startServer();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theHubOpensEachJobAndShowsTheUnreadCount() throws Exception {
        String ann = Jobs.newMobile(), bob = Jobs.newMobile();
        String annId = Jobs.register("Ann Lee", ann), bobId = Jobs.register("Bob Ray", bob);
        // Two messages to Ann, posted before she signs in, make her unread count 2.
        for (String message : new String[] {"First", "Second"}) {
            Jobs.post("uploadmessagehotshot", "sender_user_id", bobId, "receiver_user_id", annId,
                    "message", message, "question", "Where?", "answer", "Home", "device_id", "device");
        }
        Jobs.signIn(annId, "Ann Lee", ann);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count comes back from a background request, so the label is polled until it matches.
        Jobs.waitFor(() -> text(main, R.id.tvUnread).equals("2 unread shots"));

        int[] buttons = {R.id.btnTakeShot, R.id.btnSecretMessage, R.id.btnOpenShots, R.id.btnBlock, R.id.settingBtn};
        Class<?>[] screens = {TakeShotActivity.class, SecretMessageActivity.class, OpenShotsActivity.class,
                BlockContactActivity.class, InformationActivity.class};
        // Buttons and screens are paired by index; both arrays must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertNull(next.getExtras()); // the secret message screen opens to compose
        }
    }

    @Test
    public void theInformationScreenShowsTheRawTextAndBackClosesIt() throws Exception {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        String raw;
        try (InputStream in = info.getResources().openRawResource(R.raw.info)) {
            raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Jobs.waitFor(() -> !text(info, R.id.InfoView).isEmpty());
        // Compared trimmed, so only leading and trailing whitespace may differ from the raw file.
        assertEquals(raw.trim(), text(info, R.id.InfoView).trim());
        // The loader refuses a name with its extension, and reads a name with no resource as no text.
        assertThrows(IllegalArgumentException.class, () -> new TextFileLoader(info, info, "info.txt"));
        new TextFileLoader(info, info, "missing").execute();
        Jobs.waitFor(() -> text(info, R.id.InfoView).isEmpty());
        // Back must finish this screen; before the click it is still open.
        assertFalse(info.isFinishing());
        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
    }
}
