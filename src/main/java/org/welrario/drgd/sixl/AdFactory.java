/*
 * Builds Ads.AdRequestBuilder instances for a context and an integer ad type.
 */
package org.welrario.drgd.sixl;

import android.content.Context;

public interface AdFactory {
    Ads.AdRequestBuilder createRequestBuilder(Context context, int type);

    Ads.AdRequestBuilder create(Context context, int type);
}
