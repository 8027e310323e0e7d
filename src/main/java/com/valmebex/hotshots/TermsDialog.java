/*
 * Shows terms and conditions text in a titleless dialog built from the info layout, with a back
 * button that closes it.
 */
package com.valmebex.hotshots;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

class TermsDialog extends Dialog implements android.view.View.OnClickListener {

    Button back;		
    String message;
    private Context context;
    Activity activity;

    TermsDialog(Activity activity, String message) {
        super (activity);
        // The application context is used only to load the header string.
        context = activity.getApplication ().getApplicationContext ();
        this.message = message;
    }
    @Override
    public void onClick (View v) {
        dismiss ();
    }
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Called before setContentView, which it must precede.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.activity_info);

        TextView infoView = (TextView) findViewById (R.id.InfoView);
        TextView headerView = (TextView) findViewById(R.id.title);

        headerView.setText(context.getString(R.string.terms_cond));

        // The body text uses the Arial font loaded from the app's assets.
        Typeface txtStyle = Typeface.createFromAsset(getContext().getAssets(), "fonts/ARIAL.TTF");
        infoView.setText(message);
        infoView.setTypeface(txtStyle, Typeface.NORMAL);

        back = (Button) findViewById (R.id.back);
        back.setOnClickListener(this);
    }


}
