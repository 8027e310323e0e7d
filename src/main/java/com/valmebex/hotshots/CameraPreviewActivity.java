/*
 * Shows a live portrait preview from camera 0 and lets the user take a shot with a tap on the
 * shutter, or focus and then shoot with a long press. A prompt on a worker thread asks whether to
 * keep the shot, and its answer returns through a weak-referenced Handler. Keeping the shot shows
 * a downsampled copy and writes the JPEG bytes to a temporary file in the public Pictures
 * "Hotshots" folder. That path goes to EncodeCompressImage, which is given this activity as its
 * IFileContentsHandler; onContents then packs the result into a Hotshots model for the message
 * screen. The flags mInPreview and mImageCaptured decide whether the shutter acts and what Back
 * does.
 */
package com.valmebex.hotshots;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valmebex.hotshots.http.IFileContentsHandler;
import com.valmebex.hotshots.models.Hotshots;
import com.valmebex.hotshots.util.EncodeCompressImage;
import com.valmebex.hotshots.util.PermissionsData;
import com.valmebex.hotshots.util.RuntimePermission;
import com.valmebex.hotshots.util.ScreenMetrics;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;
import com.valmebex.hotshots.workerThreads.PromptDialogResponseThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraPreviewActivity extends RootActivity implements IFileContentsHandler, View.OnClickListener, View.OnLongClickListener, Camera.AutoFocusCallback, Camera.PictureCallback {

    public static final String TAG = "CameraPreviewActivity";

    /**
     * Index passed to both Camera.open and Camera.getCameraInfo, so the orientation info matches
     * the camera that was opened.
     */
    private static final int CAMERA_ID = 0;

    private ImageButton captureButton;
    private ImageView capturedImageHolder;

    private Camera mCamera;
    /**
     * Raw JPEG bytes from the latest onPictureTaken, held until the keep prompt is answered and
     * then handed to savePicture and SavePhotoTask.
     */
    private byte[] mStoredData = null;
    /**
     * True from a delivered picture until it is discarded; the shutter and long press act only
     * while this is false and mInPreview is true.
     */
    private boolean mImageCaptured = false;
    private boolean mInPreview = false;
    /**
     * Set only in onRequestPermissionsResult; true when every camera and storage entry in the last
     * result was granted.
     */
    private boolean mIsGranted = false;
    /**
     * Path of the JPEG written by SavePhotoTask, empty until that save succeeds; onContents splits
     * it into path, name and suffix.
     */
    private String mSavePath = "";
    private RuntimePermission mRuntimePerms = null;
    /**
     * Filled in steps (image content, then file parts, angle and message) and sent whole as an
     * intent extra.
     */
    private Hotshots hotshot = new Hotshots();
    /**
     * Dismissed and cleared on both pause and destroy.
     */
    private AlertDialog mDialog = null;

    /**
     * Static handler holding only a weak reference, so it does not keep the activity alive.
     * Message 110 means the user chose to keep the image; anything else discards it.
     */
    final PromptDialogHandler pdHandler = new PromptDialogHandler(this);
    /**
     * Built by the no-argument Handler constructor during field initialization on the main thread,
     * so replies from the prompt thread are handled there and may touch views.
     */
    private static class PromptDialogHandler extends Handler {
        private final WeakReference<CameraPreviewActivity> mActivity;
        PromptDialogHandler(CameraPreviewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPreviewActivity activity = mActivity.get();
            if (msg.what == PromptDialogResponseThread.DIALOG_POSITIVE_BUTTON) {
                activity.onDialogPositiveClick();
            } else {
                activity.onDialogNegativeClick();
            }
        }
    };

    /**
     * Before Android M this is called straight from onCreate; from M on it is called only after
     * the permission result grants both camera and storage. It does nothing on the unavailable
     * layout, where btnShutter is never looked up.
     */
    private void permissionDependent() {
        if (captureButton != null) {
            captureButton.setOnClickListener(this);
            captureButton.setOnLongClickListener(this);
        }
    }

    /**
     * Clears both listeners in onDestroy so the button no longer holds this activity as its
     * listener.
     */
    private void deregisterShutterListener() {
        if (captureButton != null) {
            captureButton.setOnClickListener(null);
            captureButton.setOnLongClickListener(null);
        }
    }

    /**
     * Only a non-empty path is compressed, as JPEG at quality 75; the encoded result arrives later
     * through onContents.
     */
    private void saveCompressImage(String path) {

        // We now know that we were able to save the file, so use it for the hotshot image
        if (!path.equals("")) {
            new EncodeCompressImage(this, Bitmap.CompressFormat.JPEG, 75).execute(path);
            Utility.logMessage(TAG, "*****Preview Picture Saved!: ".concat(path));
        } else {
            Utility.logMessage(TAG, "*****Preview Picture was NOT Saved!: pathSaved = \"\".");
        }
    }

    /**
     * Back works in two steps: with an image held it restarts the preview and hides the capture;
     * with only the preview running it goes back to TakeShotActivity. With neither flag set it
     * does nothing.
     */
    private void cancelCurrentTask() {
        if (mImageCaptured) {
            // If an image was captured, discard it and go back to the preview
            mCamera.startPreview();
            setCapturedImageVisibility(false);
            mImageCaptured = false;
            mInPreview = true;
        } else if(mInPreview) {
            // If we are already in preview mode, finish the activity
            //  and move back to the take shots activity.
            returnToTakeShots();
            finish();
        }
    }

    private void setCapturedImageVisibility(boolean visible) {
        // Absent when the camera unavailable layout is shown
        if (capturedImageHolder == null) {
            return;
        }
        int viz = visible ? View.VISIBLE :  View.INVISIBLE;
        capturedImageHolder.setVisibility(viz);
    }

    private void returnToTakeShots() {
        // If TakeShotActivity is already in the task, these flags bring that instance forward
        // instead of stacking a new one above this screen.
        Intent launchTakeShots = new Intent(CameraPreviewActivity.this, TakeShotActivity.class);
        launchTakeShots.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(launchTakeShots);
        finish();
    }

    /**
     * Picks a sample size that is the smaller of the whole-number width and height ratios of image
     * to screen. For example, a 3264x2448 image on a 1080x1920 screen gives 3 and 1, so the size
     * is 1 and the image is decoded at full size. A ratio of 0, from an image smaller than the
     * screen, is treated by the decoder as 1.
     */
    private void savePicture(byte[] storedData) {
        try {
            Point displaySize = ScreenMetrics.getDeviceDisplaySize(this);
            int screenWidth = displaySize.x;
            int screenHeight = displaySize.y;

            /* Compute the size of the bitmap */
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(storedData, 0, storedData.length, options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int widthRatio = imageWidth/screenWidth;
            int heightRatio = imageHeight/screenHeight;
            int sampleSize = Math.min(widthRatio, heightRatio);

            /* Decode the Image file */
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            ByteArrayInputStream imageStream = new ByteArrayInputStream(storedData);
            Bitmap cameraBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            if (cameraBitmap != null) {
                Utility.logMessage(TAG, "We have a bitmap, setCapturedImageVisibility = TRUE");
                capturedImageHolder.setImageBitmap(cameraBitmap);
            } else {
                Utility.logMessage(TAG, "bitmap is NULL, setCapturedImageVisibility = FALSE");
            }

            // Kept even when decoding fails, so the keep path still saves the raw bytes.
            mStoredData = storedData;
            // The holder is shown only when a bitmap was decoded; if an exception is thrown,
            // visibility is left as it was.
            setCapturedImageVisibility((cameraBitmap == null) ? false : true);
        } catch (Exception ex) {
            Utility.logException(ex, TAG);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBackPressed() {
        // cancelCurrentTask finishes the activity itself, on the second step.
        cancelCurrentTask();
    }

    /**
     * One listener serves the shutter on the preview layout and Back on the unavailable layout;
     * camera exceptions are logged, not thrown.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        try {
            switch (id) {
                case R.id.btnShutter:
                    if (!mImageCaptured && mInPreview ) {
                        // Only the JPEG callback is passed, so the compressed bytes arrive in
                        // onPictureTaken; the guard blocks a second shot while one is held.
                        mCamera.takePicture(null, null, this);
                    }
                    break;

                case R.id.btnBack:
                    cancelCurrentTask();
                    break;
            }
        } catch (Exception ex) {
            Utility.logException(ex, TAG);
        }
    }

    /**
     * On non-null content it completes the model and hands it to SenderMessageQuestionActivity,
     * then closes. A null result is only logged, and the user stays here with the capture shown.
     */
    @Override
    public void onContents(String resultContent) {
        // Handle the results
        if (resultContent != null) {
            Utility.logMessage(TAG, "Image data saved, using image as Hotshot");

            hotshot.setOriginalImageContent(resultContent);
            populateHotshotData(mSavePath);

            Intent msgScreenIntent = new Intent(this, SenderMessageQuestionActivity.class);
            // The extra key is the model's class name, and the receiving screen must read it under
            // the same key.
            msgScreenIntent.putExtra("com.valmebex.hotshots.models.Hotshots", hotshot);
            startActivity(msgScreenIntent);
            finish();
        } else {
            Utility.logMessage(TAG, getString(R.string.decode_error));
        }
    }

    /**
     * Writes the kept bytes off the main thread and returns the file path, or an empty string if
     * the folder or the file could not be written.
     */
    private class SavePhotoTask extends AsyncTask<byte[], String, String> {
        @Override
        protected String doInBackground(byte[]... imageData) {
            String result = "";
            try {
                File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hotshots");
                if (! photo.exists()) {
                    if (! photo.mkdirs()) {
                        String errMsg = "failed to create directory: ".concat(photo.getAbsolutePath());
                        Utility.logMessage(TAG, errMsg);
                        throw new Exception("Unable to create hotshot Photos directory");
                    }
                }
                // createTempFile adds a unique part between "hotshot" and ".jpg", so each save
                // makes a new file and none overwrites another.
                File jpgPhoto = File.createTempFile("hotshot", ".jpg", photo);
                FileOutputStream fos = new FileOutputStream(jpgPhoto);
                fos.write(imageData[0]);
                fos.flush();
                fos.close();
                // The path is recorded after the write, so a failed write returns no path.
                result = jpgPhoto.toString();
            } catch (Exception ex) {
                Utility.logException(ex, TAG);
            }
            return result;
        }
        @Override
        protected void onPostExecute(String saveFilePath) {
            super.onPostExecute(saveFilePath);
            if (saveFilePath != null && !saveFilePath.equals("")) {
                Utility.logMessage(TAG, "onPostExecute() -> Saved Image Path: ".concat(saveFilePath));
                saveCompressImage(saveFilePath);
                mSavePath = saveFilePath;
            } else {
                Utility.logMessage(TAG, "Save path not set");
            }
        }
    }

    /**
     * Chooses a layout by whether the camera opened: the preview layout with shutter and image
     * holder, or the unavailable layout with only Back. ImageSurfaceView is built in both cases,
     * but preview is non-null only on the preview layout, so only there is it attached and
     * permissions handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and blanks the window in the recent apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            mCamera = getCameraInstance(CAMERA_ID);
            // Display rotation, passed with the camera info to ImageSurfaceView so it can orient
            // the preview.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            ImageSurfaceView mPreview = null;
            Camera.CameraInfo cameraInfo = null;
            FrameLayout preview = null;

            if (mCamera != null) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(CAMERA_ID, cameraInfo);
                setContentView(R.layout.activity_camera_preview);
                capturedImageHolder = (ImageView) findViewById(R.id.captured_image);
                preview = (FrameLayout) findViewById(R.id.camera_preview);
                captureButton = (ImageButton) findViewById(R.id.btnShutter);
                Utility.logMessage(TAG, "Camera View Inflated");
            }

            if (mCamera == null || cameraInfo == null) {
                Utility.logMessage(TAG, "Camera Unavailable View Inflated");
                setContentView(R.layout.activity_camera_unavailable);
                CustomButton btnBack = (CustomButton) findViewById(R.id.btnBack);
                if (btnBack != null) {
                    btnBack.setOnClickListener(this);
                }
            }

            Utility.logMessage(TAG, "Camera rotation: " + String.valueOf(rotation));

            mPreview = new ImageSurfaceView(this, mCamera, cameraInfo, rotation);

            if (preview != null) {
                if (mPreview != null) {
                    preview.addView(mPreview);
                    // Set here so the shutter guard passes once listeners are attached.
                    mInPreview = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA};

                        // From Android M on, the shutter is wired later, in
                        // onRequestPermissionsResult.
                        mRuntimePerms = new RuntimePermission(this);
                        mRuntimePerms.requestPermissions(permissions);
                    } else {
                        permissionDependent();
                    }
                } else {
                    Utility.logMessage(TAG, getString(R.string.camera_init_problem));
                    Utility.ShowNotification(this, getString(R.string.camera_init_problem));
                }
            } else {
                Utility.logMessage(TAG, getString(R.string.camera_view_problem));
                Utility.ShowNotification(this, getString(R.string.camera_view_problem));
            }
        } catch (Exception ex) {
            Utility.logMessage(TAG, ex.getMessage());
            Utility.logException(ex, TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        deregisterShutterListener();

        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            mDialog = null;
        }

        mCamera = null;
    }

    public void onDialogNegativeClick() {
        try {
            Utility.logMessage(TAG, "Not keeping image");
            cancelCurrentTask();
        } catch (Exception ex) {
            Utility.logMessage(TAG, ex.getMessage());
        }
    }

    /**
     * Shows the downsampled capture first, then saves the same bytes in the background; the save
     * leads on to compression and onContents.
     */
    public void onDialogPositiveClick() {
        try {
            Utility.logMessage(TAG, "Keeping Image, launching savePicture()");
            savePicture(mStoredData);
            new SavePhotoTask().execute(mStoredData);
        } catch (Exception ex) {
            Utility.logMessage(TAG, ex.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
            // Handled here, so the key does not go on to onBackPressed and take a second step.
            cancelCurrentTask();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View v) {
        // As for a tap, only a running preview with nothing captured can focus and shoot.
        if (!mImageCaptured && mInPreview) {
            // The result arrives in onAutoFocus, which shoots only if focus succeeded.
            mCamera.autoFocus(this);
            Utility.logMessage(TAG, "Auto focus called");
        }
        // Returning true consumes the long press, so no click on the shutter follows it.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            mDialog = null;
        }

        // mRuntimePerms is set in onCreate on Android M and later, or else in onResume, which runs
        // before any onPause.
        mRuntimePerms.onPause();
    }

    @Override
    public void onPictureTaken(byte[] imageData, Camera camera) {

        if (imageData == null) {
            mInPreview = true;
            mImageCaptured = false;
            setCapturedImageVisibility(false);
            Utility.ShowNotification(this, getString(R.string.empty_image));
            Utility.logMessage(TAG, getString(R.string.empty_image));
        } else {
            mInPreview = false;
            mImageCaptured = true;
            mStoredData = imageData;

            promptUserToUseHotshot();
        }
    }

    /**
     * The prompt runs on its own thread and replies through pdHandler; a ClassCastException from
     * starting it is shown to the user.
     */
    private void promptUserToUseHotshot() {
        try {
            new PromptDialogResponseThread(this, pdHandler).start();
        } catch (ClassCastException ex) {
            Utility.ShowNotification(this, ex.getMessage());
        }
    }

    /**
     * Splits a path at its last slash and last dot: "/a/Hotshots/hotshot12.jpg" gives path
     * "/a/Hotshots/", name "hotshot12", suffix ".jpg". Without a slash the path group is null, and
     * an empty string does not match, so the file fields stay unset. Angle and message are set in
     * every case.
     */
    private void populateHotshotData(String sourcePath) {
        Pattern fileNamePattern = Pattern.compile("(.+/)*(.+)\\.(.+)$");

        Matcher mch = fileNamePattern.matcher(sourcePath);
        if (mch.matches()) {
            String path = mch.group(1);
            String name = mch.group(2);
            String suffix = mch.group(3);

            hotshot.setOriginalImagePath(path);
            hotshot.setOriginalImageName(name);
            hotshot.setOriginalImageSuffix(".".concat(suffix));

            String logMsg = "path: " + path + "\nname: " + name + "\nextn: " + suffix + "\nangle: 0";
            Utility.logMessage(TAG, logMsg);
        }

        hotshot.setAngle(0);
        hotshot.setMessage("");
    }

    /**
     * Handles all three request codes the same way. Each entry is recorded in mRuntimePerms, while
     * checks is true only for granted camera or storage entries, so an entry for any other
     * permission stays false and also keeps the shutter off. For example, results of granted and
     * denied give checks of true and false, so mIsGranted is false and a notice is shown. An empty
     * result, as from a cancelled request, leaves permitted false.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean[] checks = new boolean[grantResults.length];
        switch (requestCode) {
            case PermissionsData.WRITE_EXTERNAL_STORAGE:
            case PermissionsData.CAMERA:
            case PermissionsData.SPECIAL_CASE_MULTIPLE_PERMISSIONS: {
                int upperBound = grantResults.length;
                boolean permitted = (upperBound < 1) ?  false : true;

                for (int i = 0; i < upperBound; i++) {
                    Utility.logMessage(TAG, "Permission: ".concat(permissions[i]).concat(" is ".concat(String.valueOf(grantResults[i]))));
                    permitted = (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? true : false;

                    if (mRuntimePerms != null) {
                        mRuntimePerms.setHasPermission(permissions[i], permitted);
                    }

                    if (permissions[i].equals(Manifest.permission.CAMERA) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        checks[i] = (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? true : false;
                    }
                }

                if (checks.length >= 1) {
                    // The shutter needs both the camera and storage, so every entry must be true.
                    mIsGranted = true;
                    for (boolean bln : checks) {
                        mIsGranted = mIsGranted && bln;
                    }
                } else {
                    mIsGranted = permitted;
                }

                if (mIsGranted) {
                    permissionDependent();
                } else {
                    Utility.ShowNotification(this, getString(R.string.permission_denied_generic));
                }

                break;
            }

            default: {
                Utility.logMessage(TAG, "Unknown permission/[s] sought in " + TAG);
            }
        }
    }

    /**
     * Each time the activity returns it resets to the preview state and hides any capture, so a
     * shot that was held is not shown again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mRuntimePerms == null) {
            mRuntimePerms = new RuntimePermission(this);
        }

        mInPreview = true;
        mImageCaptured = false;
        setCapturedImageVisibility(false);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Utility.logMessage(TAG, "Auto focus fired: " + String.valueOf(success));
        if (success) {
            mCamera.cancelAutoFocus();
            mCamera.takePicture(null,null, this);
        }
    }

    /**
     * Returns null instead of throwing when the camera is missing or in use; onCreate relies on
     * that null to show the unavailable layout.
     */
    public static Camera getCameraInstance(int cameraId) {
        Camera c = null;
        try {
            c = Camera.open(cameraId);
        } catch (Exception ex) {
            Utility.logException(ex, CameraPreviewActivity.TAG);
        }

        return c;
    }

    /**
     * Returns the class description, "class " followed by the fully qualified class name.
     */
    public String toString() {
        return this.getClass().toString();
    }
}
