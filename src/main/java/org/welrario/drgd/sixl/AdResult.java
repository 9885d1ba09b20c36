/*
 * A loaded ad that can be shown in, or attached to, an activity.
 */
package org.welrario.drgd.sixl;

import android.app.Activity;

public interface AdResult {
    void show(Activity activity);

    void attach(Activity activity);
}
