/*
 * Hands out ad request builders by type, with one type mapped to an interstitial loader.
 */
package org.welrario.drgd.sixl;

import android.content.Context;

public class DefaultAdFactory implements AdFactory {
    static final int INTERSTITIAL_LOADER = 7;

    @Override
    public Ads.AdRequestBuilder createRequestBuilder(Context context, int type) {
        return new Ads.AdRequestBuilder(context).setType(type);
    }

    @Override
    public Ads.AdRequestBuilder create(Context context, int type) {
        // AdManager.setActivity casts the result for this type to InterstitialAdLoader, so this
        // branch must keep returning one.
        if (type == INTERSTITIAL_LOADER) {
            return new Ads.InterstitialAdLoader(context);
        }
        return createRequestBuilder(context, type);
    }
}
