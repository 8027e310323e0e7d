/*
 * Collects the question for a Hotshots parcel, forwards it to SenderMessageAnswerActivity, and
 * routes the back press to the screen it was opened from. Any extras on the launching intent
 * supply the parcel and mark the screen as reached from the take-shot flow. Without extras an
 * error is shown and the confirm button is disabled. The hotshot field serves both the back press,
 * which can hand it to SecretMessageActivity, and sendToSenderMessageAnswer, which sets the
 * trimmed question before passing it on.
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

public class SenderMessageQuestionActivity extends RootActivity implements View.OnClickListener {
    private Hotshots hotshot = null;
    /**
     * Set to true in onCreate whenever the intent carries extras; onBackPressed uses it to pick
     * the target screen.
     */
    private boolean blnCameFromTakeShot = false;
    private EditText questionView;

    private final String TAG = getClass().getName();

    /**
     * Requires at least four characters after trimming, the same limit SecretMessageActivity
     * applies to the message: abc is rejected, abcd passes.
     */
    private Boolean verify() {
        Boolean blnResult = true;
        String question = questionView.getText().toString().trim();

        if (question.length() <= 3) {
            Utility.ShowNotification(this, getString(R.string.secret_msg_question));
            blnResult = false;
        }

        return blnResult;
    }

    @Override
    public void onBackPressed() {
        // hotshot is kept, as this screen stays below the one started and may be confirmed later.
        Intent intent = new Intent();

        // The take-shot route sends only a flag extra; the other route reopens the message screen
        // in edit mode with the current hotshot, which SecretMessageActivity reads when nav_back
        // is true.
        if(blnCameFromTakeShot){
            intent.setClass(this, TakeShotActivity.class);
            intent.putExtra("com.valmebex.hotshots.sender_question_back", true);
        } else {
            intent.setClass(this, SecretMessageActivity.class);
            intent.putExtra("com.valmebex.hotshots.nav_back", true);
            intent.putExtra("com.valmebex.hotshots.models.Hotshots", hotshot);
        }

        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.settingBtn:
                    Intent intent = new Intent(this, InformationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btnConfirm:
                    sendToSenderMessageAnswer();
                    break;
            }
        } catch (Exception ex) {
            Utility.logException(ex, TAG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup is logged, and the steps after it are skipped.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_sender_question);

            questionView = (EditText) findViewById(R.id.questionView);
            ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);
            CustomButton btnConfirm = (CustomButton) findViewById(R.id.btnConfirm);

            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (hotshot == null) {
                    hotshot = new Hotshots();
                }
                hotshot = extras.getParcelable("com.valmebex.hotshots.models.Hotshots");
                blnCameFromTakeShot = true;
            } else {
                Utility.ShowNotification(this, getString(R.string.hotshots_data_error));
                btnConfirm.setEnabled(false);
            }

            settingBtn.setOnClickListener(this);
            btnConfirm.setOnClickListener(this);
        } catch (Exception ex) {
            Utility.logException(ex, TAG);
        }
    }

    /**
     * Sets the trimmed question on the received hotshot and starts the answer screen, leaving this
     * one on the stack so a back press returns here.
     */
    public void sendToSenderMessageAnswer() {
        if (verify()) {
            String question = questionView.getText().toString().trim();
            hotshot.setQuestion(question);

            Intent intent = new Intent(this, SenderMessageAnswerActivity.class);
            intent.putExtra("com.valmebex.hotshots.models.Hotshots", hotshot);
            startActivity(intent);
        }
    }
}
