/*
 * Lets the user take a picture through the camera screen or pick one from the gallery, and turns
 * it into a Hotshots record for the next screen. onCreate requests storage and camera permissions,
 * or checks storage directly before Android M. permissionDependent then sets blnIsAccessible,
 * which gates the camera and gallery taps. A gallery result is streamed into SavePhotoTask, which
 * writes a downscaled JPEG under the public Pictures directory. Its path goes to
 * EncodeCompressImage and is kept in filePath. onContents stores the encoded contents, derives the
 * name fields from filePath and starts SenderMessageQuestionActivity with the record.
 */
package com.valmebex.hotshots;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valmebex.hotshots.http.IFileContentsHandler;
import com.valmebex.hotshots.models.Hotshots;
import com.valmebex.hotshots.util.AppConstants;
import com.valmebex.hotshots.util.EncodeCompressImage;
import com.valmebex.hotshots.util.PermissionsData;
import com.valmebex.hotshots.util.RuntimePermission;
import com.valmebex.hotshots.util.ScreenMetrics;
import com.valmebex.hotshots.util.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TakeShotActivity extends RootActivity implements
        IFileContentsHandler, AppConstants, View.OnClickListener {
    // ~ Static fields/initializers
    // ---------------------------------------------

    public enum ImageLocation {
        /**
         * Each value serves as the request code for startActivityForResult; onActivityResult
         * handles only the gallery one.
         */
        IMAGE_FROM_CAMERA(1337), IMAGE_FROM_GALLERY(7321);

        private final int value;

        private ImageLocation(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Bundle key under which captureTime is saved and restored.
     */
    public static final String CAPTURE_TIME = "com.valmebex.hotshots.capture.time";

    // ~ Instance fields
    // --------------------------------------------------------

    ImageLocation imageLocation;

    /**
     * Rotation copied into the record by populateHotshotData; nothing in this class changes it
     * from 0.
     */
    int angle = 0;
    /**
     * Written to and read from instance state only when non-zero.
     */
    long captureTime = 0L;
    /**
     * Once true it stays true, because onRequestPermissionsResult only ORs new grants into it.
     */
    private boolean blnIsGranted = false;
    /**
     * True only after permissionDependent finds external storage mounted, readable and writable;
     * onClick ignores camera and gallery taps until then.
     */
    private boolean blnIsAccessible = false;
    /**
     * Read from the launching intent's extras; when true, back navigation reopens MainActivity.
     */
    private boolean blnOriginSenderQuestion = false;
    /**
     * Absolute path of the JPEG written by SavePhotoTask; empty until its onPostExecute stores a
     * result.
     */
    private String filePath = "";

    /**
     * Created in onCreate or onResume; it records each grant result and is notified in onPause.
     */
    private RuntimePermission mPermissions = null;

    /**
     * Record built up across the flow, saved in instance state under the key "hotshot".
     */
    private Hotshots hotshot = new Hotshots();

    // ~ Private Methods
    // --------------------------------------------------------

    private final String TAG = getClass().getSimpleName();

    /**
     * Marks the request as a gallery pick. The picker starts only when some activity can handle
     * the intent, so on a device without one nothing happens.
     */
    private void launchGalleryIntent() {
        try {
            imageLocation = ImageLocation.IMAGE_FROM_GALLERY;

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");

            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, imageLocation.getValue());
            }

        } catch (Exception e) {
            Utility.logException(e, TAG);
        } // end catch
    } // end launchGalleryIntent()

    /**
     * Checks external storage once permissions are settled and sets blnIsAccessible. A volume that
     * is mounted but not readable and writable shows its own notification. An unmounted volume
     * shows another. Both leave access false.
     */
    private void permissionDependent() {
        String standardMsg ="";

        if(Utility.isExternalMediaAvailable()) {
            if(Utility.isExternalStorageReadable() && Utility.isExternalStorageWritable()) {
                blnIsAccessible = true;
            }
            else {
                blnIsAccessible = false;
                standardMsg = getString(R.string.storage_access_rights);

                Utility.logMessage(TAG, standardMsg.concat(", blnIsAccessible = ")
                        .concat(String.valueOf(blnIsAccessible)));

                Utility.ShowNotification(TakeShotActivity.this, standardMsg);
            }
        }
        else {
            blnIsAccessible = false;
            standardMsg = getString(R.string.storage_unmounted);

            Utility.logMessage(TAG, standardMsg);

            Utility.ShowNotification(TakeShotActivity.this, standardMsg);
        }
    }

    /**
     * Splits filePath into directory, base name and extension with a regex. For
     * /x/Hotshots/hotshot1.jpg the groups are /x/Hotshots/, hotshot1 and jpg, so the suffix
     * becomes .jpg. With several dots, the greedy name group takes all but the last. A path
     * without a slash leaves group 1 null. When nothing matches, the name fields keep their old
     * values, but the angle and an empty message are always set.
     */
    private void populateHotshotData() {
        String pattern = "(.+/)*(.+)\\.(.+)$";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(filePath);

        if(m.matches()) {
            String path = m.group(1);
            String name = m.group(2);
            String extn = m.group(3);

            hotshot.setOriginalImagePath(path);
            hotshot.setOriginalImageName(name);
            hotshot.setOriginalImageSuffix(".".concat(extn));

            Utility.logMessage(TAG, "path: " + path + "\nname: " + name + "\nextn: "
                    + extn + "\nangle: " + angle);

        }
        else {
            Utility.logMessage(TAG, "populateHotshotData() did not match a path");
        }

        hotshot.setAngle(angle);
        hotshot.setMessage("");
    } // end populateHotshotData()

    /**
     * Starts EncodeCompressImage on the saved file with JPEG quality 75; an empty path skips it
     * and only logs.
     */
    private void saveCompressImage(String pathSaved) {
        if(!pathSaved.equals("")) {
            EncodeCompressImage encodeCompressImage =
                    new EncodeCompressImage(TakeShotActivity.this, Bitmap.CompressFormat.JPEG, 75);

            encodeCompressImage.execute(pathSaved);

            Utility.logMessage(TAG, "*****Preview Picture Saved!: ".concat(pathSaved));
        }
        else {
            Utility.logMessage(TAG, "*****Preview Picture was NOT Saved!: pathSaved = \"\".");
        }
    } // end saveCompressImage(String)

    /**
     * Used on back press. Only when this screen came from the sender question flow does it reopen
     * MainActivity, clearing activities above it or reordering it to the front. It finishes this
     * activity either way.
     */
    private void startMainActivityIntent() {
        Intent intent = null;

        if(blnOriginSenderQuestion) {
            intent = new Intent(TakeShotActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        }

        if(intent != null) {
            startActivity(intent);
        }

        finish();
    } // end startMainActivityIntent()

    // ~ Overridden Methods
    // --------------------------------------------------------

	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent contentIntent) {
        // Only a successful gallery pick with data is processed. Its content URI is opened as a
        // stream and passed to SavePhotoTask, which runs off the main thread. A stream that fails
        // to open, or a result other than OK or CANCELED, shows the gallery error notification; a
        // cancel only logs.
        super.onActivityResult(requestCode, resultCode, contentIntent);

        Utility.logMessage(TAG, "Inside onActivityResult()!");

        try {
            if (requestCode == ImageLocation.IMAGE_FROM_GALLERY
                    .getValue()) {
                if (resultCode == RESULT_OK && contentIntent != null) {
                    try {
                        new SavePhotoTask(TakeShotActivity.this).execute(getContentResolver().openInputStream(contentIntent.getData()));
                    } catch (Exception e) {
                    	Utility.ShowNotification(TakeShotActivity.this, getString(R.string.gallery_exception));

                        Utility.logException(e, TAG);
                    } // end catch
                } // end if
                else if (resultCode == RESULT_CANCELED) {
                    Utility.logMessage(TAG, "Gallery capture cancelled!");
                } // end else-if
                else {
                	Utility.ShowNotification(TakeShotActivity.this, getString(R.string.gallery_exception));
                } // end else
            } // end if
            else {
                Utility.logMessage(TAG, "Unknown Intent request Code");
            } // end else
        } // end try
        catch (Exception e) {
            Utility.logException(e, TAG);
        } // end catch
    } // end onActivityResult(int, int, Intent)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Camera and gallery taps do nothing until blnIsAccessible is true, while the settings button
     * always works. CameraPreviewActivity is started with startActivity, not for a result, so
     * nothing comes back through onActivityResult from it.
     */
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();

        try {
            switch (id) {
            case R.id.rlCamera:
                if(blnIsAccessible) {
                    intent = new Intent(TakeShotActivity.this, CameraPreviewActivity.class);
                }
                break;
            case R.id.rlGallery:
                if(blnIsAccessible) {
                    launchGalleryIntent();
                }
                break;
            case R.id.settingBtn:
            	intent = new Intent(this, InformationActivity.class);
            	break;
            } // end switch


            if(intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        } // end catch
    } // end onClick(View)

    /**
     * Receives the encoded image contents, and a null value is ignored. Otherwise the record gets
     * the contents and the fields derived from filePath. It is then passed as a Parcelable extra
     * to SenderMessageQuestionActivity, and this activity finishes.
     */
    @Override
    public void onContents(String contents) {
        if (contents != null) {
            hotshot.setOriginalImageContent(contents);
            populateHotshotData();

            Intent intent = new Intent(TakeShotActivity.this, SenderMessageQuestionActivity.class);
            intent.putExtra("com.valmebex.hotshots.models.Hotshots", hotshot);

            startActivity(intent);
            finish();
        } // end if

    } // end onContents(String)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same window setup as the splash screen: secure, untitled and portrait, with
        // requestWindowFeature placed before setContentView as required.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_take_shot);

        try {
            RelativeLayout rlCamera = (RelativeLayout) findViewById(R.id.rlCamera);
            RelativeLayout rlGallery= (RelativeLayout) findViewById(R.id.rlGallery);
            ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);

            Intent intentOrigin = getIntent();
            Bundle bundle = intentOrigin.getExtras();

            if (bundle != null) {
                // getBoolean returns false when the key is absent.
                blnOriginSenderQuestion = bundle.getBoolean("com.valmebex.hotshots.sender_question_back");

                Utility.logMessage(TAG, "Origin is SecretMessage = ".concat(String.valueOf(blnOriginSenderQuestion)));
            } //end if (bundle)

            // Gallery and settings listeners are always attached; the camera tile gets one only
            // when the device reports a camera feature.
            boolean blnCameraPresent = Utility.checkSystemFeatureAvailable(TakeShotActivity.this, getString(R.string.feature_camera_any));
            rlGallery.setOnClickListener(this);
            settingBtn.setOnClickListener(this);

            if (blnCameraPresent) {
                rlCamera.setOnClickListener(this);

                if(hotshot == null) {
                    hotshot = new Hotshots();
                }
                // From Android M on, storage and camera access are requested at runtime, and
                // permissionDependent waits for onRequestPermissionsResult. Earlier versions grant
                // them at install, so the storage check runs immediately.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] requestedPermissions = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA};

                    mPermissions = new RuntimePermission(this);

                    mPermissions.requestPermissions(requestedPermissions);
                }
                else {
                    permissionDependent();
                }

            } // end if
            else {
                String standardMsg = getString(R.string.no_camera_detected);

                Utility.logMessage(TAG, standardMsg);
                Utility.ShowNotification(TakeShotActivity.this, standardMsg);

                // The gallery still needs storage, which the result then checks.
                mPermissions = new RuntimePermission(this);
                mPermissions.requestPermissions(new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } // end else
        } catch (Exception e) {
            Utility.logException(e, TAG);
        } // end catch
    } // end onCreate(Bundle)

    /**
     * Back goes through startMainActivityIntent, which finishes this activity, and the key is then
     * still passed on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		startMainActivityIntent();
    	}

    	return super.onKeyDown(keyCode, event);
    } // end onKeyDown(int, KeyEvent)

    @Override
    protected void onPause() {
        super.onPause();

        // onResume always runs before onPause and creates mPermissions if onCreate did not.
        mPermissions.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean[] grants = new boolean[grantResults.length];

        switch(requestCode) {
            case PermissionsData.READ_EXTERNAL_STORAGE :
            case PermissionsData.WRITE_EXTERNAL_STORAGE :
            case PermissionsData.CAMERA :
            case PermissionsData.SPECIAL_CASE_MULTIPLE_PERMISSIONS : {
                int totalLength = grantResults.length;
                boolean hasResults;

                if(totalLength >= 1) {
                    for(int counter = 0; counter < totalLength; ++counter) {
                        Utility.logMessage(TAG, "Counter ".concat(String.valueOf(counter)));

                        //permissions.length == grantResults.length
                        Utility.logMessage(TAG, "Permission: ".concat(permissions[counter])
                                .concat(" is ".concat(String.valueOf(grantResults[counter] == PackageManager.PERMISSION_GRANTED))));

                        grants[counter] = (grantResults[counter] == PackageManager.PERMISSION_GRANTED);

                        if(mPermissions != null) {
                            mPermissions.setHasPermission(permissions[counter], (grantResults[counter] == PackageManager.PERMISSION_GRANTED));
                        }
                    }

                    hasResults = true;
                }
                else {
                    hasResults = false;
                }

                if(grants.length >= 1) {
                    for(boolean granted : grants) {
                        // Acts as an OR, so a false entry cannot undo an earlier true. For
                        // example, grants {true, false, false} ends true, so granted storage with
                        // a refused camera still counts as granted.
                        blnIsGranted =  !blnIsGranted ? granted : true;
                    }
                }
                else {
                    blnIsGranted = hasResults;
                }

                if(blnIsGranted) {
                    Utility.logMessage(TAG, "All sought permissions have been granted");

                    permissionDependent();
                }
                else {
                    Utility.logMessage(TAG, "All sought permissions have been refused");

                    Utility.ShowNotification(TakeShotActivity.this, getString(R.string.permission_denied_generic));
                }
            } break;
            default: {
                Utility.logMessage(TAG, "Unknown permission/[s] sought in TakeShotActivity");
            } break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            // Both keys are optional, since onSaveInstanceState writes each only when it holds a
            // value.
            if(savedInstanceState.containsKey("hotshot") && savedInstanceState.getParcelable("hotshot") != null) {
                hotshot = savedInstanceState.getParcelable("hotshot");
            }

            if(savedInstanceState.containsKey(CAPTURE_TIME) && savedInstanceState.getDouble(CAPTURE_TIME) != 0) {
                captureTime = savedInstanceState.getLong(CAPTURE_TIME);
            }
        }
        catch(Exception e) {
            Utility.logException(e, TAG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Makes sure mPermissions exists before onPause uses it, covering paths where onCreate did
        // not create it.
        if(mPermissions == null) {
            mPermissions = new RuntimePermission(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(hotshot != null) {
            outState.putParcelable("hotshot", hotshot);
        }

        if(captureTime != 0) {
            outState.putDouble(CAPTURE_TIME, captureTime);
        }
    }

    // ~ Inner Classes
    // --------------------------------------------------------

    private class SavePhotoTask extends
            AsyncTask<InputStream, String, String> {

        /**
         * Screen size in pixels, the target that the subsampling ratio is measured against.
         */
        int deviceW = 0;
        int deviceH = 0;

        Context mContext;

        SavePhotoTask(Context mContext) {
            this.mContext = mContext;
        } // end SavePhotoTask(Context)

        @Override
        protected String doInBackground(InputStream... data) {
            String pathSaved = "";

            try {
                File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hotshots");

                if (!photo.exists() && !photo.mkdirs()) {
                    Utility.logMessage(TAG, "failed to create directory: ".concat(photo.getAbsolutePath()));

                    throw new Exception("Unable to create hotshot Photos directory");
                } // end if

                BitmapFactory.Options optionOriginal = new BitmapFactory.Options();
                optionOriginal.inJustDecodeBounds = true;

                // A bounds-only decode fills outWidth and outHeight, then the stream is rewound
                // for the real decode; deviceW and deviceH come from onPreExecute on the UI thread.
                InputStream in = new BufferedInputStream(data[0]);
                in.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(in, null, optionOriginal);
                in.reset();
                // Takes the whole-number ratio of image to screen on each side and keeps the
                // smaller. A 4000x3000 image on a 1080x1920 screen gives min(3, 1) = 1, so no
                // subsampling. A 4320x7680 image gives min(4, 4) = 4, a quarter in each dimension.
                // An image smaller than the screen gives 0, which the decoder treats as 1.
                int scaleValue = Math.min(optionOriginal.outWidth / deviceW,
                        (optionOriginal.outHeight / deviceH));

                optionOriginal.inJustDecodeBounds = false;
                optionOriginal.inSampleSize = scaleValue;

                Bitmap bitmapResampled = BitmapFactory.decodeStream(in, null, optionOriginal);
                data[0].close();

                if(bitmapResampled != null) {
                    // createTempFile adds a unique part between prefix and suffix, so each saved
                    // photo gets a new file name.
                    photo = File.createTempFile("hotshot", ".jpg", photo);

                    // Write the bytes in file
                    FileOutputStream fos = new FileOutputStream(photo);

                    ByteArrayOutputStream bytesOriginal = new ByteArrayOutputStream();
                    // JPEG at quality 75, the same setting saveCompressImage passes to
                    // EncodeCompressImage.
                    bitmapResampled.compress(Bitmap.CompressFormat.JPEG, 75, bytesOriginal);
                    fos.write(bytesOriginal.toByteArray());

                    bytesOriginal.flush();
                    fos.flush();

                    fos.close();
                    bytesOriginal.close();
                    // Set only once the file is written, so a failed write returns no path.
                    pathSaved = photo.getAbsolutePath();
                } // end if
            } // end try
            catch (Exception e) {
                Utility.logException(e, TAG);
            } // end catch

            return pathSaved;
        } // end doInBackground(InputStream...)

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && !result.equals("")) {
                Utility.logMessage(TAG, "onPostExecute() -> Saved Image Path: ".concat(result));

                saveCompressImage(result);
                filePath = result;
            } // end if
            else {
                Utility.logMessage(TAG, "Save path not set".concat(result));
            } // end else
        } // end onPostExecute(String)

		@Override
        protected void onPreExecute() {
            super.onPreExecute();

            Point size = ScreenMetrics.getDeviceDisplaySize(mContext);

            deviceW = size.x;
            deviceH = size.y;
        } // end onPreExecute(void)
    } // end SavePhotoTask
} // end TakeShotActivity class
