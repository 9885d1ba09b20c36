/*
 * Counts app launches in default shared preferences: register reads the count, adds one and writes
 * it back, and getCount gives 0 before the first register.
 */
package org.welrario.drgd.sixl;

import android.content.Context;
import android.preference.PreferenceManager;

public final class LaunchCounter {
    private static final String LAUNCHES = "launches";

    private LaunchCounter() {
    }

    public static void register(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LAUNCHES, getCount(context) + 1).apply();
    }

    public static int getCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAUNCHES, 0);
    }
}
