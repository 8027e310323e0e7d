/*
 * Stateless OnCancelListener that routes every dialog cancel to the static
 * SecretMessageActivity.UpdateAnswerHandler.cancelDialog, so one shared instance can serve any
 * dialog.
 */
package com.valmebex.hotshots;

import android.content.DialogInterface;

final class SecretMessageCancelListener implements DialogInterface.OnCancelListener {
    private final void handleCancel(DialogInterface dialog) {
        SecretMessageActivity.UpdateAnswerHandler.cancelDialog(dialog);
    }

    public SecretMessageCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handleCancel(dialog);
    }
}
