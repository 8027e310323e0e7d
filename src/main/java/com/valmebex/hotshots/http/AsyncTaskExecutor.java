/*
 * Sends one RestRequest off the UI thread through a RestClient: GET when the method name equals
 * "GET" in any case, POST otherwise. Back on the UI thread it derives a status and a numeric code
 * and passes them, with the response, to the IHandler given at construction. The request code is
 * echoed back unchanged so the handler can tell requests apart.
 */
package com.valmebex.hotshots.http;

import android.os.AsyncTask;

import com.valmebex.hotshots.util.Utility;

import java.lang.reflect.Type;

/**
 * An AsyncTask that executes a RestRequest and forwards the response
 * to an IHandler.
 */

public class AsyncTaskExecutor extends AsyncTask<RestRequest, Void, RestResponse> {
    private String TAG = this.getClass().getName();
    private final IHandler handler;
    private final int requestCode;
    private final Type outputClass;

    public AsyncTaskExecutor(IHandler mHandler, int reqCode, Type oClass) {
        handler = mHandler;
        requestCode = reqCode;
        outputClass = oClass;
    }

    @Override
    protected RestResponse doInBackground(RestRequest... params) {
        // Only the first request passed to execute is used.
        RestRequest restRequest = params[0];
        RestClient client = new RestClient();
        RestResponse restResponse = null;
        try {

            // Before sending request check whether the task was cancelled
            if (isCancelled() == false) {
                if (restRequest.getMethodType().equalsIgnoreCase("GET")) {
                    restResponse = client.get(restRequest);
                } else {
                    restResponse = client.post(restRequest);
                }
            }

        } catch (Exception e) {
            // Exceptions are logged and leave restResponse null.
            Utility.logException(e, TAG);
        } finally {
            Utility.logMessage(TAG, "AsyncTaskExecutor RestResponse ->: " + restResponse);
        }
        return restResponse;
    }

    @Override
    protected void onPostExecute(RestResponse result) {
        super.onPostExecute(result);

        // parse the response
        int responseCode = 30;

        // responseCode starts at 30 and keeps that unless set below: 200 on success, 550 for
        // content "Server Error", 400 for content "400".
        if (result != null && result.getStatusCode() == RestResponse.StatusCode.SUCCESS) {

            // The expected output type is handed to the response before the handler sees it.
            result.setOutput(outputClass);
            result.setStatusCode(RestResponse.StatusCode.SUCCESS);
            responseCode = 200;

        } else if (result != null) {

            // Any non-null content on a non-success response marks it FAILURE even when neither
            // text matches; with null content the status from RestClient is left as is.
            if (result.getContent() != null) {
                if (result.getContent().equalsIgnoreCase("Server Error")) {
                    responseCode = 550;
                } else if(result.getContent().equalsIgnoreCase("400")) {
                    responseCode = 400;
                }
                // it is failure
                result.setStatusCode(RestResponse.StatusCode.FAILURE);
            }
        } else {
            Utility.logMessage(TAG, "AsyncTask->onPostExecute -> edge case encountered!");
        }

        // a missing response is reported as a failure
        RestResponse.StatusCode statusCode = result != null ? result.getStatusCode() : RestResponse.StatusCode.FAILURE;
        // The handler is called on every path, including a null result, which arrives with FAILURE
        // and code 30.
        Utility.logMessage(TAG,
                requestCode + ", " + statusCode + ", " + responseCode + ", " + result);
        // forward the response to the handler
        handler.onResponse(requestCode, statusCode, responseCode, result);
    }
}
