package com.valmebex.hotshots;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancel to RootActivity.cancelDialog; stateless, so one instance can serve any
 * dialog.
 */
final class RootActivityCancelListener implements DialogInterface.OnCancelListener {
    private final void handleCancel(DialogInterface dialog) {
        RootActivity.cancelDialog(dialog);
    }

    public RootActivityCancelListener() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handleCancel(dialog);
    }
}
