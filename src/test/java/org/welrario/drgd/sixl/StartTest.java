/*
 * Checks that FlashlightActivity starts with its main views and stays open, and that a device
 * without a camera gets a toast and is finished.
 */
package org.welrario.drgd.sixl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends DeviceTestSupport {

    @Test
    public void startsFlashlightActivityWithItsLayout() {
        FlashlightActivity activity = start();

        for (int id : new int[]{R.id.filters_viewpager, R.id.main_save, R.id.main_filter, R.id.main_color,
                R.id.main_flash, R.id.main_banner_ad, R.id.policydialog, R.id.textbelow, R.id.bok}) {
            assertNotNull(activity.findViewById(id));
        }
        assertFalse(activity.isFinishing());
        System.out.println("FlashlightActivity is up: " + activity.getTitle());
    }

    @Test
    public void deviceWithoutCameraShowsWhyAndFinishes() {
        // Only the camera feature is turned off after DeviceTestSupport declared it, so the camera
        // check alone causes the exit.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);

        FlashlightActivity activity = start();

        assertEquals("No camera on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
