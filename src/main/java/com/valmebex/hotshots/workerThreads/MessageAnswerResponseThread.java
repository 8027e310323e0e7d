/*
 * Sends one "answer" request for a received message on a background thread, with the message id,
 * the sender's user id and the success flag. The handler then gets MESSAGE_SUCCESS with the
 * trimmed response text in obj, or MESSAGE_FAIL when that text is empty. A null
 * messageListResponse skips the request and reports failure.
 */
package com.valmebex.hotshots.workerThreads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.network.RequestManager;
import com.valmebex.hotshots.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageAnswerResponseThread extends Thread {

	private Context mContext = null;
	private Handler mHandler = null;
	private MessageListResponse messageListResponse = null;
	private boolean mSuccess = false;

	public final static int MESSAGE_SUCCESS = 120;
	public final static int MESSAGE_FAIL = 121;

	public MessageAnswerResponseThread(Context context, Handler mHandler,
									   MessageListResponse messageListResponse, boolean success) {
		super("MessageAnswerResponseThread");

		this.mContext = context;
		this.mHandler = mHandler;
		this.messageListResponse = messageListResponse;
		this.mSuccess = success;
	}

	public void run() {

		List<NameValuePair> nVPairs = new ArrayList<NameValuePair>();
		// Starts empty so a null messageListResponse skips the request and falls through to failure.
		String response = "";

		if (messageListResponse != null) {

			nVPairs.add(new BasicNameValuePair("action", "answer"));
			nVPairs.add(new BasicNameValuePair("message_id", messageListResponse.getMessageId()));
			// String.valueOf sends the flag as the text "true" or "false".
			nVPairs.add(new BasicNameValuePair("success_status", String.valueOf(mSuccess)));
			nVPairs.add(new BasicNameValuePair("sender_user_id", messageListResponse.getUserId()));
			response = RequestManager.sendRequest(mContext, nVPairs);
		}

		// Trimming makes a whitespace-only reply such as " \n" count as empty, so it is reported
		// as failure.
		response = response.trim();

		Utility.logMessage("MessageAnswerResponseThread", "Response: "
				+ response);

		if (!response.equals("")) {
			sendSuccess(response);
		} else {
			sendFailure();
		}

	}

	private void sendSuccess(String response) {
		Message message = new Message();
		message.what = MESSAGE_SUCCESS;
		message.obj = response;
		mHandler.sendMessage(message);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(MESSAGE_FAIL);
	}

}
