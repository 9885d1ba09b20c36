/*
 * Callbacks for the loaded, opened, closed, failed and clicked stages of an ad; each receives the
 * AdResult and may throw.
 */
package org.welrario.drgd.sixl;

public interface AdListener {
    void onAdLoaded(AdResult result) throws Exception;

    void onAdOpened(AdResult result) throws Exception;

    void onAdClosed(AdResult result) throws Exception;

    void onAdFailed(AdResult result) throws Exception;

    void onAdClicked(AdResult result) throws Exception;
}
