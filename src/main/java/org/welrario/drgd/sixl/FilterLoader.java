/*
 * Decodes a drawable on a new background thread, then posts the callback to the main looper so
 * that it runs on the UI thread.
 */
package org.welrario.drgd.sixl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FilterLoader {

    public interface Callback {
        void onLoaded();
    }

    private FilterLoader() {
    }

    // loads the filter image into the resources' drawable cache off the main thread
    public static void load(final Context context, final int drawableId, final Callback callback) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // The returned drawable is discarded, and each call starts a fresh thread with no
                // way to cancel it.
                context.getResources().getDrawable(drawableId);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded();
                    }
                });
            }
        }.start();
    }
}
