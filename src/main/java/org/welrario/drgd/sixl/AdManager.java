/*
 * Keeps one ad factory, created on first use, plus the current activity and an interstitial built
 * through the factory's interstitial loader type. setActivity must run before showInterstitial,
 * which shows only a loaded ad and then loads the next one.
 */
package org.welrario.drgd.sixl;

import android.app.Activity;

public final class AdManager {
    private static AdFactory factory;
    private static Activity activity;
    private static Ads.InterstitialAd interstitial;

    private AdManager() {
    }

    public static AdFactory getInstance() {
        if (factory == null) {
            factory = new DefaultAdFactory();
        }
        return factory;
    }

    static void setActivity(Activity current) {
        activity = current;
        interstitial = ((Ads.InterstitialAdLoader) getInstance().create(current, DefaultAdFactory.INTERSTITIAL_LOADER)).build();
        interstitial.load();
    }

    public static void showInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show(activity);
            interstitial.load();
        }
    }
}
