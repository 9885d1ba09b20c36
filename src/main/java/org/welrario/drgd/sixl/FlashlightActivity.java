/*
 * Runs a camera-backed flashlight screen with swipeable filter pages, shake-triggered sounds,
 * vibration and torch flashes, an optional color overlay, snapshot saving and ad prompts. onCreate
 * checks device features, reads the stored filter, builds the views and ads through setupViews and
 * creates the accelerometer ShakeDetector. onResume registers the detector and onPause unregisters
 * it and turns the torch off, so shakes are only handled while the screen is in front. The static
 * shakeArmed and lastShakeTime gate onShake, and mp holds the one active MediaPlayer, which
 * playSound replaces and stopSound releases. Resource booleans decide which buttons and behaviours
 * are active.
 */
package org.welrario.drgd.sixl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rarepebble.colorpicker.ColorPickerView;

public class FlashlightActivity extends BaseActivity implements ShakeDetector.Listener, View.OnClickListener, ViewPager.OnPageChangeListener,
        AdListener, FilterPagerAdapter.Listener, ItemSelectionListener {

    /**
     * Recomputed by updateShakeArmed on every page or item selection; onShake ignores every shake
     * while this is false.
     */
    public static boolean shakeArmed;
    /**
     * Time in ms of the last accepted shake; with debounceMs of 500, a shake handled at 1000
     * blocks further shakes until 1500.
     */
    public static long lastShakeTime = 0;
    private static boolean interstitialReady = false;
    private final long debounceMs = 500;
    private ColorPickerView colorPicker;
    private RelativeLayout colorLayer;
    private ImageView colorButton, filterButton, saveButton, flashButton;
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;
    private CameraController camera;
    private FilterPagerAdapter pagerAdapter;

    /**
     * Holds the last value applied by setTorch, and is only updated when a camera is open.
     */
    private boolean torchState = false;
    private Vibrator vibrator;
    /**
     * Caps interstitials from page swipes; interstitialsShown counts them and stops the swipe ads
     * once it reaches this value.
     */
    private int maxInterstitials = 8;
    private Ads.InterstitialAd interstitialAd;
    /**
     * Replaced in onCreate by the ad_every_pages resource, which must be nonzero because
     * onPageSelected takes a remainder by it.
     */
    private int adEveryPages = 3;
    private int interstitialsShown = 0;
    /**
     * Starts at 1 so that, with every third page, the third selection is the first to show an ad
     * (see onPageSelected).
     */
    private int pageChanges = 1;
    /**
     * At most one player is held; playSound and stopSound stop and release the previous one before
     * replacing it.
     */
    private MediaPlayer mp;
    private AppResourceProvider provider = new DefaultResourceProvider();
    public int selectedFilter = 0;
    private Prefs<Integer> filterPrefs;
    private boolean refreshOnLoad = false;
    /**
     * True while colorPicker is a child of colorLayer; onClick and onBackPressed both rely on it
     * to add or remove the picker.
     */
    private boolean colorPickerOpen = false;
    private ViewPager viewPager;
    private boolean strobeOn;

    @Override
    public void onCreate(Bundle savedInstanceState, AdLifecycle adLifecycle) {
        // The controller is created and initialized first because setProvider, the lifecycle
        // forwards and setTorch all use it.
        camera = new CameraController(this);
        camera.initialize();

        LaunchCounter.register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape is forced when set; otherwise resize_for_keyboard pins portrait and anything
        // else follows the sensor.
        if (getResources().getBoolean(R.bool.force_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(getResources().getBoolean(R.bool.resize_for_keyboard) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // finish() only schedules closing, so the rest of onCreate still runs after each of these
        // checks.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            Toast.makeText(this, "Device has no Accelerometer Sensor! Sorry :(", Toast.LENGTH_LONG).show();
            finish();
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(this, "No camera on this device", Toast.LENGTH_LONG).show();
            finish();
        } else if ((getResources().getBoolean(R.bool.shake_for_light) || getResources().getBoolean(R.bool.shake_for_strobe))
                && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(this, "Device has no Flashlight! Sorry :(", Toast.LENGTH_SHORT).show();
            finish();
        }
        DefaultResourceProvider.init();


        if (!Prefs.hasConsent(this)) {
            Onboarding.show(this);
        }


        // The stored filter is 1-based here: a stored filter 1 selects image index 0 from the
        // provider.
        if (Prefs.hasFilters(this)) {
            adLifecycle.onCreate();
            final int filter = Prefs.getSelectedFilter(this);
            int imageResource = getResources().getBoolean(R.bool.use_alternate_filters)
                    ? provider.alternateFilterImage(filter - 1) : provider.filterImage(filter - 1);
            FilterLoader.load(this, imageResource,
                    new FilterLoader.Callback() {
                        @Override
                        public void onLoaded() {
                        }
                    });
        }
        camera.setProvider(provider);
        // Read from resources for onPageSelected, which uses it to space swipe interstitials.
        adEveryPages = getResources().getInteger(R.integer.ad_every_pages);
        setupViews();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Armed from the start unless vibrate_on_shake_only is set; updateShakeArmed recomputes
        // this on page changes.
        shakeArmed = !getResources().getBoolean(R.bool.vibrate_on_shake_only);
        if (getResources().getBoolean(R.bool.shake_for_sound)) {
            mp = MediaPlayer.create(this, provider.sound());
        }
        // When both sound flags are set, the siren player replaces the first reference in mp.
        if (getResources().getBoolean(R.bool.siren_strobe)) {
            mp = MediaPlayer.create(this, R.raw.siren);
        }

        Bundle extras = getIntent().getExtras();
        // A normal launch may show the intro dialog; a launch with the show_video extra instead
        // marks the intro as seen and shows the interstitial only if it has already loaded.
        if (extras == null || !extras.containsKey("show_video")) {
            showIntroDialog();
        } else {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
            if (!p.contains("introduced")) {
                p.edit().putBoolean("introduced", true).apply();
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show(FlashlightActivity.this);
            }
        }

    }

    /**
     * The policy overlay and buttons are wired first, then filter options are set on filterPrefs
     * before the pager adapter reads the filter list, and ads are requested last.
     */
    private void setupViews() {
        checkPolicy();
        setupColorButton();
        setupFilterButton();
        setupSaveButton();
        setupFlipButton();

        // The default filter comes from resources and is passed on as the selected option before
        // build().
        selectedFilter = getResources().getInteger(R.integer.selected_filter_default);
        filterPrefs = new Prefs<>(this);
        filterPrefs.setOptions(getResources().getBoolean(R.bool.use_alternate_filters) ? provider.alternateFilters()
                : provider.filters())
                .setSelected(selectedFilter).build();
        viewPager = (ViewPager) findViewById(R.id.filters_viewpager);
        pagerAdapter = new FilterPagerAdapter(this, viewPager, Prefs.getFilterList(this),
                provider, this);
        pagerAdapter.setListener(this);
        assert viewPager != null;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        loadAd();
        loadBanner();
    }

    /**
     * The listener is attached only when the button is shown; INVISIBLE keeps the button's layout
     * space.
     */
    private void setupSaveButton() {
        saveButton = (ImageView) findViewById(R.id.main_save);
        if (getResources().getBoolean(R.bool.show_save_button)) {
            saveButton.setOnClickListener(this);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setupFilterButton() {
        filterButton = (ImageView) findViewById(R.id.main_filter);
        if (getResources().getBoolean(R.bool.show_filter_choice_button)
                && !getResources().getBoolean(R.bool.hide_filter_button)) {
            filterButton.setOnClickListener(this);
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The picker and colorLayer exist only when show_color_button is set; onResume and the save
     * path check the same flag before touching them. The picker is not added to the layout here,
     * only when the button is tapped.
     */
    private void setupColorButton() {
        colorButton = (ImageView) findViewById(R.id.main_color);
        if (getResources().getBoolean(R.bool.show_color_button)) {
            colorButton.setOnClickListener(this);
            colorPicker = new ColorPickerView(this);
            int color = getResources().getColor(R.color.default_background_color);
            colorPicker.setColor(color);
            colorPicker.setCurrentColor(color);
            colorLayer = (RelativeLayout) findViewById(R.id.color_picker);
            // Any exception from setting the start color is ignored, and setup goes on.
            try {
                colorLayer.setBackgroundColor(color);
            } catch (Exception e) {
            }
        } else {
            colorButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The listener is attached only when the flip button is shown, as for the other buttons.
     */
    private void setupFlipButton() {
        flashButton = (ImageView) findViewById(R.id.main_flash);
        if (getResources().getBoolean(R.bool.show_camera_flip_button)) {
            flashButton.setOnClickListener(this);
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * A shake counts only with shake_for_sound on, shakeArmed true and the debounce passed. Every
     * accepted shake first stops the current sound; strength above 30 (for example 45) plays the
     * main or flash sound, vibrates 100 ms and may flash the torch, strength 2 to 30 (for example
     * 10) plays the other sound set, and strength 1 or less only silences.
     */
    @Override
    public void onShake(int strength) {
        if (getResources().getBoolean(R.bool.shake_for_sound) && shakeArmed
                && lastShakeTime + debounceMs <= System.currentTimeMillis()) {
            stopSound();
            if (strength > 30) {
                playSound(getResources().getBoolean(R.bool.use_alternate_sounds) ? provider.flashSound() : provider.sound(pagerAdapter.getCurrentPosition()));
                vibrate(100);
                // The 200 ms flash is skipped when shake_for_strobe is set, even with
                // shake_for_light on.
                if (getResources().getBoolean(R.bool.shake_for_light) &&
                        !getResources().getBoolean(R.bool.shake_for_strobe)) {
                    flashFor(200);
                }
            } else if (strength > 1) {
                playSound(getResources().getBoolean(R.bool.use_alternate_sounds) ? provider.sound()
                        : provider.alternateSound(pagerAdapter.getCurrentPosition()));
            }

            // Updated after weak shakes too, so even a silent shake restarts the 500 ms debounce.
            lastShakeTime = System.currentTimeMillis();
        }
    }

    public void vibrate(long millis) {
        vibrator.vibrate(millis);
    }

    private void stopSound() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Runs on a separate thread so the sleep between torch on and torch off does not block the UI
     * thread.
     */
    private void flashFor(final long millis) {
        new Thread() {
            @Override
            public void run() {
                try {
                    setTorch(true);
                    sleep(millis);
                    setTorch(false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does nothing while the controller has no open camera; otherwise it reads the parameters,
     * changes the flash mode and writes them back.
     */
    public void setTorch(boolean on) {
        if (camera.getCamera() != null) {
            Camera.Parameters parms = camera.getCamera().getParameters();
            String torchMode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            parms.setFlashMode(torchMode);
            camera.getCamera().setParameters(parms);
            torchState = on;
        }
    }

    /**
     * The chosen menu item's id goes straight to the camera as the filter id, and its title
     * becomes the screen title.
     */
    public void showFilterMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.filter_menu);
        invalidateOptionsMenu();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setTitle(item.getTitle());
                camera.setFilter(item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        camera.onPostCreate();
    }

    /**
     * The camera resumes before super, and the accelerometer listener is registered at UI rate.
     * When the color button is on, the layer's drawing-cache background color is compared with the
     * picker color, and the picker color is applied again if they differ.
     */
    @Override
    protected void onResume() {
        camera.onResume();
        super.onResume();
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        if (getResources().getBoolean(R.bool.show_color_button)
                && colorLayer.getDrawingCacheBackgroundColor() != colorPicker.getColor()) {
            colorLayer.setBackgroundColor(colorPicker.getColor());
        }
    }

    /**
     * Teardown runs in this order: the shake listener first so no new sound starts, then sound and
     * vibration, then the camera, then the torch.
     */
    @Override
    protected void onPause() {
        sensorManager.unregisterListener(shakeDetector);
        stopSound();
        vibrator.cancel();
        camera.onPause();
        setTorch(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        camera.onConfigurationChanged();
    }

    /**
     * Dispatches by which view was clicked; any view that is not one of the four buttons falls
     * into the ad path at the end.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(colorButton)) {
            if (!colorPickerOpen) {
                colorLayer.addView(colorPicker);
                colorPickerOpen = true;
                // Returning false leaves the touch for the picker itself, while the layer
                // background follows the picked color on every touch.
                colorPicker.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        colorLayer.setBackgroundColor(colorPicker.getColor());
                        return false;
                    }
                });
            } else {
                colorLayer.setBackgroundColor(colorPicker.getColor());
                // Closing keeps the last picked color as the layer background before the picker is
                // removed.
                colorLayer.removeAllViews();
                colorPickerOpen = false;
            }
        } else if (v.equals(filterButton)) {
            // In siren_strobe mode this button toggles the strobe: start plays the siren and uses
            // strobe_interval_millis, stop passes 0.
            if (getResources().getBoolean(R.bool.siren_strobe)) {
                if (strobeOn) {
                    camera.setStrobe(0);
                    strobeOn = false;
                } else {
                    playSound(R.raw.siren);
                    camera.setStrobe(getResources().getInteger(R.integer.strobe_interval_millis));
                    strobeOn = true;
                }
            } else {
                showFilterMenu(filterButton);
            }
        } else if (v.equals(saveButton)) {
            // Passes the pager image only when the provider has pages and the color layer image
            // only when the color button is on, so each of the four cases gets its own null
            // pattern.
            playSound(R.raw.shutter);
            if (getResources().getBoolean(R.bool.show_color_button)) {
                colorLayer.buildDrawingCache();
                if (provider.pageCount() != 0) {
                    viewPager.buildDrawingCache();
                    camera.save(viewPager.getDrawingCache(), colorLayer.getDrawingCache());
                } else {
                    camera.save(null, colorLayer.getDrawingCache());
                }
            } else {
                if (provider.pageCount() != 0) {
                    camera.save(viewPager.getDrawingCache(), null);
                } else {
                    camera.save(null, null);
                }
            }
        } else if (v.equals(flashButton)) {
            // The static flipped flag is toggled before toggleFlip, so the controller reads the
            // new value.
            CameraController.flipped = !CameraController.flipped;
            camera.toggleFlip();
        } else {
            // Needs at least 3 launches, no premium and a stored filter above 3; for example 5
            // launches with filter 4 gives true, while filter 3 gives false.
            boolean shouldShowAd = LaunchCounter.getCount(this) >= 3
                    && !PremiumChecker.isPremium(this) && Prefs.getSelectedFilter(this) > 3;

            // The exit dialog, which refreshes filters on confirm, also needs interstitialReady;
            // otherwise the ad prompt from maybeShowAd is shown.
            if (interstitialReady && shouldShowAd && !PremiumChecker.isPremium(this)) {
                ExitDialog.show(this, new ExitDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        refreshFilters();
                    }
                });
            } else {
                maybeShowAd();
            }
        }
    }


    /**
     * Does nothing without consent. The loader is built once and reused, each call asks for a new
     * load, and any exception, including a failed cast, is printed and swallowed.
     */
    private void loadAd() {
        if (!Prefs.hasConsent(this)) {
            return;
        }
        AdFactory adFactory = AdManager.getInstance();
        try {
            if (interstitialAd == null) {
                Ads.InterstitialAdLoader loader = (Ads.InterstitialAdLoader) adFactory.create(this, DefaultAdFactory.INTERSTITIAL_LOADER);
                loader.setAdListener(this);
                interstitialAd = loader.build();
            }
            interstitialAd.load();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets Prefs, then, if filters remain, gives the adapter the new list and redraws it only
     * after FilterLoader reports that loading is done.
     */
    private void refreshFilters() {
        Prefs.reset(this);
        if (Prefs.hasFilters(this)) {
            final int filter = filterPrefs.getSelected();
            pagerAdapter.setFilters(Prefs.getFilterList(this));
            FilterLoader.load(this, filter,
                    new FilterLoader.Callback() {
                        @Override
                        public void onLoaded() {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Refreshes filters only when refreshOnLoad is set; it starts false.
     */
    @Override
    public void onAdLoaded(AdResult result) throws Exception {
        if (refreshOnLoad) {
            refreshFilters();
        }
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

    /**
     * Shown only once and only when the provider has more than one page; the introduced flag is
     * saved before the dialog opens, so later launches skip it even if it is dismissed. Confirming
     * leads into the welcome dialog.
     */
    private void showIntroDialog() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        if (!p.contains("introduced") && provider.pageCount() > 1) {
            p.edit().putBoolean("introduced", true).apply();

            new DialogBuilder(this)
                    .setType(Dialog.Type.WARNING_TYPE)
                    .setTitle(R.string.dialog_filter_switch_title)
                    .setContent(R.string.dialog_filter_switch_message)
                    .setConfirmText(R.string.dialog_filter_switch_confirm)
                    .setConfirmClickListener(new Dialog.ClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            showWelcomeDialog();
                        }
                    })
                    .show();
        }

    }

    /**
     * Reached only from the intro dialog's confirm button; confirming just dismisses it.
     */
    private void showWelcomeDialog() {
        new DialogBuilder(this)
                .setType(Dialog.Type.CUSTOM_IMAGE_TYPE)
                .setCustomImage(R.drawable.custom_img)
                .setTitle(R.string.dialog_welcome_title)
                .setContent(R.string.dialog_welcome_message)
                .setConfirmText(R.string.dialog_ok)
                .setConfirmClickListener(new Dialog.ClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onAdClicked(AdResult result) throws Exception {

    }

    /**
     * Also marks the intro as seen so the intro dialog cannot appear later. A loaded interstitial
     * leads to the warning that can show it, and otherwise to the no-ads notice.
     */
    private void maybeShowAd() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        if (!p.contains("introduced")) {
            p.edit().putBoolean("introduced", true).apply();
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showAdWarning();
        } else {
            showNoAdDialog();
        }
    }

    /**
     * Confirming shows the interstitial; the null check guards the ad field again when the tap
     * arrives later.
     */
    private void showAdWarning() {
        new DialogBuilder(this)
                .setType(Dialog.Type.WARNING_TYPE)
                .setTitle(R.string.dialog_disable_ads_title)
                .setContent(R.string.dialog_ads_soon_message)
                .setConfirmText(R.string.dialog_ads_soon_confirm)
                .setCancelText(R.string.dialog_settings_cancel)
                .setShowCancelButton(true)
                .setConfirmClickListener(new Dialog.ClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        if (interstitialAd != null) {
                            interstitialAd.show(FlashlightActivity.this);
                        }
                    }
                })
                .show();
    }


    /**
     * Only informs; confirming just dismisses and nothing is loaded or shown.
     */
    private void showNoAdDialog() {
        new DialogBuilder(this)
                .setType(Dialog.Type.WARNING_TYPE)
                .setTitle(R.string.dialog_disable_ads_title)
                .setContent(R.string.dialog_no_ads_message)
                .setConfirmText(R.string.dialog_no_ads_confirm)
                .setShowCancelButton(true)
                .setConfirmClickListener(new Dialog.ClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The banner view is added to main_banner_ad with its own layout params, and the callback
     * attaches the finished ad to this activity. Any failure is printed and leaves the container
     * empty.
     */
    private void loadBanner() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main_banner_ad);
        try {
            // request type 2 yields a banner
            Ads.AdRequestBuilder bannerRequest = AdManager.getInstance().create(this, 2);
            bannerRequest.setCallback(new AdCallback() {
                @Override
                public void onAdCreated(AdResult newAd) throws Exception {
                    newAd.attach(FlashlightActivity.this);
                }
            });
            Ads.BannerAd banner = (Ads.BannerAd) bannerRequest.build();
            container.addView(banner.getView(), banner.getLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first closes an open color picker, keeping the chosen color. Premium users then leave
     * normally; others get the exit dialog instead of closing.
     */
    @Override
    public void onBackPressed() {

        if (colorPickerOpen) {
            colorLayer.setBackgroundColor(colorPicker.getColor());
            colorLayer.removeAllViews();
            colorPickerOpen = false;
        } else if (PremiumChecker.isPremium(this)) {
            super.onBackPressed();
        } else {
            ExitDialog.show(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * pageChanges is post-incremented: with adEveryPages 3 the checks read 1, 2, 3, so the third,
     * sixth and later every-third selections show an interstitial, up to maxInterstitials in
     * total.
     */
    @Override
    public void onPageSelected(int position) {
        updateShakeArmed(position);
        if (pageChanges++ % adEveryPages == 0 && interstitialsShown < maxInterstitials) {
            AdManager.showInterstitial();
            interstitialsShown++;
        }
    }

    /**
     * A locked page always disarms. On an unlocked page, vibrate_on_shake_only also requires the
     * page to be special: unlocked and not special arms only when that flag is off.
     */
    private void updateShakeArmed(int position) {
        shakeArmed = !pagerAdapter.isLocked(position) && (!getResources().getBoolean(R.bool.vibrate_on_shake_only)
                || !pagerAdapter.isLocked(position) && pagerAdapter.isSpecial(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * With strobe_with_vibrate on, each tick vibrates; strobe_vibrate_intensity uses the tick
     * strength as the duration in ms, otherwise 100 ms.
     */
    @Override
    public void onTick(int strength) {
        if (getResources().getBoolean(R.bool.strobe_with_vibrate)){
            vibrate(getResources().getBoolean(R.bool.strobe_vibrate_intensity) ? strength : 100);
        }
    }

    /**
     * Stops and releases any current player first, so only one sound plays at a time.
     */
    public void playSound(int soundId) {
        stopSound();
        mp = MediaPlayer.create(this, soundId);
        mp.start();
    }

    /**
     * Re-arms shaking for the chosen position, and a locked choice opens the ad prompt.
     */
    @Override
    public void onItemSelected(int position, boolean locked) {
        updateShakeArmed(position);
        if (locked) {
            maybeShowAd();
        }
    }

    /**
     * Until the policy is accepted, the overlay text opens the privacy dialog and the button
     * accepts; once accepted, the overlay is hidden at once.
     */
    private void checkPolicy() {
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("policyaccepted", false)) {
            findViewById(R.id.textbelow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrivacyDialog();
                }
            });
            findViewById(R.id.bok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acceptPolicy();
                }
            });
        } else {
            acceptPolicy();
        }
    }

    /**
     * Saves the accepted flag for later launches and hides the policy overlay with INVISIBLE.
     */
    private void acceptPolicy() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("policyaccepted", true).apply();
        findViewById(R.id.policydialog).setVisibility(View.INVISIBLE);
    }

    /**
     * The positive button accepts the policy too; the dialog can be cancelled, which closes it
     * without accepting.
     */
    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.disc));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.gotit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                acceptPolicy();
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
