/*
 * Stand-in for the support library's TaskStackBuilder, written from the app's caller
 * (GCMIntentService). It hands on to android.app.TaskStackBuilder.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

/**
 * Lacks the library's getPendingIntent and startActivities.
 */
public class TaskStackBuilder {
    private final android.app.TaskStackBuilder mBuilder;

    private TaskStackBuilder(Context context) {
        mBuilder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        mBuilder.addParentStack(sourceActivityClass);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        mBuilder.addNextIntent(nextIntent);
        return this;
    }
}
