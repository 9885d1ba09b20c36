// Stand-in for the ad network's policy check, which no registry serves: no activity is blocked.
package org.welrario.drgd.sixl;

import android.app.Activity;

public class PolicyChecker {
    public boolean isBlocked(Activity activity) {
        return false;
    }
}
