/*
 * Contract that lets an activity forward its lifecycle calls, new intents and back presses to ad
 * handling, and ask for reward ads and banners.
 */
package org.welrario.drgd.sixl;

import android.app.Activity;
import android.content.Intent;

public interface AdLifecycle {
    void addListener(AdEventListener listener);

    void setFinished(boolean finished);

    void onCreate();

    void onPause();

    void handleIntent(Intent intent);

    void onBackPressed();

    void onResume();

    void onDestroy();

    void loadRewardAd();

    void reloadRewardAd();

    AdFactory getAdFactory();

    void addBanner(Activity activity, int containerId);
}
