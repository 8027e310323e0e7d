package com.valmebex.hotshots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.valmebex.hotshots.models.Hotshots;
import com.valmebex.hotshots.util.RuntimePermission;
import com.valmebex.hotshots.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** A photo from the gallery or the camera, on to the question screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShotJobTest.DeviceCamera.class)
public class ShotJobTest {

    /** The device's camera: with none, open fails as on a phone; a shot stops the preview and gives JPEG bytes. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static byte[] picture;
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            if (getNumberOfCameras() == 0) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return opened = ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            stopPreview();
            jpeg.onPictureTaken(picture, null);
        }
    }

    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The question screen gets the copy saved in Pictures/Hotshots, encoded; returns that copy. */
    private static Bitmap savedAndEncoded(Intent next) {
        assertEquals(SenderMessageQuestionActivity.class.getName(), next.getComponent().getClassName());
        Hotshots hotshot = next.getParcelableExtra("com.valmebex.hotshots.models.Hotshots");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hotshots");
        assertEquals(dir.getPath() + "/", hotshot.getOriginalImagePath());
        assertEquals(".jpg", hotshot.getOriginalImageSuffix());
        byte[] encoded = Base64.decode(hotshot.getOriginalImageContent(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(encoded, 0, encoded.length));
        return BitmapFactory.decodeFile(new File(dir, hotshot.getOriginalImageName() + ".jpg").getPath());
    }

    @Before
    public void setUp() {
        Jobs.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Jobs.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @Test
    public void galleryPickIsSavedResampledAndHandedToTheQuestion() throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(Jobs.context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), gallery);
        File picked = new File(Jobs.context().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(1200, 1600));
        }

        // A device without a camera still picks from the gallery.
        for (boolean camera : new boolean[] {true, false}) {
            shadowOf(Jobs.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera);
            TakeShotActivity shot = Robolectric.buildActivity(TakeShotActivity.class).setup().get();
            Jobs.grantAsked(shot);
            shot.findViewById(R.id.rlGallery).performClick();
            Intent pick = shadowOf(shot).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(shot).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            assertTrue(savedAndEncoded(Jobs.awaitNext(shot)).getWidth() < 1200);
        }
    }

    @Test
    public void withStorageUnmountedTheUserIsToldAndTapsAreIgnored() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TakeShotActivity shot = Robolectric.buildActivity(TakeShotActivity.class).setup().get();
        Jobs.grantAsked(shot);
        assertEquals(shot.getString(R.string.storage_unmounted), ShadowToast.getTextOfLatestToast());
        shot.findViewById(R.id.rlGallery).performClick();
        shot.findViewById(R.id.rlCamera).performClick();
        assertNull(shadowOf(shot).getNextStartedActivity());
    }

    private static void answerPrompt(int button) throws InterruptedException {
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void shutterPromptsThenDiscardReturnsToPreviewAndKeepGoesOn() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        DeviceCamera.picture = jpeg(600, 800);
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        Jobs.grantAsked(preview);
        ShadowSurfaceView surface = Shadow.extract(((ViewGroup) preview.findViewById(R.id.camera_preview)).getChildAt(0));
        for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getFakeSurfaceHolder());
        }
        ShadowCamera camera = shadowOf(DeviceCamera.opened);
        assertTrue(camera.isPreviewing());

        preview.findViewById(R.id.btnShutter).performClick();
        assertFalse(camera.isPreviewing());
        // A long press while the shot awaits its answer neither focuses nor shoots again.
        preview.findViewById(R.id.btnShutter).performLongClick();
        assertFalse(camera.hasRequestedAutoFocus());
        answerPrompt(AlertDialog.BUTTON_NEGATIVE);
        Jobs.waitFor(camera::isPreviewing);
        assertTrue(camera.isPreviewing());
        assertNull(shadowOf(preview).getNextStartedActivity());

        // With the prompt closed by back, one more back only discards the shot.
        preview.findViewById(R.id.btnShutter).performClick();
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isPreviewing());
        assertFalse(preview.isFinishing());
        assertNull(shadowOf(preview).getNextStartedActivity());

        preview.findViewById(R.id.btnShutter).performClick();
        answerPrompt(AlertDialog.BUTTON_POSITIVE);
        assertEquals(600, savedAndEncoded(Jobs.awaitNext(preview)).getWidth());
    }

    @Test
    public void aRationaleForTwoPermissionsIsOneDialogWhoseYesAsksForBoth() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] prompts = new String[2];
        for (int i = 0; i < 2; i++) {
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(both[i], true);
            prompts[i] = Utility.getPermissionPrompt(screen, both[i], false);
        }
        assertEquals(screen.getString(R.string.p_camera, ""), prompts[0]);
        RuntimePermission permissions = new RuntimePermission(screen, null);
        permissions.requestPermissions(both);
        ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();

        permissions.generatePermissionRationaleDialog(both, prompts);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(prompts[0] + "\n" + prompts[1], shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
        assertArrayEquals(both, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withNoCameraTheUnavailableScreenLeadsBack() {
        ShadowCamera.clearCameraInfo();
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        assertNull(preview.findViewById(R.id.btnShutter));
        preview.findViewById(R.id.btnBack).performClick();
        assertEquals(TakeShotActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
