package com.valmebex.hotshots;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valmebex.hotshots.http.PauseHandler;
import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.DisplayHotshotListener;
import com.valmebex.hotshots.views.StateObserver;
import com.valmebex.hotshots.workerThreads.MessageAnswerResponseThread;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows the sender's original image only while the user holds the screen; letting go closes the
 * shot for good.
 */
public class HotShotsActivity extends RootActivity implements View.OnTouchListener {

    /**
     * Shown and hidden by StateObserver.
     */
    public ImageView hotshots;
    /**
     * Stays null without extras. No view report is sent then, and a landscape image is turned by
     * 90 degrees.
     */
    private MessageListResponse messageListResponse = null;
    private UpdateAnswerHandler updateAnswerHandler = null;
    private final String TAG = getClass().getSimpleName();

    /**
     * Shows a progress dialog while the view of the shot is reported to the server
     */
    static class UpdateAnswerHandler extends PauseHandler {
        /**
         * Weak, so the worker thread holding this handler does not keep a closed activity alive.
         * setActivity swaps it as the activity resumes or is destroyed.
         */
        private WeakReference<HotShotsActivity> mActivity = null;
        private ProgressDialog progressDialog = null;

        private final String TAG = this.getClass().getSimpleName();

        UpdateAnswerHandler(HotShotsActivity activity) {
            mActivity = new WeakReference<>(activity);
            HotShotsActivity hs = mActivity.get();

            if (hs != null) {
                hs.runOnUiThread(new HotShotsAnswerRunnable(this, hs));
            }
        }

        final void showProgressDialog(HotShotsActivity hs) {
            progressDialog = new ProgressDialog(hs);
            progressDialog.setMessage("Updating");
            // A touch outside does not close it, but the back key still cancels it through
            // HotShotsCancelListener.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new HotShotsCancelListener());
            progressDialog.show();
        }

        static void cancelDialog(DialogInterface dialog) {
            dialog.cancel();
        }

        @Override
        protected void processMessage(Message message) {
            try {
                Utility.logMessage(TAG, "Result of server activity " + message.obj);

                // progressDialog is null when showProgressDialog never ran, so it is checked
                // before isShowing.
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
            // Returning true keeps every message that arrives while paused, to be processed after
            // resume, so the dialog still gets closed.
            return true;
        }

        final void setActivity(HotShotsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the image out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_hotshots);

        hotshots = (ImageView) findViewById(R.id.hotshots);
        hotshots.setVisibility(View.INVISIBLE);
        // The image view is hidden, so the whole screen takes the touches.
        findViewById(android.R.id.content).setOnTouchListener(this);

        try {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                messageListResponse = extras.getParcelable("com.valmebex.hotshots.http.models.MessageListResponse");
                File file = new File(extras.getString("com.valmebex.hotshot", ""));

                if (file.exists()) {
                    // decodeFile gives null for a file it cannot read as an image. The file is
                    // deleted all the same.
                    Bitmap aBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    if (aBitmap != null) {
                        // Turned upright as BlurImageActivity turns the blurred copy: landscape
                        // images by the sent angle, or by 90 degrees when it is 0.
                        if (aBitmap.getHeight() <= aBitmap.getWidth()) {
                            int angle = (messageListResponse != null && messageListResponse.getImageangle() != 0) ? messageListResponse.getImageangle() : 90;
                            Matrix matrix = new Matrix();
                            matrix.postRotate(angle);
                            // The turn swaps the sides: a 1600x1200 image turned 90 degrees
                            // becomes 1200x1600. A square image is turned too.
                            aBitmap = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
                        }
                        hotshots.setImageBitmap(aBitmap);
                    }
                    // Delete the downloaded original from the phone
                    file.delete();
                }

                if (messageListResponse != null) {
                    // The handler exists only with a message, which is why the lifecycle methods
                    // check it for null.
                    updateAnswerHandler = new UpdateAnswerHandler(this);
                    new MessageAnswerResponseThread(this, updateAnswerHandler, messageListResponse, true).start();
                }
            }
        }
        catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }

    /**
     * The image shows while a finger is down; lifting it hides the image and closes the shot.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked drops the pointer index, so a second finger lifting gives
        // ACTION_POINTER_UP. Only the last finger up closes the shot.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setUserLongPressing(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setUserLongPressing(false);
                // ACTION_CANCEL, as when the system takes over the gesture, closes the shot just
                // like a lift.
                showCloseDialog();
                break;
        }

        // Consuming ACTION_DOWN is what makes the later ACTION_UP arrive here.
        return true;
    }

    /**
     * StateObserver acts on the first change only, so each change gets a fresh listener and
     * observer.
     */
    private void setUserLongPressing(boolean blnPressing) {
        DisplayHotshotListener hotshotListener = new DisplayHotshotListener(!blnPressing);
        StateObserver observer = new StateObserver(hotshotListener);
        // Set before the state change below, which the observer acts on.
        observer.setActivity(this);
        hotshotListener.getStates().get(0).setUserLongPressing(blnPressing);
    }

    private void showCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.hotshot_closed));
        // Not cancelable, so OK is the only way out and always leads back to MainActivity.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new HotShotsClickListener(this));
        builder.show();
    }

    final void onCloseDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity is brought back and the screens above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Back closes the shot the same way as lifting the finger.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never just finishes this screen.
        showCloseDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateAnswerHandler != null) {
            // Messages from the report thread wait while paused.
            updateAnswerHandler.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updateAnswerHandler != null) {
            // Points the handler at this instance before resuming, in case the activity was
            // rebuilt.
            updateAnswerHandler.setActivity(this);
            updateAnswerHandler.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateAnswerHandler != null) {
            // Drops the reference so the handler, still held by the thread, no longer reaches this
            // activity.
            updateAnswerHandler.setActivity(null);
        }
    }
}
