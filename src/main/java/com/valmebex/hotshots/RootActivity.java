package com.valmebex.hotshots;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.valmebex.hotshots.http.AppParser;
import com.valmebex.hotshots.http.AsyncTaskExecutor;
import com.valmebex.hotshots.http.IHandler;
import com.valmebex.hotshots.http.RequestCreator;
import com.valmebex.hotshots.http.RestResponse;
import com.valmebex.hotshots.http.UiUpdator;
import com.valmebex.hotshots.http.request.GeneralRequest;
import com.valmebex.hotshots.util.Utility;

import java.lang.reflect.Type;

/**
 * Base of every screen but the splash: sends GeneralRequests in the background, hands the parsed
 * reply to updateUI and holds the one shared progress dialog.
 */
public class RootActivity extends Activity implements IHandler, UiUpdator {

    /**
     * Static so the static handlers of the screens can close it through dismissDialog and
     * hideProgressDialog.
     */
    protected static ProgressDialog progressDialog;
    /**
     * Defaults to this. Each sendRequest replaces it, so with two requests in flight both replies
     * go to the last updator.
     */
    private UiUpdator uiUpdator = this;
    private final String TAG = getClass().getSimpleName();

    /**
     * Posts the simple fields of data under the action that requestId names; the reply is parsed
     * into type and passed to updateUI with the same requestId.
     */
    public void sendRequest(int requestId, Object data, Type type) {
        // This activity is both the updator and the handler that receives the reply in onResponse.
        sendRequest(this, requestId, new GeneralRequest(requestId, data, this), type);
    }

    @Override
    public void sendRequest(UiUpdator updator, int httpRequestCode, final RequestCreator request,
            Type outputClass) {
        uiUpdator = updator;
        // createRequest runs on the calling thread, before the task starts.
        new AsyncTaskExecutor(this, httpRequestCode, outputClass).execute(request.createRequest());
    }

    @Override
    public void onResponse(int requestCode, RestResponse.StatusCode statusCode, int responseCode,
            RestResponse output) {
        Type parsed = null;

        try {
            // Only a successful reply is parsed; a failure reaches updateUI with null.
            if (statusCode == RestResponse.StatusCode.SUCCESS && output != null) {
                // A parse error is logged and leaves parsed null, so updateUI sees it the same way
                // as a failure.
                parsed = new AppParser().parse(output.getContent(), output.getOutput());
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }

        // Called for failures too, so every updateUI must accept a null response.
        uiUpdator.updateUI(requestCode, statusCode, responseCode, parsed);
    }

    /**
     * Screens that send a request without overriding this ignore its result.
     */
    @Override
    public void updateUI(int requestCode, RestResponse.StatusCode status, int responseCode, Type response) {
        Utility.logMessage(TAG, "updateUI: " + requestCode + ", " + status + ", " + responseCode);
    }

    public void showProgressDialog() {
        // Closes any earlier dialog first, since the one static field tracks only the latest.
        dismissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new RootActivityCancelListener());
        progressDialog.show();
    }

    public void showProgressDialog(String message) {
        dismissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new RootActivityMessageCancelListener());
        progressDialog.show();
    }

    static void cancelDialog(DialogInterface dialog) {
        dialog.cancel();
    }

    static void cancelMessageDialog(DialogInterface dialog) {
        dialog.cancel();
    }

    public static void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // The activity that owns the dialog may already be gone.
            Utility.logException(e, RootActivity.class.getSimpleName());
        }
        // Cleared even when dismiss threw, so no dialog of a finished activity is held.
        progressDialog = null;
    }

    public static void hideProgressDialog() {
        dismissDialog();
    }
}
