/*
 * Downloads one hotshot image on a background thread and saves it to the app cache as hs.jpg. It
 * builds a form request from the action, the stored user id and an image name picked by the
 * handler's owner, sends it through RequestManager and parses the reply with ResponseManager. The
 * reply's Base64 image data is decoded into the file. The handler then gets
 * IMAGE_DOWNLOADER_SUCCESS with the file path in obj; an empty or error reply, or an exception,
 * sends IMAGE_DOWNLOADER_FAIL instead.
 */
package com.valmebex.hotshots.workerThreads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.valmebex.hotshots.http.models.ImageDownload;
import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.network.RequestManager;
import com.valmebex.hotshots.network.ResponseManager;
import com.valmebex.hotshots.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageDownloaderThread extends Thread {
	private final String ACTIVITY_RECEIVER_ANSWER = "ReceiverAnswerActivity";
	private final String ACTIVITY_OPEN_SHOTS = "OpenShotsActivity";
	private final String FILE_NAME = "hs.jpg";
	
	/**
	 * Sent as Message.what; the receiving handler compares against these to tell success from
	 * failure.
	 */
	public static final int IMAGE_DOWNLOADER_SUCCESS = 522;
	public static final int IMAGE_DOWNLOADER_FAIL = 523;
	
	private MessageListResponse mLR = null;

	private final String TAG = getClass().getSimpleName();
	
	private final Context context;
	private Handler handler = null;

	public ImageDownloaderThread(MessageListResponse mLR, Context context, Handler handler) {
		super("ImageDownloader_Thread");
		
		Utility.logMessage(TAG, "ImageDownloader_Thread instantiated");

		this.mLR = mLR;
		this.context = context;
		this.handler = handler;
	}

	public void run() {
		try {
			List<NameValuePair> nVPairs = new ArrayList<NameValuePair>();
			nVPairs.add(new BasicNameValuePair("action","downloadHotshotImage"));
			
			// get the stored user id, if any
			SharedPreferences settings = this.context.getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);
			// The default is null, so a user id that was never stored is simply left out of the
			// request.
			String user_id = settings.getString("com.valmebex.user_id", null);
			if(user_id != null)
				nVPairs.add(new BasicNameValuePair("user_id", user_id));

			// if our handler is part of the OPEN shots activity, then we need
			// the blurred image, otherwise we get the regular image
			if(handler.toString().contains(ACTIVITY_OPEN_SHOTS)) {
				// The choice rests on the handler's toString, which includes the handler's class
				// name, so the handler must be declared inside that activity. If neither activity
				// name matches, the request goes out with no image_name or image_type.
				nVPairs.add(new BasicNameValuePair("image_name",mLR
						.getBlurImage()));
				nVPairs.add(new BasicNameValuePair("image_type",
						"blurred_image"));
			}

			// if our handler is part of ReceiverAnswer activity, then we need
			// an image in its final/original form.

			if(handler.toString().contains(ACTIVITY_RECEIVER_ANSWER))

			{
				nVPairs.add(new BasicNameValuePair("image_name",mLR
						.getOriginalImage()));
				nVPairs.add(new BasicNameValuePair("image_type",
						"original_image"));

			}


			// An empty response means the request failed and is reported as failure.
			String response = RequestManager.sendRequest(this.context, nVPairs);

			// Null or "" from RequestManager ends the thread here with a failure message and no
			// file written.
			if(response == null || response.equals("")){
				sendFailure();
				return;
			}
			ImageDownload imgDownload = ResponseManager
					.parseImageDownloadResponse(response);

			if (imgDownload == null || imgDownload.isError()) {
				Utility.logMessage(TAG, getName() + " Image has error, sending failure!");
				sendFailure();
				return;
			}
			// The fixed name means each download replaces the previous image in the cache
			// directory.
			File file = new File(this.context.getCacheDir(), FILE_NAME);
			if(file.exists()){
				file.delete();
			}

			Utility.logMessage(TAG, getName() + " Image path: " + file.getPath());
			FileOutputStream fOut = new FileOutputStream(file.getPath());
			String filePath = file.getPath();
			// The whole payload is decoded in memory; malformed Base64 makes Base64.decode throw
			// IllegalArgumentException, which the catch below turns into a failure message.
			fOut.write(Base64.decode(imgDownload.getImageData(), Base64.DEFAULT));
			fOut.close();

			Uri imageUri = Uri.fromFile(file);
			Utility.logMessage(TAG, getName() + "Hotshot: _Uri: " + imageUri);

			if (!filePath.equals("")) {
				Utility.logMessage(TAG, "Hotshot: " + getName() + " : " + filePath);
				sendSuccess(filePath);
			} else {
				sendFailure();
			}
		} catch (Exception e) {
			Utility.logException(e, TAG);
			sendFailure();
		}
	}
	private void sendSuccess(String filePath) {
		// Message.obtain takes a message from the system pool instead of allocating a new one.
		Message message = Message.obtain();
		message.what = IMAGE_DOWNLOADER_SUCCESS;
		message.obj = filePath;
		handler.sendMessage(message);
	}
	private void sendFailure() {
		handler.sendEmptyMessage(IMAGE_DOWNLOADER_FAIL);
	}
}
