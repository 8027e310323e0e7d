/*
 * Runs the answer screen for a received message: the message model arrives as a parcelable extra,
 * its chance count seeds a local guess counter, and each non-blank submission spends one guess.
 * The answer is hashed and compared locally against the stored answer, then reported to the server
 * on a MessageAnswerResponseThread. Server results come back through UpdateAnswerHandler, which
 * either opens the sender's payload or shows the try-again panel. An image payload is fetched by
 * ImageDownloaderThread and delivered through OriginalImageHandler. Three panels (answer, try
 * again, delete) are swapped by visibility, and both handlers hold the activity weakly, paused,
 * resumed and rebound in step with the lifecycle.
 */
package com.valmebex.hotshots;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valmebex.hotshots.http.PauseHandler;
import com.valmebex.hotshots.http.UiUpdator;
import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.util.SimpleSHA1;
import com.valmebex.hotshots.util.StringUtilities;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.util.ViewGroupUtilities;
import com.valmebex.hotshots.views.CustomButton;
import com.valmebex.hotshots.views.CustomTextView;
import com.valmebex.hotshots.workerThreads.ImageDownloaderThread;
import com.valmebex.hotshots.workerThreads.MessageAnswerResponseThread;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class ReceiverAnswerActivity extends RootActivity implements UiUpdator, View.OnClickListener {
	
	/**
	 * Guesses left, seeded from the message's chances in onCreate; one is spent before the server
	 * is told, and one is handed back when a send fails or the network is offline.
	 */
	private int guesses = 0;
	private EditText answer;
	private LinearLayout llAnswer, llTryAgain, llDelete;
    /**
     * Created anew for each submission in updateMessageGuessAttempt, so it stays null until the
     * first answer is sent; the lifecycle methods guard on that.
     */
    private UpdateAnswerHandler updateAnswerHandler = null;
	/**
	 * Model of the message being answered; showDelete sets it to null, after which goBack routes
	 * to MainActivity instead of the question screen.
	 */
	private MessageListResponse messageListResponse = null;


    private final String TAG = this.getClass().getSimpleName();

    /**
     * Receives the outcome of the original-image download and, on success, passes the downloaded
     * path on so the activity can open HotShotsActivity; any other result shows a download-problem
     * notice.
     */
    private static class OriginalImageHandler extends PauseHandler {
        private final String TAG = getClass().getSimpleName();
        private WeakReference<ReceiverAnswerActivity> mActivity;

        OriginalImageHandler(ReceiverAnswerActivity activity) {
            mActivity = new WeakReference<>(activity);
            Utility.logMessage(TAG, "OriginalImageHandler instantiated");
        }

        @Override
        protected void processMessage(Message msg) {
            try {
                ReceiverAnswerActivity activity;

                hideProgressDialog();
                activity = mActivity.get();

                // A null message and any what other than success both end in the same notice.
                if (msg != null) {
                    switch (msg.what) {
                        case ImageDownloaderThread.IMAGE_DOWNLOADER_SUCCESS:
                            // Only a String payload is taken as the image path; a success carrying
                            // any other object does nothing.
                            if (msg.obj instanceof String) {
                                activity.sendToHotshotsActivity((String) msg.obj);
                            }

                            break;
                        default:
                            Utility.ShowNotification(activity.getBaseContext(), activity.getString(R.string.original_image_dload_problem));
                            break;
                    }
                }
                else {
                    Utility.ShowNotification(activity.getBaseContext(), activity.getString(R.string.original_image_dload_problem));
                }
            }
            catch (Exception e) {
                // Any exception raised while handling the message is logged and swallowed.
                Utility.logException(e, TAG);
            }
        }

        @Override
        protected boolean storeMessage(Message message) {
            // Every message is accepted for storage, whatever its what or obj.
            return true;
        }

        /**
         * Lets onResume rebind the handler to the current activity and onDestroy clear it.
         */
        final void setActivity(ReceiverAnswerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

    }


    /**
     * Shows a progress dialog while the answer attempt is sent and handles the server's result
     */
    static class UpdateAnswerHandler extends PauseHandler {
        private WeakReference<ReceiverAnswerActivity> mActivity = null;
        private ProgressDialog progressDialog = null;

        private final String TAG = this.getClass().getSimpleName();

        /**
         * Posts a ReceiverAnswerRunnable built from this handler and the activity onto the UI
         * thread; if the weak reference is already empty nothing is posted.
         */
        UpdateAnswerHandler(ReceiverAnswerActivity activity) {
            mActivity = new WeakReference<>(activity);
            ReceiverAnswerActivity aa = mActivity.get();
            Utility.logMessage(TAG, "UpdateAnswerHandler instantiated");

            if (aa != null) {
                aa.runOnUiThread(new ReceiverAnswerRunnable(this, aa));
            }
        }

        /**
         * Builds a fresh dialog on each call, replacing any earlier one; touches outside cannot
         * dismiss it, and a cancel goes to ReceiverAnswerCancelListener.
         */
        final void showProgressDialog(ReceiverAnswerActivity aa) {

            progressDialog = new ProgressDialog(aa);
            progressDialog.setMessage("Updating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new ReceiverAnswerCancelListener());
            progressDialog.show();
        }

        /**
         * Cancelling the dialog also fires its OnCancelListener.
         */
        static void cancelDialog(DialogInterface dialog) {
            dialog.cancel();
        }

        @Override
        protected void processMessage(Message message) {

            try {
                ReceiverAnswerActivity aa = mActivity.get();

                Utility.logMessage(TAG, "Result of server activity " + message.obj);

                // The success payload is cast to String and every double quote removed, so a
                // quoted reply "correct" compares equal to correct ignoring case; an empty result
                // triggers nothing.
                if (message.what == MessageAnswerResponseThread.MESSAGE_SUCCESS) {
                    String result = (String) message.obj;
                    Utility.logMessage(TAG,"Result equals: " + result);
                    result = result.replaceAll("\"", "");

                    if (!result.equals("")) {
                        if (result.equalsIgnoreCase("correct")) {
                            Utility.logMessage(TAG, "calling rAA.loadSendersPayload()");
                            aa.loadSendersPayload();
                        }

                        // An incorrect reply shows the try-again panel only while guesses remain.
                        if (result.equalsIgnoreCase("incorrect") && aa.validateUserSufficientGuesses()) {
                            Utility.logMessage(TAG, "calling rAA.showTryAgain()");
                            aa.showTryAgain();
                        }
                    }
                }

                if (message.what == MessageAnswerResponseThread.MESSAGE_FAIL) {
                    // A failed send gives the guess spent in submitAnswer back to the local
                    // counter.
                    aa.guesses = aa.guesses + 1;
                    Utility.ShowNotification(aa, aa.getString(R.string.inadequate_response));
                }

                // The dialog is dismissed whatever the result, but only if showProgressDialog
                // created it and it is still on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            catch (Exception e) {
                Utility.logException(e, TAG);
            }
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        final void setActivity(ReceiverAnswerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
    }

    /**
	 * Sets up the answer screen for the message passed in the intent
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_reciver_answer);

        try {
            CustomButton sendAnswer = (CustomButton) this.findViewById(R.id.btnSubmit);
            CustomButton tryAgain 	= (CustomButton) this.findViewById(R.id.btnTryAgain);
            CustomButton btnBack 	= (CustomButton) this.findViewById(R.id.btnBack);
            ImageButton btnSetting 	= (ImageButton) this.findViewById(R.id.settingBtn);

            sendAnswer.setOnClickListener(this);
            tryAgain.setOnClickListener(this);
            btnBack.setOnClickListener(this);
            btnSetting.setOnClickListener(this);

            llAnswer 	= (LinearLayout) this.findViewById(R.id.llReceiverAnswer);
            llTryAgain 	= (LinearLayout) this.findViewById(R.id.llTryAgain);
            llDelete 	= (LinearLayout) this.findViewById(R.id.llDelete);

            answer = (EditText) this.findViewById(R.id.answer);

            Bundle extras = this.getIntent().getExtras();

            if (extras != null) {

                Utility.logMessage(TAG, "Extras has content - getting Bundle extras!");
                // The model is read under its fully qualified class name, the same key every
                // intent in this flow uses.
                messageListResponse = extras.getParcelable("com.valmebex.hotshots.http.models.MessageListResponse");

                if (messageListResponse != null) {
                    // Chances become the guess budget; zero or less means the message is spent,
                    // e.g. chances 0 makes validateUserSufficientGuesses false and only the delete
                    // panel is shown.
                    guesses = messageListResponse.getChances();

                    if (!validateUserSufficientGuesses()) {
                        showDelete();
                    }
                }
            }
            else {
                // Without extras there is no message to answer, so the delete panel is shown.
                showDelete();
            }

            Utility.logMessage(TAG, "ReceiverAnswerActivity -> onCreate complete");
        }
        catch (Exception e) {
            Utility.logException(e,TAG);
        }
	}

    /**
     * This method will handle all of the button presses associated with the ReceiverAnswerActivity class
     * @param view the view that was selected
     */
    @Override
    public void onClick(View view) {
        // Submit and try-again act in place; back and settings pick an Intent started after the
        // switch, and an unknown id leaves intent null so nothing starts.
        Intent intent = null;
        int button = view.getId();

        try {
            switch (button) {
                case R.id.btnSubmit:
                    submitAnswer();
                    break;
                case R.id.btnTryAgain:
                    showAnswerView();
                    break;
                case R.id.btnBack:
                    intent = new Intent(this, MainActivity.class);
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
	 * Confirm that the user has entered something in the field for answering the question
	 */
	private void submitAnswer() {
		// Example with 1 guess left and a wrong answer: guesses drop to 0, chances are set to 0,
		// no hash matches, false is reported, and with 0 left showDelete runs.
		if (validateUserSufficientGuesses()) {
			Utility.logMessage(TAG, "User has sufficient guesses: " + String.valueOf(guesses));
			
			// Trimming first means whitespace-only input counts as empty.
			String userAnswer = answer.getText().toString().trim();			
			
			if (validateUserInput(userAnswer)) {
				// The guess is spent and copied into the model before the hash check, so the model
				// handed to the answer thread already carries the reduced count.
				decrementUserGuesses();
				messageListResponse.setChances(guesses);
				Utility.logMessage(TAG, "Answer Input Validated");
				
				if (validateUserGuess(userAnswer)) {
					Utility.logMessage(TAG, "User Guess is correct, Display Original Image");

					// No panel changes here; the payload opens only when the server replies
					// correct through UpdateAnswerHandler.
					updateMessageGuessAttempt(true);
				}
				else {
					// The attempt is reported before showDelete, because showDelete sets
					// messageListResponse to null and the report needs the model.
					updateMessageGuessAttempt(false);
					Utility.logMessage(TAG, "Guess Incorrect, display try again");
					if (validateUserSufficientGuesses()) {
						Utility.logMessage(TAG, "Sufficient guesses remaining");
						showTryAgain();
					}
					else {
						Utility.logMessage(TAG, "Insufficient guesses remaining, deleting payload");
						showDelete();
					}	
				}
			}
			else {
                Utility.ShowNotification(this, getString(R.string.answer_prompt));
			}
		}
		else {
			showDelete();
		}		
	}

    /**
     * This is the override of the back key
     */
    @Override
    public void onBackPressed() {
        // The default handling runs first, then goBack starts the next screen and finishes this
        // one.
        super.onBackPressed();
        Utility.logMessage(TAG, "User attempted screen shot of the hotshot");
        goBack();
    }

	/**
	 * Track if the user has the appropriate back key and then take appropriate action
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so goBack runs directly; other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utility.logMessage(TAG, "User has pressed the hardware back key");
            goBack();           
			return true;
		}

        return super.onKeyDown(keyCode, event);
	}


    private void goBack() {
        Intent intent;

        // The question screen gets the model with its current chances plus a flag marking that the
        // answer screen sent it.
        if (messageListResponse != null ) {
            intent = new Intent(this, ReceiverQuestionActivity.class);
            intent.putExtra("com.valmebex.hotshots.http.models.MessageListResponse", messageListResponse);
            intent.putExtra("com.valmebex.hotshots.receiver_answer", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        else {
            // After showDelete the model is null, so the user lands on MainActivity.
            intent = new Intent(this, MainActivity.class);
        }

        this.startActivity(intent);
        this.finish();
    }

	/**
	 * Send the result of the user's guess to the server
	 */
	private void updateMessageGuessAttempt(boolean validated) {
		Utility.logMessage(TAG, "User's guess was: " + String.valueOf(validated));

        // Example: 1 guess left, spent to 0, offline restores 1, and submitAnswer then shows try
        // again with 1 remaining.
        if (!Utility.isNetworkOnline(getApplicationContext())) {
            Utility.ShowNotification(this, getString(R.string.hotshot_networking_prompt));
            // Nothing was sent, so the guess is given back, as for an inadequate response.
            guesses = guesses + 1;
            messageListResponse.setChances(guesses);
            return;
        }

        try {
            // A new handler per attempt, kept in the field so the lifecycle methods can pause,
            // resume and rebind it.
            updateAnswerHandler = new UpdateAnswerHandler(this);
            MessageAnswerResponseThread answerThread = new MessageAnswerResponseThread(this, updateAnswerHandler, messageListResponse, validated);
            answerThread.start();
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }


	/**
	 * Appropriate method for verifying that the user guessed the correct solution
     * @param text the string of text to validate against the answer
     * @return weather or not the answer and text are or are not the same
	 */
    private boolean validateUserGuess(String text) {
		
		boolean blnValidated = false;
		String encryptedText = "";

        // Text must be non-empty because substring(0, 1) needs a first character, which
        // submitAnswer guarantees; for "paris" the variants include "paris", "PARIS" and "Paris".
        List<String> answerPossibilities = Arrays.asList(text,
                                                        text.toLowerCase(),
                                                        text.toUpperCase(),
                                                        StringUtilities.capitalizeFully(text),
                                                        text.substring(0, 1).toUpperCase() + text.substring(1));


		try {
            for (String possibleAnswer : answerPossibilities) {
                // Each variant is hashed with SimpleSHA1 and compared with the trimmed stored
                // answer; the first match ends the loop.
                encryptedText = SimpleSHA1.SHA1(possibleAnswer);
                Utility.logMessage(TAG, "Encrypted: " + encryptedText);

                if (encryptedText.equals(messageListResponse.getAnswer().trim())) {
                    blnValidated = true;
                    break;
                }
            }

            Utility.logMessage(TAG,"What it should equal: " + messageListResponse.getAnswer().trim());
		}
		catch (Exception e) {
			// Any failure while hashing or reading the stored answer counts as a wrong guess.
			Utility.logException(e, "Problem encountered during encryption of answer text");
			return false;
		}

		Utility.logMessage(TAG, "Do we have a match: " + String.valueOf(blnValidated));
		return blnValidated;
	}
	
	/**
	 * Exclude a blank response before it is processed
     * @param text from the answer field
     * @return false if the answer is empty, true otherwise
	 */
	private boolean  validateUserInput(String text){		
		return !text.equals("");
	}


    /**
     * Simple true/false based on if the user has guesses left
     * @return whether or not the user has guesses left
     */
	private boolean validateUserSufficientGuesses(){
		// Zero and negative counts both mean no guesses left.
		return guesses > 0;

	}

    /**
     * Use up one of the user's guesses
     */
    protected void decrementUserGuesses() {
        // No lower bound here; submitAnswer only calls this after checking guesses > 0.
        guesses--;
    }

    /**
     * Open the secret message, or download the original image that was intended for this question
     */
    public void loadSendersPayload() {
        try {
            // A null secret flag opens nothing; "Y" in any case after trimming opens
            // SecretMessageActivity, and any other value means an image payload.
            if (messageListResponse.getSecret() != null) {
                if (messageListResponse.getSecret().trim().equalsIgnoreCase("Y")) {
                    Intent sendSecretMessageActivityIntent = new Intent(this, SecretMessageActivity.class);
                    sendSecretMessageActivityIntent.putExtra("com.valmebex.hotshots.http.models.MessageListResponse", messageListResponse);
                    this.startActivity(sendSecretMessageActivityIntent);
                    this.finish();
                }
                else {
                    // The download runs only when an original image reference is present and
                    // non-empty; its result reaches originalImageHandler, which passes a path to
                    // sendToHotshotsActivity.
                    if ((messageListResponse.getOriginalImage() != null && !messageListResponse.getOriginalImage().equals(""))) {
                        ImageDownloaderThread idThread = new ImageDownloaderThread(messageListResponse, this.getApplicationContext(), originalImageHandler);
                        idThread.start();
                    }
                }
            }
        }
        catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }


	/**
	 * Display the view appropriately for the delete button
	 */
	public void showDelete() {
        Utility.logMessage(TAG, "showDelete - message has been deleted");
		llAnswer.setVisibility(View.INVISIBLE);
		llTryAgain.setVisibility(View.INVISIBLE);
		llDelete.setVisibility(View.VISIBLE);
		ViewGroupUtilities.setViewGroupChildrenVisibility(llDelete, View.VISIBLE);

        // Dropping the model makes goBack return to MainActivity.
        messageListResponse = null;
    }
	
	/**
	 * Prepare the view appropriately for the Try Again Message
	 */
	public void showTryAgain(){	

        Utility.logMessage(TAG, "showTryAgain() Setting ViewGroup Visibility");
    	CustomTextView guessText = (CustomTextView) this.findViewById(R.id.guessText);
    	// getQuantityString picks the plural form for guesses and also fills it in as the format
    	// argument, so 2 yields the plural text with 2.
    	guessText.setText(getResources().getQuantityString(R.plurals.remaining_guesses, guesses, guesses));	
		
		llAnswer.setVisibility(View.INVISIBLE);
		llDelete.setVisibility(View.INVISIBLE);
		llTryAgain.setVisibility(View.VISIBLE);		
		ViewGroupUtilities.setViewGroupChildrenVisibility(llTryAgain, View.VISIBLE);
		
	}


    /**
     * Configure the view appropriately for the answer screen
     */
    private void showAnswerView() {
        Utility.logMessage(TAG, "showAnswerView Setting ViewGroup Visibility");
        // Reopens the answer panel from try again; the text already typed stays in the field.
        llTryAgain.setVisibility(View.INVISIBLE);
        llDelete.setVisibility(View.INVISIBLE);
        llAnswer.setVisibility(View.VISIBLE);
        ViewGroupUtilities.setViewGroupChildrenVisibility(llAnswer, View.VISIBLE);
    }

    /**
     * Initialised with the instance, so it exists before onCreate and before any download starts;
     * only its activity reference changes later.
     */
    private final OriginalImageHandler originalImageHandler = new OriginalImageHandler(this);

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding before resume makes any message handled after resuming act on this instance.
        originalImageHandler.setActivity(this);
        originalImageHandler.resume();
        if (updateAnswerHandler != null) {
            updateAnswerHandler.setActivity(this);
        }
        if (updateAnswerHandler != null) {
            updateAnswerHandler.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        originalImageHandler.pause();
        if (updateAnswerHandler != null) {
            updateAnswerHandler.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the references means a handler outliving this activity refers to nothing.
        originalImageHandler.setActivity(null);
        if (updateAnswerHandler != null) {
            updateAnswerHandler.setActivity(null);
        }
    }

    protected void sendToHotshotsActivity(String imagePath) {
		Intent hotShotsActivityIntent = new Intent(this, HotShotsActivity.class);
		// The image path travels under its own key next to the model; finishing removes this
		// screen from the back stack.
		hotShotsActivityIntent.putExtra("com.valmebex.hotshot", imagePath);
        hotShotsActivityIntent.putExtra("com.valmebex.hotshots.http.models.MessageListResponse", messageListResponse);
		this.startActivity(hotShotsActivityIntent);
		this.finish();
    }


    
}
