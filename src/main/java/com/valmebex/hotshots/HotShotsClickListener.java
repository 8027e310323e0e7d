package com.valmebex.hotshots;

import android.content.DialogInterface;

/**
 * Routes a dialog button click, with its which code, to the HotShotsActivity it holds.
 */
final class HotShotsClickListener implements DialogInterface.OnClickListener {
    private final Object activity;

    private final void handleClick(DialogInterface dialog, int which) {
        ((HotShotsActivity) this.activity)._lambda$_com_valmebex_hotshots_HotShotsActivity_lambda$0(dialog, which);
    }

    /**
     * Typed Object; anything other than a HotShotsActivity fails with ClassCastException only on
     * the first click.
     */
    public HotShotsClickListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
