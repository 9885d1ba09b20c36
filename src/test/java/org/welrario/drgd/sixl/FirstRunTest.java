/*
 * Tests the first-start flow of FlashlightActivity: the ads consent dialog, the filter intro and
 * welcome dialogs, the privacy overlay, back handling, launch counting and stored filter choices.
 * Preferences persist across start calls within one test, so a second start shows what the first
 * one stored. Several dialogs can be open at once, so tests look them up by title rather than
 * taking the latest.
 */
package org.welrario.drgd.sixl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FirstRunTest extends DeviceTestSupport {

    /**
     * Returns the first shown SweetAlertDialog whose title equals the given string resource, or
     * null when none matches.
     */
    private SweetAlertDialog shownDialog(int titleId) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SweetAlertDialog
                    && app.getString(titleId).equals(((SweetAlertDialog) dialog).getTitleText())) {
                return (SweetAlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForConsentToAds() {
        start();
        confirm(shownDialog(R.string.dialog_consent_title));
        assertTrue(Prefs.hasConsent(app));

        // Resetting the shown dialogs means the null check sees only what the second start opened;
        // a consented start must also raise the load count.
        ShadowDialog.reset();
        int loaded = Ads.loaded;
        start();
        assertNull(shownDialog(R.string.dialog_consent_title));
        assertTrue(Ads.loaded > loaded);
    }

    @Test
    public void declinedConsentRequestsNoInterstitial() {
        // The baseline comes before the start, so neither the start nor declining may request an
        // ad.
        int loaded = Ads.loaded;
        start();
        shownDialog(R.string.dialog_consent_title).findViewById(R.id.cancel_button).performClick();

        assertFalse(Prefs.hasConsent(app));
        assertEquals(loaded, Ads.loaded);
    }

    @Test
    public void firstStartIntroducesTheFiltersOnce() {
        start();
        // The intro is a warning dialog; confirming it closes it and must leave a welcome dialog
        // with a custom image open.
        SweetAlertDialog intro = shownDialog(R.string.dialog_filter_switch_title);
        assertEquals(SweetAlertDialog.WARNING_TYPE, intro.getAlerType());
        confirm(intro);
        assertFalse(intro.isShowing());
        assertEquals(SweetAlertDialog.CUSTOM_IMAGE_TYPE, shownDialog(R.string.dialog_welcome_title).getAlerType());

        ShadowDialog.reset();
        start();
        assertNull(shownDialog(R.string.dialog_filter_switch_title));
        assertNull(shownDialog(R.string.dialog_welcome_title));
    }

    @Test
    public void showVideoStartSkipsTheIntroAndMarksItSeen() {
        // Launching with the show_video extra must skip the intro yet store introduced as true, so
        // later starts skip it too.
        launch(new Intent(app, FlashlightActivity.class).putExtra("show_video", true));

        assertNull(shownDialog(R.string.dialog_filter_switch_title));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("introduced", false));
    }

    @Test
    public void privacyOverlayStaysUntilAccepted() {
        FlashlightActivity activity = start();
        View overlay = activity.findViewById(R.id.policydialog);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        click(activity, R.id.textbelow);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.disc),
                ((TextView) privacy.findViewById(android.R.id.message)).getText().toString());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the overlay is checked; it
        // must end invisible, not gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // A new start must keep the overlay hidden, which shows the acceptance was stored.
        assertEquals(View.INVISIBLE, start().findViewById(R.id.policydialog).getVisibility());
    }

    @Test
    public void okButtonAcceptsThePolicy() {
        FlashlightActivity activity = start();
        click(activity, R.id.bok);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.policydialog).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("policyaccepted", false));
    }

    @Test
    public void backClosesTheOpenColourPickerOnly() {
        FlashlightActivity activity = start();
        // Opening the colour picker adds views to the color_picker layer; back must remove them
        // and leave the activity running.
        click(activity, R.id.main_color);
        activity.onBackPressed();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.color_picker)).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        FlashlightActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        SweetAlertDialog exit = shownDialog(R.string.dialog_exit_title);
        confirm(exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumBackLeavesWithoutAsking() {
        PremiumChecker.setPremium(true);
        FlashlightActivity activity = start();
        activity.onBackPressed();

        assertNull(shownDialog(R.string.dialog_exit_title));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsAreCountedAndTheFilterSelectionKept() {
        // Seeds options 1, 2 and 3 with 3 selected; after two starts the launch count is 2, the
        // stored list is the provider's filters and selection 3 survives, while reset falls back
        // to 1.
        new Prefs<Integer>(app).setOptions(Arrays.asList(1, 2, 3)).setSelected(3).build();
        start();
        start();

        assertEquals(2, LaunchCounter.getCount(app));
        DefaultResourceProvider.init();
        assertEquals(new DefaultResourceProvider().filters(), Prefs.getFilterList(app));
        assertEquals(3, Prefs.getSelectedFilter(app));
        Prefs.reset(app);
        assertEquals(1, Prefs.getSelectedFilter(app));
    }
}
