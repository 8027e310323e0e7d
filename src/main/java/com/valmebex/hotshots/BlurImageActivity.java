/*
 * Shows a received image under a 3, 2, 1 countdown and then opens ReceiverQuestionActivity with
 * the same MessageListResponse. onCreate reads the response and the image path from the intent
 * extras, decodes the file, rotates images that are not taller than wide, deletes the file and
 * starts the countdown. Four handlers carry the three ticks and the hand-off, and onDestroy clears
 * all of them.
 */
package com.valmebex.hotshots;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.util.Utility;

import java.io.File;

public class BlurImageActivity extends RootActivity {
	private TextView tvCountDown;
	private Handler handler = new Handler();
	private Handler tick1 = new Handler();
	private Handler tick2 = new Handler();
	private Handler tick3 = new Handler();
	/**
	 * Length of one countdown step in milliseconds.
	 */
	private final int NUMERIC_COUNTDOWN_TICK = 1000;
	private final String TAG = this.getClass().getSimpleName();
	private MessageListResponse messageListResponse = null;

	public void startCountdown() {
		final int time = 3;
		this.tvCountDown.setText(time + "");
		// Each tick is posted from inside the previous one's run, so the delays add up. "3" shows
		// from the start, "2" appears at 2000 ms and "1" at 3000 ms.
		this.tick1.postDelayed(new Runnable() {

			public void run() {
				BlurImageActivity.this.tick2.postDelayed(new Runnable() {
					public void run() {
						BlurImageActivity.this.tvCountDown.setText((time - 1)
								+ "");
						BlurImageActivity.this.tick3.postDelayed(new Runnable() {
							public void run() {
								BlurImageActivity.this.tvCountDown
										.setText((time - 2) + "");
							}
						}, BlurImageActivity.this.NUMERIC_COUNTDOWN_TICK);

					}
				}, BlurImageActivity.this.NUMERIC_COUNTDOWN_TICK);
			}
		}, this.NUMERIC_COUNTDOWN_TICK);

		// The delay is 1000 * 3 + 500 = 3500 ms, so "1" stays on screen for about 500 ms before
		// the question screen replaces this one.
		this.handler.postDelayed(new Runnable() {

			public void run() {
				Intent intent = new Intent(BlurImageActivity.this,
						ReceiverQuestionActivity.class);
				intent.putExtra("com.valmebex.hotshots.http.models.MessageListResponse",
						BlurImageActivity.this.messageListResponse);
				BlurImageActivity.this.startActivity(intent);
				BlurImageActivity.this.finish();
			}
		}, this.NUMERIC_COUNTDOWN_TICK * time
				+ this.NUMERIC_COUNTDOWN_TICK / 2);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(LayoutParams.FLAG_SECURE,
				LayoutParams.FLAG_SECURE);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_blur_image);
		int angle = 0;
		try {
			this.tvCountDown = (TextView) this.findViewById(R.id.tvCountDown);
			ImageView iv = (ImageView) this.findViewById(R.id.hotshots);
			// Without extras no image is loaded, but the countdown still runs and forwards a null
			// response.
			if (this.getIntent().getExtras() != null) {
				this.messageListResponse = this.getIntent().getParcelableExtra(
						"com.valmebex.hotshots.http.models.MessageListResponse");
				String path = this.getIntent().getStringExtra(
						"com.valmebex.hotshot");
				// The angle is compared through its string form, so a missing value rendered as
				// "null" keeps the default of 0. messageListResponse itself must be present when extras exist.
				if (!String.valueOf(this.messageListResponse.getImageangle()).equals("null")) {
					angle = this.messageListResponse.getImageangle();
				}
				File file = new File(path);
				if (file.exists()) {
					Bitmap aBitmap = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					if (aBitmap != null) {
						int width = aBitmap.getWidth();
						int height = aBitmap.getHeight();
						// An image taller than wide is shown as it is. Otherwise it is rotated by
						// the stored angle, or by 90 degrees when the angle is 0; for example, a
						// 1920x1080 image with angle 0 becomes 1080x1920.
						if (height > width) {
							iv.setImageBitmap(aBitmap);
						} else {
							if (angle == 0) {
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								// rotate the Bitmap
								aBitmap = Bitmap.createBitmap(aBitmap, 0, 0,
										width, height, matrix, true);
								iv.setImageBitmap(aBitmap);
							} else {
								Matrix matrix = new Matrix();
								matrix.postRotate(angle);
								// rotate the Bitmap
								aBitmap = Bitmap.createBitmap(aBitmap, 0, 0,
										width, height, matrix, true);
								iv.setImageBitmap(aBitmap);
							}
						}
					}
					// Delete the temporary Hotshot image file from the phone
					file.delete();
				}
			}
			// With a duration of 0 and fillAfter set, the view jumps straight to full opacity and
			// stays there.
			AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
			anim.setDuration(0);
			anim.setFillAfter(true);
			iv.startAnimation(anim);
			this.startCountdown();
		} catch (Exception e) {
			// An exception anywhere above skips startCountdown, so neither the countdown nor the
			// hand-off to the question screen happens.
			Utility.logException(e, this.TAG);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen closed before the countdown ends neither ticks on nor opens the question.
		this.handler.removeCallbacksAndMessages(null);
		this.tick1.removeCallbacksAndMessages(null);
		this.tick2.removeCallbacksAndMessages(null);
		this.tick3.removeCallbacksAndMessages(null);
	}

}
