package com.valmebex.hotshots;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancel to the second RootActivity static callback, unlike
 * RootActivityCancelListener, which uses the first.
 */
final class RootActivityCancelListener2 implements DialogInterface.OnCancelListener {
    private final void handleCancel(DialogInterface dialog) {
        RootActivity._lambda$_com_valmebex_hotshots_RootActivity_lambda$1(dialog);
    }

    public RootActivityCancelListener2() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handleCancel(dialog);
    }
}
