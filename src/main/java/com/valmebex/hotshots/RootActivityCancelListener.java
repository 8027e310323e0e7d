package com.valmebex.hotshots;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancel to the first RootActivity static callback; stateless, so one instance
 * can serve any dialog.
 */
final class RootActivityCancelListener implements DialogInterface.OnCancelListener {
    private final void handleCancel(DialogInterface dialog) {
        RootActivity._lambda$_com_valmebex_hotshots_RootActivity_lambda$0(dialog);
    }

    public RootActivityCancelListener() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handleCancel(dialog);
    }
}
