package com.valmebex.hotshots;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valmebex.hotshots.util.Utility;

import java.io.IOException;

/**
 * Shows the camera's preview, turned to match the display.
 */
public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ImageSurfaceView";

    private final Camera mCamera;
    private final Camera.CameraInfo mCameraInfo;
    private final int mRotation;

    /**
     * @param rotation the display's rotation, one of the Surface.ROTATION_ values
     */
    public ImageSurfaceView(Context context, Camera camera, Camera.CameraInfo cameraInfo, int rotation) {
        super(context);
        mCamera = camera;
        mCameraInfo = cameraInfo;
        mRotation = rotation;
        getHolder().addCallback(this);
    }

    /**
     * Degrees to turn the preview clockwise so it shows upright on a display turned by mRotation.
     */
    private int getDisplayOrientation() {
        // ROTATION_ values 0 to 3 give 0, 90, 180 or 270 degrees.
        int degrees = mRotation * 90;
        // Example: a front camera at 270 with the display at 0 gives (360 - 270) % 360 = 90.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the turn goes the other way.
            return (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps the result non-negative, as Java's % keeps the sign. A back camera at
        // 90 with the display at 180 gives (90 - 180 + 360) % 360 = 270.
        return (mCameraInfo.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Set before the preview starts.
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            // An IOException leaves the preview not started.
            Utility.logException(e, TAG);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
