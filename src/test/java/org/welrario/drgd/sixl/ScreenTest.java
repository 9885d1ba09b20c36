/*
 * Tests the main screen on the fake device: the filter pager and its locked pages, background
 * filter loading, shake responses, the colour picker, the filter menu, the siren strobe, saving a
 * picture, and flipping and pausing the camera. Flash modes are read back from the camera's
 * parameters, so the asserts see exactly what CameraController.setFlashMode wrote. Main-looper
 * work is driven by idling the shadow looper, and changes that land later are polled.
 */
package org.welrario.drgd.sixl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ScreenTest extends DeviceTestSupport {

    private static String flashMode(Camera camera) {
        return camera.getParameters().getFlashMode();
    }

    private static void waitFor(String mode, Camera camera) throws InterruptedException {
        // Polls up to 200 times at 5 ms, about one second, then asserts, so a timeout fails
        // showing the mode actually found.
        for (int i = 0; i < 200 && !mode.equals(flashMode(camera)); i++) {
            Thread.sleep(5);
        }
        assertEquals(mode, flashMode(camera));
    }

    /**
     * Sends one accelerometer event with the given x, no y and gravity on z, so x alone sets how
     * strong the shake is.
     */
    private void accelerate(float x) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    @Test
    public void pagerShowsOnePagePerFilterAndLocksTheLaterOnes() {
        FlashlightActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.filters_viewpager);
        assertEquals(new DefaultResourceProvider().pageCount(), pager.getAdapter().getCount());

        // Page 1 must arm shakes and page 3 disarm them; the flag is static, so it is read from
        // the class.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(FlashlightActivity.shakeArmed);
        pager.setCurrentItem(3);
        assertFalse(FlashlightActivity.shakeArmed);

        // Idling lets the pager lay out its pages; clicking each page whose lock is visible must
        // open the no-ads dialog.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.lockedView).getVisibility() == View.VISIBLE) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(app.getString(R.string.dialog_no_ads_message), latestSweetDialog().getContentText());
    }

    @Test
    public void filterImageLoadsOffTheMainThreadAndCallsBack() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        // The callback records whether it ran on the main looper; the loop sleeps and idles that
        // looper so a posted callback can run, giving up after about one second.
        FilterLoader.load(app, R.drawable.filter_1, () -> loaded.set(Looper.myLooper() == Looper.getMainLooper()));
        for (int i = 0; i < 200 && !loaded.get(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded.get());
    }

    @Test
    public void strongShakeSoundsVibratesAndFlashes() throws InterruptedException {
        FlashlightActivity activity = start();
        Camera camera = cameraOf(activity);
        // Strength 40 must start sound_1, vibrate for 100 ms and flash the torch on and then off.
        accelerate(40);

        assertEquals(raw(R.raw.sound_1), lastPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        waitFor(Camera.Parameters.FLASH_MODE_TORCH, camera);
        waitFor(Camera.Parameters.FLASH_MODE_OFF, camera);
    }

    @Test
    public void weakShakePlaysThePagesOtherSound() {
        start();
        // Strength 10 must pick the page's alternate sound instead.
        accelerate(10);

        assertEquals(raw(R.raw.alternate_sound_1), lastPlayer().getDataSource());
    }

    @Test
    public void movementTicksVibrate() {
        start();
        int players = this.players.size();
        // Strength 6 must vibrate without creating any media player.
        accelerate(6);

        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(players, this.players.size());
    }

    @Test
    public void colourLayerTakesThePickedColour() {
        FlashlightActivity activity = start();
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.color_picker);
        // The starting colour is kept so the test can show the pick changed it.
        int initial = ((ColorDrawable) layer.getBackground()).getColor();
        click(activity, R.id.main_color);
        View picker = layer.getChildAt(0);

        long now = SystemClock.uptimeMillis();
        // A down and up at 30, 30 on the picker, child 0 of the layer, picks a colour; a second
        // main_color click closes the picker and keeps that colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 30, 0));
        int picked = ((ColorDrawable) layer.getBackground()).getColor();
        assertNotEquals(initial, picked);

        click(activity, R.id.main_color);
        assertEquals(0, layer.getChildCount());
        assertEquals(picked, ((ColorDrawable) layer.getBackground()).getColor());
    }

    @Test
    public void filterMenuSetsTitleAndColourEffect() {
        FlashlightActivity activity = start();
        click(activity, R.id.main_filter);
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Idling lets the popup list lay out its rows; row 3 must set the sepia title and the
        // sepia colour effect on the camera.
        shadowOf(Looper.getMainLooper()).idle();
        items.performItemClick(items.getChildAt(3), 3, items.getItemIdAtPosition(3));

        assertEquals(app.getString(R.string.filter_sepia), activity.getTitle().toString());
        assertEquals(Camera.Parameters.EFFECT_SEPIA, cameraOf(activity).getParameters().getColorEffect());
    }

    /** The screen as built with siren_strobe set. */
    public static class SirenActivity extends FlashlightActivity {
        /**
         * Built once and cached, so every getResources call returns the same wrapped Resources.
         */
        private Resources siren;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (siren == null) {
                siren = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // siren_strobe always reads true; every other boolean comes from the real
                        // resources.
                        return id == R.bool.siren_strobe || super.getBoolean(id);
                    }
                };
            }
            return siren;
        }
    }

    @Test
    public void sirenStrobeButtonStartsSirenAndStrobeThenStopsTheStrobe() {
        // The first click plays the siren and lights the torch at once, since the strobe's first
        // run sets strobeLit true; each strobe interval then toggles it off and on. The second
        // click must stop the strobe, so a second of idling ends with the flash off.
        FlashlightActivity activity = Robolectric.setupActivity(SirenActivity.class);
        Camera camera = cameraOf(activity);
        click(activity, R.id.main_filter);

        assertEquals(raw(R.raw.siren), lastPlayer().getDataSource());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(camera));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.strobe_interval_millis)));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(camera));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.strobe_interval_millis)));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(camera));

        click(activity, R.id.main_filter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(camera));
    }

    @Test
    public void saveWritesThePictureWithTheOverlays() {
        FlashlightActivity activity = start();
        // Save must play the shutter sound and leave one non-empty file in the app's pictures
        // folder, where CameraController.save writes.
        click(activity, R.id.main_save);

        assertEquals(raw(R.raw.shutter), lastPlayer().getDataSource());
        File[] pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }

    @Test
    public void flipOpensTheOtherCameraAndPauseReleasesIt() {
        // The controller is kept so the test can pause. Clicking main_flash must set flipped, open
        // the front camera, whose id equals its facing constant here, and release the back one.
        ActivityController<FlashlightActivity> controller = launch(null);
        FlashlightActivity activity = controller.get();
        Camera back = cameraOf(activity);
        click(activity, R.id.main_flash);

        assertTrue(CameraController.flipped);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());

        Camera front = cameraOf(activity);
        // Pausing with the torch on must release the front camera and leave its flash off, because
        // onPause turns the flash off before release.
        activity.setTorch(true);
        controller.pause();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(front));
    }
}
