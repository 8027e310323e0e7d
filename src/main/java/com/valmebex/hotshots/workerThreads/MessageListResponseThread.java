/*
 * Fetches either the receiver's message list or the unread message count, picked by whether the
 * handler's toString contains "OpenShotsActivity" or "MainActivity". On success the handler gets
 * MESSAGE_LIST_SUCCESS with the parsed List<MessageListResponse> or the Integer count in obj. An
 * empty response or an exception sends MESSAGE_LIST_FAIL. run fills callingClass, list and
 * messageCount before sendSuccess reads them. When the handler matches neither name, no request is
 * made and no message is sent.
 */
package com.valmebex.hotshots.workerThreads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.network.RequestManager;
import com.valmebex.hotshots.network.ResponseManager;
import com.valmebex.hotshots.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageListResponseThread extends Thread{
	private final String TAG = this.getClass().getName();

	public static final int MESSAGE_LIST_SUCCESS = 110;
	public static final int MESSAGE_LIST_FAIL = 111;

	private final Handler mHandler;
	private final Context context;
	private List<MessageListResponse> list;
	private String callingClass;
	private int messageCount;


	public MessageListResponseThread(Context ctx, Handler handler){
		this.context = ctx;
		this.mHandler = handler;

	}
	private void sendFailure(){
		mHandler.sendEmptyMessage(MESSAGE_LIST_FAIL);
	}

	/**
	 * Reads callingClass, so it only works after run has set it; if callingClass were null the
	 * exception is caught here and no message reaches the handler.
	 */
	private void sendSuccess(){
		try{
			Message msg= new Message();
			msg.what = MESSAGE_LIST_SUCCESS;
			if(callingClass.equalsIgnoreCase("OpenShotsActivity"))
				msg.obj = list;
			// messageCount is autoboxed to an Integer, so the MainActivity handler must cast obj
			// to Integer, not to a list.
			if(callingClass.equalsIgnoreCase("MainActivity"))
				msg.obj = messageCount;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			// Log the error.
			Utility.logException(e, TAG);
		}
	}

	public void run() {
		try {
			
			SharedPreferences settings = this.context.getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);

			// Fetch the User's Id if it exists.
			String user_id = settings.getString("com.valmebex.user_id", "");
			// The user id defaults to "", which the equals("") checks below use to leave the id
			// parameter out.
			List<NameValuePair> tmpList = new ArrayList<NameValuePair>();
			if(mHandler.toString().contains("OpenShotsActivity"))
			{
				callingClass= "OpenShotsActivity";
				// The list request names the id receiver_user_id, while the count request below
				// names it user_id.
				if(!user_id.equals(""))
					tmpList.add(new BasicNameValuePair("receiver_user_id", user_id));
				tmpList.add(new BasicNameValuePair("action", "messagelist"));
				
				String response = RequestManager.sendRequest(this.context,
						tmpList);
				// An empty response (the request failed) is reported as MESSAGE_LIST_FAIL and stops the thread.
				if (response == null || response.equals("")){
						sendFailure();
						return;
				}
				
				list = ResponseManager.parseMessageListResponse(response);
				
				sendSuccess();
			}
			
			if(mHandler.toString().contains("MainActivity"))
			{
				callingClass ="MainActivity";
				if(!user_id.equals(""))
					tmpList.add(new BasicNameValuePair("user_id", user_id));
				tmpList.add(new BasicNameValuePair("action", "unreadmessagecount"));
				
				String response = RequestManager.sendRequest(this.context,
						tmpList);
				if (response == null || response.equals("")){
						sendFailure();
						return;
				}
				
				messageCount = ResponseManager.parseUnreadMessageCountResponse(response);	
				sendSuccess();
			}
			
		} catch (Exception e) {
			Utility.logException(e, TAG);
			sendFailure();
		}
	}
}
