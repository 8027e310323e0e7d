package com.valmebex.hotshots;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Same as SecretMessageItemClickListener: passes the clicked position and id, along with the
 * dialog it was built with, to SecretMessageActivity.
 */
final class SecretMessageItemClickListener2 implements AdapterView.OnItemClickListener {
    private final Object activity;
    private final Object dialog;

    private final void handleItemClick(AdapterView parent, View view, int position, long id) {
        ((SecretMessageActivity) this.activity)._lambda$_com_valmebex_hotshots_SecretMessageActivity_lambda$1((Dialog) this.dialog, parent, view, position, id);
    }

    /**
     * Both arguments are only cast on click, so wrong types fail there, not here.
     */
    public SecretMessageItemClickListener2(Object activity, Object dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.handleItemClick(parent, view, position, id);
    }
}
