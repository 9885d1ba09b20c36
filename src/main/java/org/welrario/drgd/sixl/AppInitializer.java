/*
 * Static entry point that passes an activity on to AdManager.setActivity.
 */
package org.welrario.drgd.sixl;

import android.app.Activity;

public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Activity activity) {
        AdManager.setActivity(activity);
    }
}
