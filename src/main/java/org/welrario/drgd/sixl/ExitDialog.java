/*
 * Shows a yes or no exit question; on confirm it dismisses the dialog and then runs the listener,
 * which by default finishes the activity.
 */
package org.welrario.drgd.sixl;

import android.app.Activity;

public final class ExitDialog {

    public interface Listener {
        void onConfirm();
    }

    private ExitDialog() {
    }

    public static void show(final Activity activity) {
        show(activity, new Listener() {
            @Override
            public void onConfirm() {
                activity.finish();
            }
        });
    }

    public static void show(Activity activity, final Listener listener) {
        DialogBuilder.question(activity, R.string.dialog_exit_title, R.string.dialog_exit_message)
                .setConfirmClickListener(new Dialog.ClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Dismissing before the listener runs means the dialog is no longer
                        // showing when the default listener finishes its activity.
                        dialog.dismiss();
                        listener.onConfirm();
                    }
                })
                .show();
    }
}
