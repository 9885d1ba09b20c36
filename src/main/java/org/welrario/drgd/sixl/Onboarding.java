package org.welrario.drgd.sixl;

import android.app.Activity;

public final class Onboarding {
    private Onboarding() {
    }

    // asks for consent to ads; FlashlightActivity loads them from the next start on
    public static void show(final Activity activity) {
        DialogBuilder.question(activity, R.string.dialog_consent_title, R.string.dialog_consent_message)
                .setConfirmClickListener(new Dialog.ClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        Prefs.setConsent(activity, true);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
