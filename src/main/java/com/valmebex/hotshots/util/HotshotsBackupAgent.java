package com.valmebex.hotshots.util;

import android.app.backup.BackupAgentHelper;

/**
 * Backup agent that currently adds no helpers, so it backs up nothing beyond the base class
 * behaviour.
 */
public class HotshotsBackupAgent extends BackupAgentHelper {

    public final String HOTSHOTS_BACKUP_KEY = "com.valmebex.hotshots.backup_key";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
