/*
 * Checks two background jobs under Robolectric. A push intent handed to GCMIntentService must post
 * exactly one notification that carries the push's message and opens MainActivity. The backup
 * agent named in the manifest must register a SharedPreferencesBackupHelper for the app's
 * preferences file, which the test confirms by reading the agent's helper dispatcher through
 * reflection.
 */
package com.valmebex.hotshots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.Intent;

import com.valmebex.hotshots.util.HotshotsBackupAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndBackupJobTest {

    @Test
    public void deliveredPushPostsANoticeThatOpensMain() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Ann sent you a hotshot");
        // handleIntent runs the service's work on the test thread, so the notification is already
        // posted when the next line reads the NotificationManager, with no waiting.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

        NotificationManager manager = (NotificationManager) Jobs.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ann sent you a hotshot", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its shadow keeps the Intent it was built from,
        // and that Intent's component is the activity a tap opens.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The host writes backup entities in native code that Robolectric leaves out, so this checks what the agent registers. */
    @Test
    public void manifestBackupAgentBacksUpThePreferencesFile() {
        // The agent must be the one the manifest names, or the helper checked below would never be
        // used.
        assertEquals(HotshotsBackupAgent.class.getName(), Jobs.context().getApplicationInfo().backupAgentName);
        HotshotsBackupAgent agent = Robolectric.setupBackupAgent(HotshotsBackupAgent.class);
        agent.onCreate();

        // mHelpers is the dispatcher's private map from backup key to helper, so this line depends
        // on that framework field name.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        BackupHelper helper = helpers.get(agent.HOTSHOTS_BACKUP_KEY);
        assertTrue(helper instanceof SharedPreferencesBackupHelper);
        // mPrefGroups holds the names of the preference files the helper was built with; exactly
        // one name is expected.
        assertArrayEquals(new String[] {"com.valmebex.hotshots.pref"}, (String[]) ReflectionHelpers.getField(helper, "mPrefGroups"));
    }
}
