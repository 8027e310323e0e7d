/*
 * Forwards taps on list items to SecretMessageActivity.onEmojiClick, adding the dialog given at
 * construction so the activity knows which dialog holds the clicked list.
 */
package com.valmebex.hotshots;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class SecretMessageItemClickListener implements AdapterView.OnItemClickListener {
    private final SecretMessageActivity activity;
    /**
     * Fixed per listener, so each dialog needs its own listener instance.
     */
    private final Dialog dialog;

    /**
     * The position and id are passed through unchanged, so the activity resolves the tapped item.
     */
    private final void handleItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.onEmojiClick(this.dialog, parent, view, position, id);
    }

    public SecretMessageItemClickListener(SecretMessageActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        handleItemClick(parent, view, position, id);
    }
}
