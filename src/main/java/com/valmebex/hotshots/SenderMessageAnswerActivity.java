/*
 * Collects the answer for a Hotshots parcel received from the question screen and forwards the
 * updated parcel to ContactActivity. onCreate reads the parcel from the intent extras. With no
 * extras it shows an error and disables the contacts button, so chooseContacts is reached only
 * when extras are present. chooseContacts checks the trimmed answer, sets it on the hotshot and
 * starts the contacts screen without finishing this one.
 */
package com.valmebex.hotshots;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valmebex.hotshots.models.Hotshots;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;

public class SenderMessageAnswerActivity extends RootActivity implements View.OnClickListener {
    private Hotshots hotshot = null;
    private EditText answerView;

    private final String TAG = getClass().getName();

    /**
     * Accepts a trimmed answer of at least two characters: a single letter is rejected with a
     * notification, ok passes.
     */
    private Boolean verify() {
        Boolean blnResult = true;
        String answer = answerView.getText().toString().trim();

        if (answer.length() < 2) {
            Utility.ShowNotification(this, getString(R.string.answer_prompt));
            blnResult = false;
        }

        return blnResult;
    }

    public void chooseContacts() {
        if (verify()) {
            // Read and trimmed again, so the stored answer is the same text verify checked.
            String answer = answerView.getText().toString().trim();
            hotshot.setAnswer(answer);

            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("com.valmebex.hotshots.models.Hotshots", hotshot);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // An exception from either action is logged rather than propagated.
            switch (view.getId()) {
                case R.id.settingBtn:
                    Intent intent = new Intent(this, InformationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btnContacts:
                    chooseContacts();
                    break;
            }
        } catch (Exception ex) {
            Utility.logException(ex, TAG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the screen out of screenshots; the title feature is requested before
        // setContentView, which it has to precede.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sender_answer);

        answerView = (EditText) findViewById(R.id.answerView);
        CustomButton btnContacts = (CustomButton) findViewById(R.id.btnContacts);
        ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);

        // This Hotshots is replaced when extras are present, and getParcelable gives null if the
        // bundle lacks the Hotshots key.
        if (hotshot == null) {
            hotshot = new Hotshots();
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            hotshot = extras.getParcelable("com.valmebex.hotshots.models.Hotshots");
        } else {
            Utility.ShowNotification(this, getString(R.string.hotshots_data_error));
            btnContacts.setEnabled(false);
        }

        btnContacts.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
    }
}
