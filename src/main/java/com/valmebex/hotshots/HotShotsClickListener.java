/*
 * Turns dialog button clicks into calls to HotShotsActivity.onCloseDialogClick on the stored
 * activity instance.
 */
package com.valmebex.hotshots;

import android.content.DialogInterface;

final class HotShotsClickListener implements DialogInterface.OnClickListener {
    private final HotShotsActivity activity;

    /**
     * The which value (a button constant or item index) is passed on unchanged, so the activity
     * decides what each one means.
     */
    private final void handleClick(DialogInterface dialog, int which) {
        this.activity.onCloseDialogClick(dialog, which);
    }

    public HotShotsClickListener(HotShotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
