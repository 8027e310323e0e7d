/*
 * Stateless OnCancelListener that passes every cancelled dialog to the static
 * ReceiverAnswerActivity.UpdateAnswerHandler.cancelDialog, so one instance can be attached to any
 * number of dialogs.
 */
package com.valmebex.hotshots;

import android.content.DialogInterface;

final class ReceiverAnswerCancelListener implements DialogInterface.OnCancelListener {
    private final void handleCancel(DialogInterface dialog) {
        ReceiverAnswerActivity.UpdateAnswerHandler.cancelDialog(dialog);
    }

    public ReceiverAnswerCancelListener() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handleCancel(dialog);
    }
}
