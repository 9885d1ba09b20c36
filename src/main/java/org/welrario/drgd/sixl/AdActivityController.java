/*
 * Runs the interstitial and banner ads for one host Activity, which forwards its lifecycle
 * callbacks (create, pause, resume, back press, destroy) into this controller. The constructor and
 * onCreate each read the launching Intent's "rci" extra. They turn it into a constant of the enum
 * class org.welrario.drgd.sixl.ho, resolved by reflection, and pass that constant to every
 * registered listener. onCreate runs a policy check and app and network setup. Then, when not
 * finished and only while connected, it requests a startup ad that shows itself on load and an
 * exit ad that onBackPressed shows before the activity closes. The finished flag, set through
 * setFinished, stops new ad loads and makes back press close the activity at once.
 */
package org.welrario.drgd.sixl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdActivityController implements AdLifecycle {
    private Activity activity;
    private Bundle savedState;
    /**
     * dispatchEvent walks this list in insertion order and skips null entries.
     */
    private List<AdEventListener> listeners = new ArrayList<>(2);
    private Ads.InterstitialAd startupAd;
    /**
     * Shown from onBackPressed; its close callback, set in loadExitAd, is what finishes the
     * activity in that case.
     */
    private Ads.InterstitialAd exitAd;
    private Ads.InterstitialAd rewardAd;
    private Ads.BannerAd bannerAd;
    private AlertDialog dialog;
    /**
     * When true, initAds, loadStartupAd and loadExitAd do nothing, the startup and exit ads are
     * not paused, and onBackPressed finishes right away.
     */
    private boolean finished = false;
    /**
     * Set by the reloadRewardAd load callback so that each reload shows the ad at most once.
     */
    private boolean rewarded = false;
    private AdFactory adFactory;

    public AdActivityController(Activity activity, Bundle savedState) {
        this.activity = activity;
        this.savedState = savedState;
        adFactory = new DefaultAdFactory();
        Intent intent = activity.getIntent();
        // This runs before any addListener call can happen, so the listener list is still empty
        // and an "rci" event read here reaches no listener.
        this.handleIntent(intent);
    }

    @Override
    public void addListener(AdEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void onCreate() {
        // finish() only asks the activity to close and does not return from this method, so the
        // steps below still run after a blocked policy check.
        this.finishIfPolicyBlocked();
        AppInitializer.init(this.activity);
        Bundle extras = this.activity.getIntent().getExtras();
        this.handleExtras(extras);
        NetworkChecker networkChecker = new NetworkChecker(this.activity);
        networkChecker.check();
        // initAds checks only the finished flag and connectivity, not whether the activity is
        // already finishing.
        this.initAds(savedState);
    }

    private void initAds(Bundle savedInstanceState) {
        if (!this.finished) {
            NetworkChecker networkChecker = new NetworkChecker(this.activity.getApplicationContext());
            if (networkChecker.isConnected()) {
                this.loadStartupAd();
                this.loadExitAd();
            }
        }
    }

    @Override
    public void onPause() {
        // The startup and exit ads are paused only while not finished, but the banner is paused in
        // every case; onResume resumes all four ads with no finished check.
        if (startupAd != null && !this.finished) {
            startupAd.pause();
        }
        if (exitAd != null && !finished) {
            exitAd.pause();
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        this.handleExtras(extras);
    }

    @Override
    public void onBackPressed() {
        if (this.finished) {
            this.activity.finish();
        } else {
            Resources resources = this.activity.getResources();
            // Any value above zero enables the exit ad; zero or a negative value closes the
            // activity at once.
            int exitAdEnabled = resources.getInteger(R.integer.exit_ad_enabled);
            // Example: with exit_ad_enabled = 1, a built exitAd and canShow() true, the ad is
            // shown and the activity stays open until onAdClosed finishes it. Every other branch,
            // including an exception from canShow or show, finishes right away.
            if (exitAdEnabled > 0 && this.exitAd != null) {
                try {
                    if (this.exitAd.canShow()) {
                        if (this.activity != null && !this.activity.isFinishing()) {
                            this.exitAd.show(this.activity);
                        } else {
                            this.activity.finish();
                        }
                    } else {
                        this.activity.finish();
                    }
                } catch (Exception e) {
                    this.activity.finish();
                }
            } else {
                this.activity.finish();
            }

        }
    }

    @Override
    public void onResume() {
        if (startupAd != null) {
            startupAd.resume();
        }
        if (exitAd != null) {
            exitAd.resume();
        }
        if (rewardAd != null) {
            rewardAd.resume();
        }
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (startupAd != null) {
            startupAd.destroy();
        }
        if (exitAd != null) {
            exitAd.destroy();
        }
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Maps a position to a constant of ho by calling its static values() through reflection. With
     * four constants, index 2 returns values[2], while 0, 4 or -1 all return the static field sa.
     * Failures are rethrown unchecked.
     */
    public static Enum eventFromIndex(int index) {
        try {
            Object[] values;
            try {
                values = (Object[]) ClassResolver.resolve("org.welrario.drgd.sixl.ho").getMethod("values").invoke(null);
            } catch (Throwable e) {
                // Reflective invoke wraps errors from values() in InvocationTargetException;
                // getCause rethrows the underlying error.
                throw e.getCause();
            }
            Enum event;
            if (index < values.length && index > 0) {
                Enum[] events;
                try {
                    events = (Enum[]) ClassResolver.resolve("org.welrario.drgd.sixl.ho").getMethod("values").invoke(null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                event = events[index];
            } else {
                // Out-of-range indices fall back to the default constant
                event = (Enum) ClassResolver.resolve("org.welrario.drgd.sixl.ho").getField("sa").get(null);
            }
            return event;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void dispatchEvent(Enum event) {
        Iterator<AdEventListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            AdEventListener listener = iterator.next();
            if (listener != null) {
                listener.onEvent(event);
            }
        }

    }

    /**
     * Scans ho.values() in order and calls equals on each constant by reflection. It returns the
     * first position that matches, so if event is values[3] the result is 3, and -1 when nothing
     * matches.
     */
    public static int indexOfEvent(Enum event) throws Throwable {
        Object[] values;
        try {
            values = (Object[]) ClassResolver.resolve("org.welrario.drgd.sixl.ho").getMethod("values").invoke(null);
        } catch (Throwable e) {
            throw e.getCause();
        }
        for (int i = 0; i < values.length; ++i) {
            Object value = values[i];

            boolean equals;
            try {
                equals = (Boolean) ClassResolver.resolve("org.welrario.drgd.sixl.ho").getMethod("equals", Object.class)
                        .invoke(value, event);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (equals) {
                return i;
            }
        }

        return -1;
    }

    private void handleExtras(Bundle extras) {
        // The key must be present; getInt alone would return 0 for a missing key, and that would
        // then map to the fallback constant.
        if (extras != null && extras.containsKey("rci")) {
            int index = extras.getInt("rci");
            this.dispatchEvent(eventFromIndex(index));
        }

    }

    private void loadExitAd() {
        if (!this.finished) {
            try {
                Ads.AdRequestBuilder requestBuilder = this.adFactory.createRequestBuilder(this.activity, 0);
                // This closes the activity after the exit ad, finishing the back press that
                // onBackPressed left open when it showed the ad.
                requestBuilder.setCallback(new AdCallback() {
                    @Override
                    public void onAdClosed(AdResult ad) {
                        if (AdActivityController.this.activity != null) {
                            AdActivityController.this.activity.finish();
                        }

                    }
                });
                this.exitAd = (Ads.InterstitialAd) requestBuilder.build();
                this.exitAd.prepare();
                this.exitAd.load();
            } catch (Exception e) {
            }

        }
    }

    private void loadStartupAd() {
        if (!this.finished) {
            try {
                Ads.AdRequestBuilder requestBuilder = this.adFactory.createRequestBuilder(this.activity, 5);
                // The assert only runs when assertions are enabled; otherwise a null builder
                // causes an exception that the catch below swallows.
                assert requestBuilder != null;

                requestBuilder.setCallback(new AdCallback() {
                    @Override
                    public void onAdLoaded(AdResult ad) throws Exception {
                        // The startup ad is shown as soon as it loads, but only if the activity is
                        // still alive at that moment.
                        if (ad != null && AdActivityController.this.activity != null && !AdActivityController.this.activity.isFinishing()) {
                            ad.show(AdActivityController.this.activity);
                        }

                    }
                });
                requestBuilder.setType(5);
                this.startupAd = (Ads.InterstitialAd) requestBuilder.build();
                this.startupAd.load();
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void loadRewardAd() {
        try {
            // No callback is set here, so this controller never shows the loaded ad itself, and
            // the rewarded flag is left unchanged.
            Ads.AdRequestBuilder builder = this.adFactory.createRequestBuilder(this.activity, 6);
            builder.setType(6);
            this.rewardAd = (Ads.InterstitialAd) builder.build();
            this.rewardAd.load();
        } catch (Exception e) {
        }

    }

    @Override
    public void reloadRewardAd() {
        try {
            // The flag is reset before the new request so that the coming onAdLoaded can show the
            // ad once; later onAdLoaded calls skip the show until the next reload.
            this.rewarded = false;
            Ads.AdRequestBuilder builder = this.adFactory.createRequestBuilder(this.activity, 6);
            builder.setCallback(new AdCallback() {
                @Override
                public void onAdLoaded(AdResult ad) throws Exception {
                    if (ad != null && AdActivityController.this.activity != null && !AdActivityController.this.activity.isFinishing() && !AdActivityController.this.rewarded) {
                        ad.show(AdActivityController.this.activity);
                        AdActivityController.this.rewarded = true;
                    }

                }
            });
            this.rewardAd = (Ads.InterstitialAd) builder.build();
            this.rewardAd.load();
        } catch (Exception e) {
        }

    }

    @Override
    public AdFactory getAdFactory() {
        return this.adFactory;
    }

    /**
     * A blocked result and any exception thrown by the check both close the activity.
     */
    private void finishIfPolicyBlocked() {
        try {
            if (this.activity != null) {
                PolicyChecker policyChecker = new PolicyChecker();
                if (policyChecker.isBlocked(activity)) {
                    this.activity.finish();
                }
            }
        } catch (Exception e) {
            if (this.activity != null) {
                this.activity.finish();
            }
        }

    }

    @Override
    public void addBanner(Activity activity, int containerId) {
        this.placeBanner(activity, containerId, false);
    }

    public void placeBanner(final Activity activity, int containerId, boolean top) {
        try {
            // The container must be a RelativeLayout; any other view type throws
            // ClassCastException, and the empty catch leaves the layout unchanged.
            RelativeLayout rootLayout = (RelativeLayout) activity.findViewById(containerId);
            Ads.AdRequestBuilder requestBuilder = this.getAdFactory().createRequestBuilder(activity, 2);
            requestBuilder.setCallback(new AdCallback() {
                @Override
                public void onAdLoaded(AdResult ad) throws Exception {
                    ad.show(activity);
                }
            });
            this.bannerAd = (Ads.BannerAd) requestBuilder.build();
            // The banner view is added before its ad loads, and the load callback shows it later.
            // An index of 0 makes it the first child; -1 appends it after the existing children.
            rootLayout.addView(this.bannerAd.getView(), !top ? -1 : 0, this.bannerAd.getLayoutParams());
        } catch (Exception e) {
        }

    }

    // Throws any checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable goes up unchanged. Because
        // callers write throw rethrow(x), T is inferred as RuntimeException and no throws clause
        // is needed.
        throw (T) thrown;
    }
}
