package com.valmebex.hotshots.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backup agent that backs up the app's preferences file under HOTSHOTS_BACKUP_KEY.
 */
public class HotshotsBackupAgent extends BackupAgentHelper {

    public final String HOTSHOTS_BACKUP_KEY = "com.valmebex.hotshots.backup_key";

    @Override
    public void onCreate() {
        super.onCreate();
        addHelper(HOTSHOTS_BACKUP_KEY, new SharedPreferencesBackupHelper(this, "com.valmebex.hotshots.pref"));
    }
}
