/*
 * Asks the user whether to keep a captured image. The thread builds an AlertDialog, posts its
 * creation and display to the main looper, and ends without waiting. A later button tap reaches
 * mHandler as DIALOG_POSITIVE_BUTTON or DIALOG_NEGATIVE_BUTTON. Because the dialog is cancelable
 * and has no cancel listener, dismissing it with back or an outside tap sends nothing. mContext
 * must be an activity context for the dialog to show.
 */
package com.valmebex.hotshots.workerThreads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.valmebex.hotshots.R;
import com.valmebex.hotshots.util.Utility;

public class PromptDialogResponseThread extends Thread {
	public final static int DIALOG_POSITIVE_BUTTON = 110;
	public final static int DIALOG_NEGATIVE_BUTTON = 111;
	
	private final String TAG = this.getClass().getName();

	private Context mContext;
	private Handler mHandler;
	private Dialog mDialog;
	private AlertDialog.Builder builder;

	public PromptDialogResponseThread(Context mContext, Handler mHandler) {
		super("DialogPromptThread");
		
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	private void sendDialogSelection(boolean selection) {
		try {
			Message message = Message.obtain();
			// true maps to DIALOG_POSITIVE_BUTTON (110) and false to DIALOG_NEGATIVE_BUTTON (111);
			// obj is left empty.
			message.what = (selection) ? DIALOG_POSITIVE_BUTTON : DIALOG_NEGATIVE_BUTTON;
			mHandler.sendMessage(message);
		} catch (Exception e) {
			Utility.logMessage(TAG, e.getMessage());
		}
	}
	
	@Override
	public void run() {
		builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(mContext.getString(R.string.image_capture_prompt_title));
		builder.setMessage(mContext.getString(R.string.keep_captured_image));

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The selection is posted before dismissing, so the handler receives it even
				// though the dialog closes right after.
				sendDialogSelection(true);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendDialogSelection(false);
				dialog.dismiss();
			}
		});
		
		// the dialog has to be created and shown on the UI thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The builder set up on the worker thread is read here on the main thread; mDialog
				// is assigned only at this point, not when run returns.
				mDialog = builder.create();
				mDialog.show();
			}
		});
	}
	
}
