package com.valmebex.hotshots;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valmebex.hotshots.http.IFileContentsHandler;
import com.valmebex.hotshots.http.TextFileLoader;

/**
 * Shows the app's information text, read in the background from the raw resource "info", in the
 * layout TermsDialog also uses.
 */
public class InformationActivity extends RootActivity implements IFileContentsHandler, View.OnClickListener {

    private TextView infoView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Receives the text TextFileLoader read.
     */
    @Override
    public void onContents(String content) {
        infoView.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the text out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_info);

        // Found before the loader starts below, since onContents writes to it.
        infoView = (TextView) findViewById(R.id.InfoView);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);

        // The resource is named without an extension; TextFileLoader refuses a dotted name.
        new TextFileLoader(this, this, "info").execute();
    }
}
