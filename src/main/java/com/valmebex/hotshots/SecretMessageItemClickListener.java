package com.valmebex.hotshots;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * List-item click listener that passes the clicked position and id, together with the dialog it
 * was built with, to SecretMessageActivity.
 */
final class SecretMessageItemClickListener implements AdapterView.OnItemClickListener {
    private final Object activity;
    private final Object dialog;

    private final void handleItemClick(AdapterView parent, View view, int position, long id) {
        ((SecretMessageActivity) this.activity)._lambda$_com_valmebex_hotshots_SecretMessageActivity_lambda$1((Dialog) this.dialog, parent, view, position, id);
    }

    /**
     * Both arguments are only cast on click, so wrong types fail there, not here.
     */
    public SecretMessageItemClickListener(Object activity, Object dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        handleItemClick(parent, view, position, id);
    }
}
