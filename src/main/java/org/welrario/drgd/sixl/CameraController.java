/*
 * Drives the device camera for the flashlight screen. It opens the back or front camera as the
 * static flipped flag asks and previews it in a SurfaceView added to the camera_preview frame. It
 * sets colour effects and flash modes, strobes the torch from a main-looper Handler, and saves
 * pictures with overlays drawn on them. The preview starts only once both the camera and the
 * surface exist, and either may come first, so open and surfaceCreated each try to start it. Every
 * camera step is skipped while camera is null.
 */
package org.welrario.drgd.sixl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraController implements SurfaceHolder.Callback {
    /**
     * Read by open to pick the camera; being static, it is shared by every controller and outlives
     * the activity, and toggleFlip reopens with whatever value it holds.
     */
    public static boolean flipped = false;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    /**
     * Reused by open for each camera it checks; the loop stops right after a camera opens, so it
     * then describes the open camera, which orient relies on.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private SurfaceHolder surface;
    private AppResourceProvider provider;
    private int strobeMillis;
    private boolean strobeLit;
    /**
     * Runs on the main looper: each run flips strobeLit, writes torch or off, and reposts itself
     * after strobeMillis until removeCallbacks stops it.
     */
    private final Runnable strobe = new Runnable() {
        @Override
        public void run() {
            strobeLit = !strobeLit;
            setFlashMode(strobeLit ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            handler.postDelayed(this, strobeMillis);
        }
    };

    public CameraController(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        SurfaceView preview = new SurfaceView(activity);
        preview.getHolder().addCallback(this);
        ((FrameLayout) activity.findViewById(R.id.camera_preview)).addView(preview);
        open();
    }

    public Camera getCamera() {
        return camera;
    }

    public void setProvider(AppResourceProvider provider) {
        this.provider = provider;
    }

    /**
     * Mono, negative and sepia ids map to those effects; any other id clears the effect.
     */
    public void setFilter(int menuItemId) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (menuItemId == R.id.filter_mono) {
            parameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
        } else if (menuItemId == R.id.filter_negative) {
            parameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
        } else if (menuItemId == R.id.filter_sepia) {
            parameters.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
        } else {
            parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
        }
        camera.setParameters(parameters);
    }

    // 0 stops the strobe, more flashes the torch on and off every millis
    public void setStrobe(int millis) {
        // Removing the pending run first keeps two strobe loops from running at once when the
        // interval changes.
        handler.removeCallbacks(strobe);
        strobeMillis = millis;
        // With strobeLit reset, the first run turns the torch on at once; with millis 500 it goes
        // off at 500 ms and on again at 1000 ms.
        strobeLit = false;
        if (millis > 0) {
            strobe.run();
        } else {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    // takes a picture, draws the overlays on it and saves it to the app's pictures folder
    public void save(final Bitmap pages, final Bitmap colour) {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                // Decoded bitmaps are immutable, so a mutable ARGB copy is made for the Canvas; if
                // decoding fails, a blank bitmap of the configured picture size still receives the
                // overlays.
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture == null) {
                    Camera.Size size = taken.getParameters().getPictureSize();
                    picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                } else {
                    picture = picture.copy(Bitmap.Config.ARGB_8888, true);
                }
                Canvas canvas = new Canvas(picture);
                Rect bounds = new Rect(0, 0, picture.getWidth(), picture.getHeight());
                // Colour is drawn first and pages over it, each stretched to the whole picture; a
                // null overlay is skipped.
                for (Bitmap overlay : new Bitmap[]{colour, pages}) {
                    if (overlay != null) {
                        canvas.drawBitmap(overlay, null, bounds, null);
                    }
                }
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "flashlight_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // Scanning makes the new JPEG visible to media apps; it is reached only when
                    // opening the file threw no IOException.
                    MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Could not save the picture", Toast.LENGTH_SHORT).show();
                }
                // The camera stops its preview after takePicture, so it is restarted here whether
                // or not the save worked.
                taken.startPreview();
            }
        });
    }

    public void toggleFlip() {
        release();
        open();
    }

    public void onPostCreate() {
        orient();
    }

    public void onResume() {
        if (camera == null) {
            open();
        }
    }

    public void onPause() {
        // The strobe is stopped and the flash turned off while the camera is still open, since
        // setFlashMode does nothing after release.
        setStrobe(0);
        release();
    }

    public void onDestroy() {
        release();
    }

    public void onConfigurationChanged() {
        orient();
    }

    /**
     * Camera.open throws a RuntimeException when the camera cannot be opened, for example while
     * another app holds it; camera then stays null, as it does when no camera faces the wanted
     * way.
     */
    private void open() {
        int facing = flipped ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        camera = null;
        try {
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, cameraInfo);
                if (cameraInfo.facing == facing) {
                    camera = Camera.open(id);
                }
            }
        } catch (RuntimeException e) {
            camera = null;
        }
        orient();
        startPreview();
    }

    private void release() {
        if (camera != null) {
            // Clearing the field lets onResume know it must reopen.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void orient() {
        if (camera == null) {
            return;
        }
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // With sensor orientation 90 and the display at 90 degrees, a front camera gets (360 - 180
        // % 360) % 360 = 180 and a back camera (90 - 90 + 360) % 360 = 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setDisplayOrientation((360 - (cameraInfo.orientation + degrees) % 360) % 360);
        } else {
            camera.setDisplayOrientation((cameraInfo.orientation - degrees + 360) % 360);
        }
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If open ran before the surface existed, this is where the preview starts.
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder is dropped; the camera stays open until onPause or onDestroy releases
        // it.
        surface = null;
    }
}
