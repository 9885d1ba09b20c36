// Stand-in for the billing service: answers unpaid. Only a test's own call may set premium.
package org.welrario.drgd.sixl;

import android.content.Context;

public final class PremiumChecker {
    private static boolean premium = false;

    private PremiumChecker() {
    }

    public static boolean isPremium(Context context) {
        return premium;
    }

    static void setPremium(boolean paid) {
        premium = paid;
    }
}
