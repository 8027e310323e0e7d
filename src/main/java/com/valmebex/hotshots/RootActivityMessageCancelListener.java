package com.valmebex.hotshots;

import android.content.DialogInterface;

/**
 * Forwards a cancel of the progress dialog with a given message to
 * RootActivity.cancelMessageDialog, unlike RootActivityCancelListener, which uses cancelDialog.
 */
final class RootActivityMessageCancelListener implements DialogInterface.OnCancelListener {
    private final void handleCancel(DialogInterface dialog) {
        RootActivity.cancelMessageDialog(dialog);
    }

    public RootActivityMessageCancelListener() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled by the back key. Touching outside is turned off in
        // showProgressDialog.
        this.handleCancel(dialog);
    }
}
