/*
 * Stateless OnCancelListener that sends every dialog cancel to the static
 * HotShotsActivity.UpdateAnswerHandler.cancelDialog, so a single instance can serve any dialog.
 */
package com.valmebex.hotshots;

import android.content.DialogInterface;

final class HotShotsCancelListener implements DialogInterface.OnCancelListener {
    private final void handleCancel(DialogInterface dialog) {
        HotShotsActivity.UpdateAnswerHandler.cancelDialog(dialog);
    }

    public HotShotsCancelListener() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handleCancel(dialog);
    }
}
