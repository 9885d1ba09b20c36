// Stand-in for the ad network's SDK, which no registry serves: plain builders and ads, no network.
// build() reports onAdCreated, load() reports onAdLoaded, show() reports onAdOpened then onAdClosed.
// It counts the ads loaded and shown, as the network's dashboard would.
package org.welrario.drgd.sixl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class Ads {
    static int loaded;
    static int shown;

    private interface Report {
        void to(AdListener listener) throws Exception;
    }

    private Ads() {
    }

    private static void report(AdListener listener, Report report) {
        if (listener != null) {
            try {
                report.to(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class AdRequestBuilder {
        final Context context;
        AdListener listener;
        private int type;

        public AdRequestBuilder(Context context) {
            this.context = context;
        }

        public AdRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public AdRequestBuilder setCallback(AdCallback callback) {
            listener = callback;
            return this;
        }

        // request type 2 is a banner, the others interstitials
        public AdResult build() {
            final AdResult ad = type == 2 ? new BannerAd(context) : new InterstitialAd(listener);
            if (listener instanceof AdCallback) {
                report(listener, l -> ((AdCallback) l).onAdCreated(ad));
            }
            return ad;
        }
    }

    public static class InterstitialAdLoader extends AdRequestBuilder {
        public InterstitialAdLoader(Context context) {
            super(context);
        }

        public InterstitialAdLoader setAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialAd build() {
            return (InterstitialAd) super.build();
        }
    }

    public static class InterstitialAd implements AdResult {
        private final AdListener listener;
        private boolean isLoaded;

        InterstitialAd(AdListener listener) {
            this.listener = listener;
        }

        public void prepare() {
        }

        public void load() {
            isLoaded = true;
            loaded++;
            report(listener, l -> l.onAdLoaded(this));
        }

        public boolean isLoaded() {
            return isLoaded;
        }

        public boolean canShow() {
            return isLoaded;
        }

        // an interstitial shows once, then wants loading again
        @Override
        public void show(Activity activity) {
            if (isLoaded) {
                isLoaded = false;
                shown++;
                report(listener, l -> l.onAdOpened(this));
                report(listener, l -> l.onAdClosed(this));
            }
        }

        @Override
        public void attach(Activity activity) {
        }

        public void pause() {
        }

        public void resume() {
        }

        public void destroy() {
            isLoaded = false;
        }
    }

    public static class BannerAd implements AdResult {
        private final View view;

        // a banner's strip, 50dp high, marked "Ad"
        BannerAd(Context context) {
            TextView strip = new TextView(context);
            strip.setText("Ad");
            strip.setGravity(Gravity.CENTER);
            strip.setTextColor(Color.WHITE);
            strip.setBackgroundColor(0xFF37474F);
            view = strip;
        }

        public View getView() {
            return view;
        }

        public RelativeLayout.LayoutParams getLayoutParams() {
            return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (50 * view.getResources().getDisplayMetrics().density));
        }

        @Override
        public void show(Activity activity) {
        }

        @Override
        public void attach(Activity activity) {
        }

        public void pause() {
        }

        public void resume() {
        }

        public void destroy() {
        }
    }
}
