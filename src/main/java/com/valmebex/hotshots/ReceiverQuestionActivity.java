/*
 * Shows the question of a received message and leads on to the answer screen. The message model
 * arrives as a parcelable extra, its question fills the view, and for certain chance counts a read
 * update is sent through RootActivity's sendRequest. The answer button forwards the same model to
 * ReceiverAnswerActivity, and back drops the model and returns to MainActivity.
 */
package com.valmebex.hotshots;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.http.models.MessageUpdateResponse;
import com.valmebex.hotshots.models.MessageUpdate;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;

import java.lang.reflect.Type;

public class ReceiverQuestionActivity extends RootActivity implements View.OnClickListener {

	/**
	 * Null when the intent carries no extras; otherwise forwarded unchanged to the answer screen.
	 */
	private MessageListResponse messageListResponse = null;
	/**
	 * True when ReceiverAnswerActivity's goBack opened this screen, since it sets that extra.
	 */
	private boolean blnReceiverAnswer = false;
	private final String TAG = this.getClass().getSimpleName();

    /**
     * Oncreate method for the ReceiverQuestionActivity
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.setContentView(R.layout.activity_receiver_question);
		EditText question = (EditText) this.findViewById(R.id.questionView);
		ImageButton btnSetting 	= (ImageButton) this.findViewById(R.id.settingBtn);
		CustomButton answerBtn 	= (CustomButton) this.findViewById(R.id.btnAnswer);

		try {
            Bundle extras = this.getIntent().getExtras();

            if (extras != null) {
                messageListResponse = extras.getParcelable("com.valmebex.hotshots.http.models.MessageListResponse");
                blnReceiverAnswer 	= extras.getBoolean("com.valmebex.hotshots.receiver_answer", false);

                if (messageListResponse != null) {
                    // A blank question leaves the view's layout text in place.
                    if (!messageListResponse.getQuestion().equals("")) {
                        question.setText(messageListResponse.getQuestion());
                    }
                }
            }

			answerBtn.setOnClickListener(this);
			btnSetting.setOnClickListener(this);

            Utility.logMessage(TAG, "Message chances: " + String.valueOf(messageListResponse.getChances()));
            Utility.logMessage(TAG, "Came from ReceiverAnswer: " + String.valueOf(blnReceiverAnswer));

            // Mark the message as read when its chances are 3 or 10
			if (messageListResponse.getChances() == 3 || messageListResponse.getChances() == 10) {
                updateMessageRead();
            }
		}
		catch (Exception e) {
			Utility.logException(e, TAG);
		}
	}


    /**
     * This method will handle all of the button presses associated with the ReceiverQuestionActivity class
     * @param view the view that was selected
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        int button = view.getId();

        try {
            switch (button) {
                case R.id.btnAnswer:
                    intent = new Intent(this, ReceiverAnswerActivity.class);
                    // The answer screen gets the same model, including its current chances.
                    intent.putExtra("com.valmebex.hotshots.http.models.MessageListResponse", messageListResponse);
                    break;

                case R.id.settingBtn:
                    intent = new Intent(this, InformationActivity.class);
                    break;
            }

            if (intent != null) {
                this.startActivity(intent);
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }


    /**
     * This is the override of the back key
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * Drops the model and returns to MainActivity whichever screen came before.
     */
    private void goBack() {
        messageListResponse = null;

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
        this.finish();
    }

	/**
	 * Send a request to the server marking this message as read
	 */
	private void updateMessageRead() {

        // Offline, the prompt is shown and no request is queued or retried.
        if (!Utility.isNetworkOnline(getApplicationContext())) {
            Utility.ShowNotification(this, getString(R.string.hotshot_networking_prompt));
            return;
        }

        try {
            // TypeToken captures MessageUpdateResponse as a reflective Type that Gson can
            // deserialize the reply into.
            Type responseType = new TypeToken<MessageUpdateResponse>(){}.getType();

            // Only the user id and message id are set on the update.
            MessageUpdate messageUpdate = new MessageUpdate();
            messageUpdate.setUserID(messageListResponse.getUserId());
            messageUpdate.setMessageId(messageListResponse.getMessageId());

            sendRequest(29, messageUpdate, responseType);
        }
        catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }
}
