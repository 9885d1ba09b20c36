/*
 * Base for the Robolectric tests. Before each test it fakes a device with camera, flash and
 * accelerometer, back and front cameras, instant media and a record of every MediaPlayer created.
 * After each test it resets the static flags that would otherwise carry into the next test, since
 * statics outlive each activity. Its helpers start FlashlightActivity through its full lifecycle
 * and reach into its dialogs, views, sounds and camera.
 */
package org.welrario.drgd.sixl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The device the app starts on: camera (back and front), flash and accelerometer, as the start declares them. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestSupport {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void declareDevice() {
        for (String feature : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH,
                PackageManager.FEATURE_SENSOR_ACCELEROMETER}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        // Each camera is registered under an id equal to its facing constant, so back is id 0 and
        // front id 1, which is what CameraController.open scans.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Orientation 90 on both means orient yields 90 for the back camera and 270 for the
            // front one at display rotation 0.
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every media source reports a 100 ms duration and no preparation delay, so players for
        // raw resources can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Shadows are appended in creation order, so lastPlayer returns the newest; it throws when
        // no player was created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void resetDevice() {
        PremiumChecker.setPremium(false);
        CameraController.flipped = false;
        FlashlightActivity.lastShakeTime = 0;
        ShadowCamera.clearCameraInfo();
    }

    protected static ActivityController<FlashlightActivity> launch(Intent intent) {
        // setup runs create, start, postCreate and resume and makes the activity visible.
        return Robolectric.buildActivity(FlashlightActivity.class, intent).setup();
    }

    protected static FlashlightActivity start() {
        return launch(null).get();
    }

    protected static SweetAlertDialog latestSweetDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    protected static void click(FlashlightActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    protected static Camera cameraOf(FlashlightActivity activity) {
        // Reads the activity's private field named camera by reflection, so renaming that field
        // breaks these tests.
        CameraController controller = ReflectionHelpers.getField(activity, "camera");
        return controller.getCamera();
    }

    protected DataSource raw(int id) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id);
    }

    protected ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }
}
