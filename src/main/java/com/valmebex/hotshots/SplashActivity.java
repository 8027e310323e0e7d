/*
 * Shows a splash screen that checks for a network connection and then routes to the main screen or
 * to registration. When offline, initUI builds a custom dialog whose OK button opens system
 * settings and whose cancel button ends the process. Coming back from settings triggers onResume.
 * While still offline, it shows a progress dialog and registers ConnectivityReceiver. The receiver
 * sets blnNetworkAvailable, reruns initUI and unregisters itself once Wi-Fi or mobile is connected
 * or connecting. When online, startHandler waits SPLASH_DURATION, picks the next screen from
 * AppDelegate's isRegistered flag and finishes.
 */
package com.valmebex.hotshots;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valmebex.hotshots.http.ConnectionManager;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;
import com.valmebex.hotshots.views.CustomTextView;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class SplashActivity extends Activity implements
        View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    // ~ Static fields/initializers
    // ---------------------------------------------

    private static final int SPLASH_DURATION = 1500;
    /**
     * Message codes read by DialogHandler: DISPLAY_DIALOG shows alert and HIDE_DIALOG hides it, so
     * the two only need to differ from each other.
     */
    private static final int DISPLAY_DIALOG = 99119;
    private static final int HIDE_DIALOG = 11991;

    // ~ Instance fields
    // --------------------------------------------------------
    private Dialog alert = null;
    /**
     * Set to true by ConnectivityReceiver once a connection appears; initUI and onResume read it
     * to skip the offline prompt.
     */
    private Boolean blnNetworkAvailable = false;
    /**
     * Cleared on the first onPause, so onResume's network checks skip the launch-time resume and
     * only act after the user comes back, for example from settings.
     */
    private Boolean blnFirstStart = true;
    /**
     * Created in onCreate and registered in onResume while offline; the receiver sets this to null
     * itself after unregistering.
     */
    private ConnectivityReceiver mConnReceiver = null;
    /**
     * Created in onCreate before initUI runs; set to null on cancel, so later hideDialog calls
     * from onPause and onDestroy are skipped.
     */
    public DialogHandler mDialogHandler = null;

    private final String TAG = getClass().getSimpleName();

    // ~ Methods
    // --------------------------------------------------------------------

    private static class DialogHandler extends Handler {
        /**
         * Weak reference, so the handler does not keep a destroyed activity alive; get() returns
         * null once the activity is collected.
         */
        WeakReference<SplashActivity> mActivity;
        private final String TAG = getClass().getSimpleName();

        DialogHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        /**
         * A collected activity ends this early. Show is skipped once the activity is finishing,
         * because showing a dialog for a finishing activity can throw. Exceptions are logged, not
         * rethrown.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashActivity theActivity = mActivity.get();

            if (theActivity == null) {
                return;
            }

            try {
                if (msg.what == DISPLAY_DIALOG) {
                    if (!theActivity.isFinishing() && theActivity.alert != null){
                        theActivity.alert.show();
                    }
                } else if (msg.what == HIDE_DIALOG) {
                    if (theActivity.alert != null && theActivity.alert.isShowing()) {
                        theActivity.alert.hide();
                    }
                }
            } catch (Exception e) {
                Utility.logException(e, TAG);
            } // end of inner try-catch
        }

        /**
         * Hides alert directly, without a message; used by onPause and onDestroy. Hiding keeps the
         * dialog object, so a later show can reuse it.
         */
        void hideDialog() {
            SplashActivity theActivity = mActivity.get();

            if(theActivity.alert != null) {
                theActivity.alert.hide();
            }
        }
    }

    /**
     * Listens for connectivity broadcasts while the activity waits for a network, holding the
     * activity weakly like DialogHandler.
     */
    protected static class ConnectivityReceiver extends BroadcastReceiver {
        private WeakReference<SplashActivity> mActivity = null;
        private final String TAG = getClass().getSimpleName();

        public ConnectivityReceiver(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        /**
         * Hands control back to the activity once a network is seen. It stores the state, then
         * reruns initUI, which now takes the startHandler branch because the flag is set. Last, it
         * unregisters. The mConnReceiver check stops a later broadcast from repeating this after
         * the field is cleared.
         */
        private void unregisterListenerOnPositiveResult(Boolean blnCurrentState) {
            SplashActivity activity = mActivity.get();

            if (activity.mConnReceiver != null) {
                try {
                    activity.blnNetworkAvailable = blnCurrentState; // flags it for next onResume's call
                    activity.initUI(); // continues now that we have a network connection
                    activity.unregisterReceiver(activity.mConnReceiver);
                    // Clearing the field makes later calls here and onResume's unregister step
                    // skip the receiver.
                    activity.mConnReceiver = null;
                } catch (Exception e) {
                    Utility.logException(e, TAG);
                }
            } // end if (mConnReceiver != null)
        } // end unregisterListenerOnPositiveResult()

        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean blnWifiState, blnMobileState, blnIsNetAvail = true;

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // a device may lack a wifi or mobile interface, in which case its info is null
            blnWifiState = wifiInfo != null && (wifiInfo.getState() == NetworkInfo.State.CONNECTED
                    || wifiInfo.getState() == NetworkInfo.State.CONNECTING);
            blnMobileState = mobileInfo != null && (mobileInfo.getState() == NetworkInfo.State.CONNECTED
                    || mobileInfo.getState() == NetworkInfo.State.CONNECTING);
            // blnIsNetAvail starts true, so an up Wi-Fi decides alone; otherwise mobile decides.
            // For example, Wi-Fi DISCONNECTED and mobile CONNECTING gives true.
            if (!blnWifiState) {
                blnIsNetAvail = blnMobileState;
            } // end -- if (wifi)

            // While both are down nothing happens, and the receiver stays registered for the next
            // broadcast.
            if (blnIsNetAvail) {
                unregisterListenerOnPositiveResult(blnIsNetAvail);
            } // end -- if (network available)
        } // end onReceive(Context, Intent)
    } // end class ConnectivityReceiver

    /**
     * Either prompts for a network or starts the delayed hand-off. The prompt appears only when
     * ConnectionManager.isOnline reports offline and no connection has been flagged; otherwise
     * startHandler runs. It needs mDialogHandler set, since the prompt is shown through it.
     */
    public void initUI() {
        try {
            if (!ConnectionManager.isOnline(getApplicationContext()) && !blnNetworkAvailable) {
                // A new Dialog is built on each offline pass, replacing any earlier alert.
                alert = new Dialog(SplashActivity.this);
                alert.setContentView(R.layout.alert_dialog);

                Drawable backgroundDrawable = new ColorDrawable();
                backgroundDrawable.setAlpha(251);
                alert.getWindow().setBackgroundDrawable(backgroundDrawable);

                CustomTextView dialogPromptTextView = (CustomTextView) alert.findViewById(R.id.dialog_prompt);
                CustomButton yesButton = (CustomButton) alert.findViewById(R.id.ok);
                CustomButton noButton = (CustomButton) alert.findViewById(R.id.cancel);

                dialogPromptTextView.setText(getText(R.string.network_dialog_prompt));

                // Both buttons route to onClick(View), which tells them apart by view id.
                yesButton.setOnClickListener(SplashActivity.this);
                noButton.setOnClickListener(SplashActivity.this);

                Message msg = mDialogHandler.obtainMessage();
                msg.what = DISPLAY_DIALOG;
                // dispatchMessage calls handleMessage at once on this thread instead of queuing
                // the message, so the dialog is shown before initUI returns.
                mDialogHandler.dispatchMessage(msg);

            }// end if
            else {
                startHandler();
            } // end else
        } catch (Exception e) {
            Utility.logException(e, TAG);
        } // end catch
    } // end initUI()

    /**
     * Cancel listener for the progress dialog from onResume; it dismisses the dialog but leaves
     * the receiver registered.
     */
    public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        } // end if
    } // end onCancel()

    /**
     * Dialog button callback that only dismisses, whichever button was pressed.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        } // end if
    } // end onClick(DialogInterface, int)

    /**
     * OK opens the system settings screen, after which onPause and onResume take over. Cancel
     * hides the prompt, drops the handler and finishes. It then calls System.exit(0), which ends
     * the whole process, not just this activity.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ok:
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    break;
                case R.id.cancel:
                    Message msg = mDialogHandler.obtainMessage();
                    msg.what = HIDE_DIALOG;
                    mDialogHandler.dispatchMessage(msg);

                    // With the handler gone, onPause and onDestroy skip hideDialog during the
                    // shutdown that follows.
                    mDialogHandler = null;
                    finish();
                    System.exit(0);
                    break;
                default:
                    break;
            } // end switch
        } catch (Exception e) {
            Utility.logException(e, TAG);
        } // end catch
    } // end onClick(View)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // requestWindowFeature must run before setContentView, which throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_splash);

        // The handler and receiver must exist before initUI, which uses mDialogHandler and may be
        // undone by the receiver.
        mDialogHandler = new DialogHandler(SplashActivity.this);

        mConnReceiver = new ConnectivityReceiver(SplashActivity.this);

        initUI();
    } // end onCreate(Bundle)

    @Override
    public void onDestroy() {
        super.onDestroy();

        // hideDialog runs while the handler still exists; the dismiss below then releases the
        // dialog.
        if (mDialogHandler != null) {
            mDialogHandler.hideDialog();
        }
        // The alert's window goes with the activity's.
        if (alert != null) {
            alert.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, onResume treats every resume as a return from elsewhere.
        blnFirstStart = false;

        if (mDialogHandler != null){
            mDialogHandler.hideDialog();
        }
    } // end onPause()

    @Override
    protected void onResume() {
        // Local to this call, so the dismiss check in the second branch only sees a dialog created
        // during this same call.
        ProgressDialog progressDialog = null;
        super.onResume();

        // Still offline after coming back: a progress dialog is shown while waiting for a
        // connectivity broadcast. Touching outside does not cancel it, but a back press cancels it
        // through onCancel.
        if (!blnNetworkAvailable && !blnFirstStart) {
            progressDialog = new ProgressDialog(SplashActivity.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(SplashActivity.this);

            progressDialog.show();

            registerReceiver(mConnReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        } // end if

        // A connection was flagged while away, so the receiver is dropped and initUI runs again,
        // reaching startHandler.
        if (blnNetworkAvailable && !blnFirstStart) {
            if (mConnReceiver != null) {
                unregisterReceiver(mConnReceiver);
            } // end if

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } // end if

            initUI();
        } // end if
    } // end onResume()

    /**
     * Starts MainActivity without finishing; the runnable in startHandler finishes this activity
     * afterwards.
     */
    public void showMainActivity() {
        try {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } catch (Exception e) {
            Utility.logException(e, TAG);
        } // end catch
    } // end showMainActivity()

    public void startHandler() {
        /* New Handler to start the Main-Activity
         * and close this Splash-Screen after some seconds. */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getFromMemory is called before isRegistered is read. Any value other than 1
                // sends the user to registration.
                AppDelegate context = (AppDelegate) getApplicationContext();
                context.getFromMemory();

                if(context.isRegistered == 1) {
                    /* Create an intent that will start the main-Activity. */
                    showMainActivity();
                }
                else {
                    startRegistrationActivity();
                }
                /* Kill this SplashScreen Activity. */
                finish();
            }
        }, SPLASH_DURATION);
    } // end startHandler()

    public void startRegistrationActivity() {
        Intent registration_intent = new Intent(this, RegistrationActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing RegistrationActivity in
        // the task and brings that instance forward.
        registration_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(registration_intent);
    }

}// end -- class SplashActivity
