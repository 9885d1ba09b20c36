/*
 * Robolectric tests of the ad flow on the fake device from DeviceTestSupport. Ads.loaded and
 * Ads.shown are static counters that no test resets, so each test reads a baseline first and
 * asserts only the change its own steps cause.
 */
package org.welrario.drgd.sixl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdsTest extends DeviceTestSupport {

    private static ViewGroup bannerContainer(FlashlightActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.main_banner_ad);
    }

    /**
     * Makes ConnectivityManager report no active network.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void bannerFillsItsContainerAtStart() {
        assertEquals(1, bannerContainer(start()).getChildCount());
    }

    @Test
    public void consentedStartLoadsAnInterstitialThatTheAdsSoonDialogShows() {
        // Consent is stored before the start; selecting position 3 as locked must open the
        // ads-soon dialog, and confirming it must show exactly one interstitial.
        Prefs.setConsent(app, true);
        FlashlightActivity activity = start();
        activity.onItemSelected(3, true);
        assertEquals(app.getString(R.string.dialog_ads_soon_message), latestSweetDialog().getContentText());

        int shown = Ads.shown;
        confirm(latestSweetDialog());
        assertEquals(shown + 1, Ads.shown);
    }

    @Test
    public void everyFewPageChangesShowAnInterstitialUpToEight() {
        start();
        ViewPager pager = (ViewPager) start().findViewById(R.id.filters_viewpager);
        int shown = Ads.shown;
        int adEveryPages = app.getResources().getInteger(R.integer.ad_every_pages);

        // Alternating between pages 1 and 0 makes the calls page changes; adEveryPages changes
        // yield one ad, and ten times as many more would yield ten, yet the total must stop at
        // eight.
        for (int change = 1; change <= adEveryPages; change++) {
            pager.setCurrentItem(change % 2);
        }
        assertEquals(shown + 1, Ads.shown);
        for (int change = 0; change < 10 * adEveryPages; change++) {
            pager.setCurrentItem(change % 2);
        }
        assertEquals(shown + 8, Ads.shown);
    }

    @Test
    public void onlineStartShowsTheStartupAdAndBackShowsTheExitAdButOfflineNone() {
        start();
        // The baseline is taken after a first start, so only the second start's startup ad is
        // counted.
        int shown = Ads.shown;
        FlashlightActivity activity = start();
        assertEquals(shown + 1, Ads.shown);

        // Premium skips the exit question, so back finishes at once and shows the exit ad;
        // offline, neither the start nor back may add to the count.
        PremiumChecker.setPremium(true);
        activity.onBackPressed();
        assertEquals(shown + 2, Ads.shown);
        assertTrue(activity.isFinishing());

        goOffline();
        start().onBackPressed();
        assertEquals(shown + 2, Ads.shown);
    }

    @Test
    public void rewardAdLoadsAndTheReloadedOneShowsOnce() {
        AdActivityController controller = new AdActivityController(start(), null);
        int loaded = Ads.loaded;
        int shown = Ads.shown;
        // Loading must raise the load count without showing anything; reloading then shows exactly
        // one ad.
        controller.loadRewardAd();
        assertEquals(loaded + 1, Ads.loaded);
        assertEquals(shown, Ads.shown);

        controller.reloadRewardAd();
        assertEquals(shown + 1, Ads.shown);
    }

    @Test
    public void addBannerPutsABannerIntoTheContainer() {
        FlashlightActivity activity = start();
        // The container already holds the banner added at start, so a second banner makes two
        // children.
        new AdActivityController(activity, null).addBanner(activity, R.id.main_banner_ad);

        assertEquals(2, bannerContainer(activity).getChildCount());
    }

    @Test
    public void intentEventsReachEveryListener() throws Throwable {
        AdActivityController controller = new AdActivityController(start(), null);
        List<Enum> events = new ArrayList<>();
        // Both listeners feed one list, so two intents give four events; the rci values 0 and 42
        // must both give ho.sa, and the index and event lookups must round-trip at 0.
        controller.addListener(events::add);
        controller.addListener(events::add);
        controller.handleIntent(new Intent().putExtra("rci", 0));
        controller.handleIntent(new Intent().putExtra("rci", 42));

        assertEquals(4, events.size());
        for (Enum event : events) {
            assertSame(ho.sa, event);
        }
        assertEquals(0, AdActivityController.indexOfEvent(AdActivityController.eventFromIndex(0)));
    }
}
