/*
 * Gives every AdListener callback, plus an extra onAdCreated hook, an empty body, so subclasses
 * override only the ad events they need.
 */
package org.welrario.drgd.sixl;

public abstract class AdCallback implements AdListener {
    public void onAdCreated(AdResult result) throws Exception {
    }

    @Override
    public void onAdLoaded(AdResult result) throws Exception {
    }

    @Override
    public void onAdOpened(AdResult result) throws Exception {
    }

    @Override
    public void onAdClosed(AdResult result) throws Exception {
    }

    @Override
    public void onAdFailed(AdResult result) throws Exception {
    }

    @Override
    public void onAdClicked(AdResult result) throws Exception {
    }
}
