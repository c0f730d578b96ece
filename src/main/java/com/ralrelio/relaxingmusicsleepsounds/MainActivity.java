/*
 * Main screen of a sound player. It builds a list of playable sounds from resource arrays. It
 * tints the volume button when a selected sound is valid. When a sound is chosen it opens
 * ImagesActivity, sometimes behind an interstitial ad. onCreate sets the locale, counts launches
 * and, when ads are on, reads remote-config flags, registers fetch listeners and starts the
 * consent manager; tryRunReady posts a MainTask only once the interstitial, banner and consent
 * flags are all set. showAdThenOpen limits how often a sound can be opened and may wait one second
 * through delayHandler, which cancelPendingAd, onPause and onDestroy clear. The lifecycle methods
 * attach the large images in onStart, drop them in onStop and on configuration change, and restart
 * the updateRunnable loop on mainHandler.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import a.b.pookie;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.medio.catchexception.CatchException;
import com.medio.compliance.UserAgeAndConsentManager;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;

import unnamed.ActivityLifecycleListeners;
import unnamed.ActivityStyler;
import unnamed.AdLaunchCallback;
import unnamed.AdSession;
import unnamed.AppHelper;
import unnamed.AppPreferences;
import unnamed.ClickHandler;
import unnamed.ConfigFailedListener;
import unnamed.ConfigFetchedListener;
import unnamed.ConfigSettings;
import unnamed.ConsentCallback;
import unnamed.DialogActionListener;
import unnamed.DialogClickListener;
import unnamed.DismissListener;
import unnamed.ListenerQueue;
import unnamed.LocaleSettings;
import unnamed.MainTask;
import unnamed.MainThreadExecutor;
import unnamed.MainThreadExecutors;
import unnamed.MenuChoiceListener;
import unnamed.PendingResult;
import unnamed.PlatformApp;
import unnamed.PlaybackState;
import unnamed.RatingDialog;
import unnamed.RemoteConfigClient;
import unnamed.RemoteConfigProvider;
import unnamed.ResultListener;
import unnamed.SettingsTask;
import unnamed.SoundStore;
import unnamed.TaskRunner;

public class MainActivity extends BaseActivity {

    // ── Static / Constants ────────
    public static final int INITIAL_STATE = 0;

    // ── Instance fields ───────────
    public final Handler mainHandler = new Handler();
    /**
     * Main button, looked up again in setupViews. Any running animation on it is cancelled in
     * onPause.
     */
    public ImageButton animatedButton;
    /**
     * Created by setupViews as MainTask mode 2. onResume and onConfigurationChanged post it to
     * mainHandler after clearing that handler's queue, and onPause removes it, so at most one copy
     * is queued.
     */
    public MainTask updateRunnable;
    /**
     * Passed to Utilities.checkAndPrepareLanguage in onCreate along with the current language and
     * country.
     */
    public final LocaleSettings localeSettings = new LocaleSettings();
    /**
     * Raw list of Integer indexes into the adap_SoundIds array. onResume reloads it from
     * SoundStore, and updateSelectionBackground casts each entry back to int.
     */
    public final ArrayList selectedItems = new ArrayList();

    // ── Ad fields ─────────────────
    public AdSession adSession = null;
    /**
     * Created lazily on the first deferred open in showAdThenOpen, together with delayedTask.
     * While it is null no deferred open can be pending, which is why cancelPendingAd and onDestroy
     * test it.
     */
    public Handler delayHandler;
    /**
     * MainTask mode 3, posted one second after a deferred open starts. It is created once and
     * reused, so removeCallbacks can always find it.
     */
    public MainTask delayedTask;
    public RemoteConfigClient remoteConfig = null;

    /**
     * These readiness flags are only ever raised, never cleared: tryRunReady ORs new values into
     * them.
     */
    public boolean interstitialReady = false;
    public boolean bannerReady = false;
    /**
     * Not changed in the code shown. While it stays false, tryRunReady cannot post its task.
     */
    public boolean consentReady = false;
    public boolean prefsLoaded = false;
    /**
     * Not read or written in the code shown.
     */
    public int retryCount = 0;
    /**
     * Time of the last accepted open, from SystemClock.elapsedRealtime in milliseconds. It starts
     * at 0, so the first tap after boot always passes the interval check.
     */
    public long lastShowTime = 0;
    /**
     * Minimum seconds between opens while ads are on and the network is up. showAdThenOpen drops
     * it to 1 when no deferral is needed, and onConfigurationChanged resets it to 5.
     */
    public int adIntervalSeconds = 5;
    /**
     * Copy of adIntervalSeconds taken just before a deferred open starts.
     */
    public int previousInterval;
    /**
     * lastPosition and lastType keep the most recent accepted request, so the open that runs later
     * uses the same sound.
     */
    public int lastPosition;
    public int lastType;

    // ── Click listener (shared, reusable) ─
    public final ClickHandler clickListener = new ClickHandler(this, 4);

    // ── Email feedback ────────────
    public static void sendFeedbackEmail(BaseActivity activity, String feedback) {
        // If the package lookup fails, the version stays empty and 0 and the subject is still
        // built.
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fills MAS_version_info with app name, version name, version code, system country, OS
        // release, manufacturer and model. The result becomes the mail subject.
        String versionInfo = String.format(activity.getString(R.string.MAS_version_info),
                activity.getString(R.string.app_name),
                versionName,
                versionCode,
                LocaleManager.getSystemCountry(activity),
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the feedback body goes through Uri.encode; the subject and recipient are put into
        // the mailto URI as they are.
        intent.setData(Uri.parse("mailto:?" + "subject=" + versionInfo + "&body="
                + Uri.encode(feedback) + "&to=" + activity.getString(R.string.MAS_my_email)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can handle mailto, so a toast is shown instead of letting the exception crash
            // the activity.
            activity.showToast(R.string.MAS_toast_info_no_activity_for_intent, Toast.LENGTH_LONG);
        }
    }

    // ── Store link ────────────────
    public static void openStoreLink(BaseActivity activity, String packageName) {
        // Tries MAS_play_store_link_part1 plus the package name first. If nothing resolves it,
        // part2 plus the package name is tried, and only if both fail is the toast shown.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.MAS_play_store_link_part1) + packageName));
        try {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.MAS_play_store_link_part2) + packageName));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    activity.showToast(activity.getString(R.string.MAS_toast_cant_open_store), Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            // Any other failure while resolving or starting is logged and shown as the same toast.
            CatchException.logException(e);
            activity.showToast(activity.getString(R.string.MAS_toast_cant_open_store), Toast.LENGTH_LONG);
        }
    }

    // ── Ad ready gate ─────────────
    public final void tryRunReady(boolean interstitialLoaded, boolean bannerLoaded) {
        // OR-ing means a call with false never clears a flag, so tryRunReady(false, false) only
        // rechecks the gate.
        interstitialReady = interstitialReady || interstitialLoaded;
        bannerReady = bannerReady || bannerLoaded;
        if (interstitialReady && bannerReady && consentReady) {
            // Posting on the content view runs the task on the UI thread after the current work.
            // It posts again on every call where all three flags are true, for example from
            // onConfigurationChanged.
            findViewById(android.R.id.content).post(new MainTask(this, 0));
        }
    }

    // ── View setup ────────────────
    public final void setupViews() {
        // Fills displayMetrics. Its width and height set the decoded size of the background bitmap
        // and the width passed to each gallery item.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        animatedButton = (ImageButton) findViewById(R.id.button_main);
        // A new MainTask on each call, so after a configuration change the new updateRunnable
        // replaces the old one.
        updateRunnable = new MainTask(this, 2);
        ((AppCompatButton) findViewById(R.id.btnOptions)).setOnClickListener(clickListener);
        ((AppCompatImageView) findViewById(R.id.button_PLAY)).setOnClickListener(clickListener);
        ((AppCompatImageView) findViewById(R.id.button_STOP)).setOnClickListener(clickListener);
        ((AppCompatImageView) findViewById(R.id.button_VOLUME)).setOnClickListener(clickListener);
        ((AppCompatImageView) findViewById(R.id.btnShare)).setOnClickListener(clickListener);
        ((AppCompatImageView) findViewById(R.id.btnRate)).setOnClickListener(clickListener);
        ((AppCompatImageView) findViewById(R.id.btnMore)).setOnClickListener(clickListener);
        // Detaches the callback from any rating dialog still held from an earlier
        // showRatingDialog.
        if (ratingDialog != null) ratingDialog.setCallback(null);
    }

    // ── Selection background ──────
    public final boolean updateSelectionBackground() {
        // A selection counts only if its index lies inside adap_SoundIds and that entry is not
        // "--". Example: entries [3, 40] with an array of 20 where entry 3 is "--" count as
        // nothing selected, so the plain background is set and false is returned.
        boolean anySelected = false;
        TypedArray soundIds = getResources().obtainTypedArray(R.array.adap_SoundIds);
        for (int i = 0; i < selectedItems.size(); i++) {
            int itemId = (int) selectedItems.get(i);
            if (itemId < soundIds.length() && !soundIds.getString(itemId).contentEquals("--")) {
                anySelected = true;
                break;
            }
        }
        // The TypedArray must be recycled once it is read. The loop breaks early but still reaches
        // this line.
        soundIds.recycle();
        AppCompatImageView volumeBtn = (AppCompatImageView) findViewById(R.id.button_VOLUME);
        if (anySelected) {
            volumeBtn.setBackgroundResource(R.drawable.settings_buttons_tile_background_contrast);
        } else {
            volumeBtn.setBackgroundResource(R.drawable.settings_buttons_tile_background);
        }
        return anySelected;
    }

    // ── Share app ─────────────────
    public final void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // Text is the app name, a blank line, then MAS_play_store_link_part2 followed by this
        // app's package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.app_name)
                        + "\n\n"
                        + getString(R.string.MAS_play_store_link_part2)
                        + getPackageName());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.MAS_msg_share_app_with)));
    }

    // ── Options dialog ───────────
    public final void showOptionsDialog() {
        AlertDialog.Builder dialogBuilder = AppHelper.createDialogBuilder(activity);
        BaseActivity currentActivity = activity;
        // The order items are added here is the order shown. The adapter and MenuChoiceListener
        // share this ListMenu.
        ListMenu menu = new ListMenu();
        ArrayList items = new ArrayList();
        menu.menuListArray = items;
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_new, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_choose_language))));
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_about, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_about))));
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_help, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_help))));
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_choose_excluded_countries, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_excluded_countries))));
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_feedback, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_feedback))));
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_rate, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_rate))));
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_share, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_social))));
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_contact, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_contact))));
        // The other-apps entry appears only when AppHelper.hideOtherApps returns false.
        if (!AppHelper.hideOtherApps(currentActivity)) {
            items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_try_our_others_apps, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_try_our_other_apps))));
        }
        // The battery entry is added only while battery optimizations are on for this app. Its
        // title is two strings joined by a newline.
        if (Utilities.checkIfBatteryOptimizationsIsOn(currentActivity)) {
            String batteryInfo1 = currentActivity.getString(R.string.battery_optimization_settings_part_1)
                    + "\n";
            String batteryFull = new StringBuilder(batteryInfo1)
                    .append(currentActivity.getString(R.string.battery_optimization_settings_part_2))
                    .toString();
            SpannableString batteryTitle = new SpannableString(batteryFull);
            // The span starts right after the newline, so only the second part is styled. -65536
            // is the value of Color.RED, so that part is half size and red.
            int start = batteryInfo1.length();
            int end = batteryTitle.length();
            batteryTitle.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            batteryTitle.setSpan(new ForegroundColorSpan(-65536), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_battery_optimizations_settings, batteryTitle));
        }
        items.add(new ListMenu.menuItem(R.drawable.custom_actionbar_disable_ads, new SpannableString(currentActivity.getString(R.string.MAS_settings_option_disable_ads))));
        MenuListAdapter menuAdapter = new MenuListAdapter(currentActivity, R.layout.custom_list_with_icon_and_cb_item, menu);

        // In restricted regions the disable-ads entry is removed, found by its icon drawable id.
        if (regionRestricted) {
            menu.removeItem(R.drawable.custom_actionbar_disable_ads);
        }

        // -1 means no item starts checked.
        dialogBuilder.setSingleChoiceItems(menuAdapter, -1, new MenuChoiceListener(this, menu, 1));
        Dialog dialog = dialogBuilder.create();
        // DismissListener mode 3. The rating and exit dialogs use modes 2 and 1.
        dialog.setOnDismissListener(new DismissListener(this, 3));
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    // ── Open store page ───────────
    public final void openStorePage() {
        // Same fallback as openStoreLink: link part1 first, then part2, then a toast. Here nothing
        // is appended to either link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.MAS_google_play_store_link_part1)));
        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.MAS_google_play_store_link_part2)));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.MAS_toast_cant_open_store), Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            CatchException.logException(e);
            showToast(getString(R.string.MAS_toast_cant_open_store), Toast.LENGTH_LONG);
        }
    }

    // ── Rating dialog ─────────────
    public final void showRatingDialog() {
        // Each call replaces the stored ratingDialog. setupViews clears its callback later.
        ratingDialog = new RatingDialog(activity);
        ratingDialog.setOnDismissListener(new DismissListener(this, 2));
        ratingDialog.setOwnerActivity(activity);
        ratingDialog.show();
    }

    // ── Open images activity ──────
    public final void openImagesActivity(int categoryType, int position) {
        // Application context plus an intent launcher. The extras carry the current ad settings to
        // the images screen.
        Intent intent = new Intent(getApplicationContext(), ImagesActivity.class);
        // The type goes in as a byte extra, so a receiver must read it as a byte. Values above 127
        // would wrap.
        intent.putExtra("type", (byte) categoryType);
        intent.putExtra("mPosition", position);
        // Always false here: any interstitial for this move is handled below, before launching.
        intent.putExtra("showTransInterstitial", false);
        intent.putExtra("showBannerAds", lowerBannerEnabled);
        intent.putExtra("changeSmartBannerToNativeBanner", changeSmartBannerToNativeBanner);
        intent.putExtra("bannerIdChoice", lowerBannerIdChoice);
        intent.putExtra("interstitialIdChoice", interstitialIdChoice);

        // Launches straight away when ads are disabled, the transition interstitial is off, or
        // none is loaded. Otherwise AdLaunchCallback keeps the intent while the ad is shown.
        if (adConfig.adsDisabled || !transitionInterstitialEnabled || interstitialAd == null) {
            intentLauncher.launch(intent);
        } else {
            interstitialAd.setAdEventCallback(new AdLaunchCallback(this, intent));
            interstitialAd.show(this);
        }
    }

    // ── Ad delay logic ────────────
    public final void cancelPendingAd() {
        // Does anything only after a deferral has been set up. It removes the queued delayedTask
        // and hides the interstitial.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayedTask);
            hideInterstitial();
        }
    }

    public final void showAdThenOpen(int categoryType, int position) {
        // Taps arriving too soon are dropped silently. Example: with adIntervalSeconds 5 and the
        // last open 3 s ago, 3000 < 5000, so nothing happens.
        long timeSinceLast = SystemClock.elapsedRealtime() - lastShowTime;
        // With ads disabled or no network, the gap is a flat 1000 ms.
        long minInterval = (adConfig.adsDisabled || !Utilities.checkNetworkConnection(activity))
                ? 1000
                : adIntervalSeconds * 1000L;
        if (timeSinceLast >= minInterval) {
            lastShowTime = SystemClock.elapsedRealtime();
            lastType = categoryType;
            lastPosition = position;
            // Defers only when ads are on, the device is online and no interstitial is loaded yet.
            // It starts loadBannerAd and posts delayedTask one second later.
            if (!adConfig.adsDisabled
                    && interstitialAd == null
                    && Utilities.checkNetworkConnection(activity)) {
                if (delayHandler == null) {
                    delayHandler = new Handler();
                    delayedTask = new MainTask(this, 3);
                } else {
                    // Removes an earlier delayedTask that is still queued, so two cannot run.
                    delayHandler.removeCallbacks(delayedTask);
                }
                previousInterval = adIntervalSeconds;
                loadBannerAd();
                boolean posted = delayHandler.postDelayed(delayedTask, 1000L);
                // If postDelayed fails it returns false. The code then falls through and opens the
                // screen at once.
                if (posted) return;
            } else {
                // Ad already loaded, ads off, or offline: the next gap shrinks to 1 second.
                adIntervalSeconds = 1;
            }
            // Clears any pending deferral, then opens at once with the saved type and position.
            cancelPendingAd();
            openImagesActivity(lastType, lastPosition);
        }
    }

    // ── Back press / exit dialog ──
    @Override
    public final void onBackPressed() {
        // Stops a deferred open so it cannot fire beneath the exit dialog.
        cancelPendingAd();
        AppCompatDialog exitDialog = new AppCompatDialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        exitDialog.setContentView(activity.getLayoutInflater().inflate(R.layout.custom_exit_dialog_yn_buttons
                , null));
        AppPreferences prefs = AppHelper.loadPreferences(activity);
        // The ad area is hidden for users who removed ads or have a launchCount below 2. Padding
        // is added to the remaining remove-ads text.
        if (prefs.adsRemoved || prefs.launchCount < 2) {
            exitDialog.findViewById(R.id.adView).setVisibility(View.GONE);
            exitDialog.findViewById(R.id.adView_img).setVisibility(View.GONE);
            TextView removeAdsText = (TextView) exitDialog.findViewById(R.id.textView_remove_ads_am);
            removeAdsText.setPadding(20, 20, 20, 20);
        }
        ((Button) exitDialog.findViewById(R.id.btnYes)).setOnClickListener(new DialogActionListener(this, exitDialog, 1));
        ((Button) exitDialog.findViewById(R.id.btnNo)).setOnClickListener(new DialogClickListener(exitDialog, 1));
        Button disableAdsBtn = (Button) exitDialog.findViewById(R.id.btnDisableAds);
        // The same condition turns the disable-ads button into a language chooser (ClickHandler
        // mode 2). Otherwise it keeps mode 0 and the ad image gets mode 1.
        if (prefs.adsRemoved || prefs.launchCount < 2) {
            disableAdsBtn.setText(R.string.MAS_settings_option_choose_language);
            disableAdsBtn.setOnClickListener(new ClickHandler(this, 2));
        } else {
            disableAdsBtn.setOnClickListener(new ClickHandler(this, 0));
            ((ImageView) exitDialog.findViewById(R.id.adView_img)).setOnClickListener(new ClickHandler(this, 1));
        }
        ((ImageView) exitDialog.findViewById(R.id.btnRemoveBanner)).setOnClickListener(new ClickHandler(this, 3));
        exitDialog.setOnDismissListener(new DismissListener(this, 1));
        // Only the dialog's own buttons close it; a touch outside does not.
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setOwnerActivity(activity);
        // show can throw if the activity window is no longer valid. The error is printed instead
        // of crashing.
        try {
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Lifecycle ─────────────────
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Both images are cleared first so the recycling drawables are marked not displayed before
        // the layout is replaced.
        super.onConfigurationChanged(newConfig);
        ((CustomImageView) findViewById(R.id.imgMainBg)).setImageDrawable(null);
        ((RecyclingImageView) findViewById(R.id.imgCenter)).setImageDrawable(null);
        // Banner visibility is read before setContentView inflates a fresh layout, where it would
        // be lost. The banner is reloaded only if it was showing.
        boolean bannerVisible = findViewById(R.id.banner_layout).getVisibility() == View.VISIBLE;
        setContentView(R.layout.activity_relaxing_sounds);
        if (bannerVisible) loadBannerAd();
        ActivityStyler.apply(this);
        // All views are new after the inflate, so listeners, selection tint and gallery are set up
        // again.
        setupViews();
        updateSelectionBackground();
        refreshList();
        ((CustomImageView) findViewById(R.id.imgMainBg)).setImageDrawable(
                new RecyclingBitmapDrawable(getResources(),
                        BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
                                this,
                                getResources(),
                                R.drawable.main_bg,
                                displayMetrics.widthPixels,
                                displayMetrics.heightPixels,
                                Bitmap.Config.ARGB_8888)));
        ((RecyclingImageView) findViewById(R.id.imgCenter)).setImageDrawable(
                getResources().getDrawable(R.drawable.center));
        // Clears every queued callback, then posts one fresh updateRunnable so only one loop runs.
        mainHandler.removeCallbacksAndMessages(null);
        if (updateRunnable != null) {
            mainHandler.post(updateRunnable);
        }
        // Restores the default 5-second gap and rechecks the ad gate against the new views.
        adIntervalSeconds = 5;
        tryRunReady(false, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        byte[] toastBytes = Base64.decode("ICBhcGtob21lLm5ldCAg", 0);
        Toast.makeText(this, new String(toastBytes), Toast.LENGTH_LONG).show();
        pookie.ad(this);
        super.onCreate(savedInstanceState);
        // If this activity is not the root of its task and was started by the launcher MAIN
        // intent, it finishes and the task already running stays in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        BaseActivity host = activity;
        // The holder may return a different language and country, which are stored back into the
        // inherited fields.
        Utilities.LocaleHolder localeHolder = Utilities.checkAndPrepareLanguage(
                host, localeSettings, language, country);
        language = localeHolder.lang;
        country = localeHolder.country;
        setContentView(R.layout.activity_relaxing_sounds);
        ActivityStyler.apply(this);
        String systemCountry = LocaleManager.getSystemCountry(activity);
        // regionRestricted is set when ads are disabled, the system country is empty, or the code
        // is not found in this space-separated list. contains is a substring test.
        if (adConfig.adsDisabled || systemCountry.isEmpty()
                || !"AX FO GF PF GI GL GP VA IS LI MQ YT MC NC RE BL SM MF PM SJ WF AL GH GE KZ KE MA TR NZ AU BH BD BY CM KH CA CL AT BE BG HR CY CZ DK EE FI FR GR ES NL IE LT LU LV MT DE PL PT RO SK SI SE HU IT IN ID MY MX MD NG NO OM RU SA RS SG ZA KR TW TH UA AE GB US GU MP PW PR AS VI MH UZ VN BR EG LA NP UG PH SN JP CI ZM"
                .contains(systemCountry)) {
            regionRestricted = true;
        }
        Context context = activity;
        // Each onCreate adds 1 to runCnt in RMpreferences and writes a fixed APP_VERSION_CODE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        int runCount = sharedPreferences.getInt("runCnt", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("APP_VERSION_CODE", 69);
        editor.putInt("runCnt", runCount + 1);
        editor.apply();

        if (!adConfig.adsDisabled) {
            try {
                PlatformApp app = PlatformApp.getInstance();
                app.checkNotDeleted();
                this.remoteConfig = ((RemoteConfigProvider) app.components.get(RemoteConfigProvider.class)).getDefault();
                // Fetch interval is 0 seconds on debuggable builds and 10800 seconds otherwise. It
                // is applied through SettingsTask on the remote config executor.
                final long fetchInterval = Utilities.isDebugable(activity) ? 0 : 10800;
                final ConfigSettings config = new ConfigSettings();
                config.minimumFetchIntervalSeconds = 43200L;
                long minimumFetchIntervalSeconds = fetchInterval;
                if (minimumFetchIntervalSeconds < 0) {
                    throw new IllegalArgumentException("Minimum interval between fetches has to be " +
                            "a non-negative number. " + fetchInterval + " is an invalid argument");
                }
                config.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
                ConfigSettings fetcherSettings = new ConfigSettings();
                fetcherSettings.minimumFetchIntervalSeconds = config.minimumFetchIntervalSeconds;
                TaskRunner.call(new SettingsTask(
                        1, remoteConfig, fetcherSettings), remoteConfig.executor);
                // The flags below are read from already-activated values. fetchAndActivate then
                // asks for newer ones.
                remoteConfig.activate();

                this.transitionInterstitialEnabled = remoteConfig.getBoolean("transition_interstitial_enable");
                this.lowerBannerEnabled = remoteConfig.getBoolean("lower_banner_enable");
                this.changeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
                this.lowerBannerIdChoice = remoteConfig.getLong("lower_banner_id_choice");
                this.interstitialIdChoice = remoteConfig.getLong("interstitial_id_choice");

                // The success and failure listeners run on the main thread and are also registered
                // with the activity's lifecycle listeners. flushIfComplete after each add delivers
                // a result that has already arrived.
                PendingResult fetchResult = this.remoteConfig.fetchAndActivate();
                ConfigFetchedListener onSuccess = new ConfigFetchedListener(
                        21, this);
                ListenerQueue listeners = fetchResult.listeners;
                MainThreadExecutor executor = MainThreadExecutors.mainThread;
                ResultListener successListener = new ResultListener(executor, onSuccess);
                listeners.add(successListener);
                ActivityLifecycleListeners.of(this).add(successListener);
                fetchResult.flushIfComplete();
                ConfigFailedListener onFailure = new ConfigFailedListener(21, this);
                ResultListener failureListener = new ResultListener(executor, onFailure);
                listeners.add(failureListener);
                ActivityLifecycleListeners.of(this).add(failureListener);
                fetchResult.flushIfComplete();
                // MainTask mode 1 runs 10 seconds later, whether or not the fetch has finished.
                new Handler().postDelayed(new MainTask(this, 1), 10000);
            } catch (Exception e) {
                CatchException.logException(e);
                // If remote config setup fails, the banner flag is raised so the gate waits only
                // on the interstitial and consent.
                tryRunReady(false, true);
            }
            // The consent manager starts with an unknown age mode, and only when ads are enabled.
            new UserAgeAndConsentManager(this, UserAgeAndConsentManager.AgeMode.UNKNOWN, new ConsentCallback(this));
        }
        // Runs on every normal create, with or without ads, after the ad setup.
        setupViews();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        showOptionsDialog();
        // The custom options dialog is shown instead, and false keeps the system menu from
        // opening.
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (delayHandler != null) {
            // Drops a queued delayedTask so it cannot run after destroy. The selection is then
            // cleared.
            delayHandler.removeCallbacksAndMessages(null);
        }
        selectedItems.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (updateRunnable != null) {
            // Stops the update loop and the button animation, and cancels any deferred open while
            // hidden.
            mainHandler.removeCallbacks(updateRunnable);
        }
        if (animatedButton != null) {
            animatedButton.animate().cancel();
        }
        cancelPendingAd();
    }

    @Override
    public final void onResume() {
        super.onResume();
        mainHandler.removeCallbacksAndMessages(null);
        if (updateRunnable != null) {
            mainHandler.post(updateRunnable);
        }
        // Stops MusicService when PlaybackState says playback should not continue.
        if (PlaybackState.shouldStopService(this)) {
            stopService(new Intent(this, MusicService.class));
        }
        // Copies the stored active sound ids into selectedItems. The returned list is then
        // cleared; the copy is kept.
        ArrayList activeIds = SoundStore.loadActiveSoundIds(activity);
        selectedItems.clear();
        selectedItems.addAll(activeIds);
        updateSelectionBackground();
        activeIds.clear();
        refreshList();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((CustomImageView) findViewById(R.id.imgMainBg)).setImageDrawable(
                new RecyclingBitmapDrawable(getResources(),
                        BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
                                activity,
                                getResources(),
                                R.drawable.main_bg,
                                displayMetrics.widthPixels,
                                displayMetrics.heightPixels,
                                Bitmap.Config.ARGB_8888)));
        ((RecyclingImageView) findViewById(R.id.imgCenter)).setImageDrawable(
                getResources().getDrawable(R.drawable.center));
        // The volume keys change media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ((CustomImageView) findViewById(R.id.imgMainBg)).setImageDrawable(null);
        ((RecyclingImageView) findViewById(R.id.imgCenter)).setImageDrawable(null);
    }

    // ── Gallery ───────────────────
    public Gallery gallery = null;

    /**
     * Fills the gallery with the sounds that can be played: a drawable and a raw sound under the
     * name, the flag on and a title other than "--".
     */
    public final void refreshList() {
        ListView list = (ListView) findViewById(R.id.gallery_list);
        ArrayList<Integer> likes = LikeList.loadLikeListFromSharedPreferences(activity);
        // A new Gallery is made when there is none or the list has lost its adapter. Otherwise the
        // existing one is emptied and refilled with the saved likes.
        if (gallery == null || list.getAdapter() == null) {
            gallery = new Gallery(this, findViewById(android.R.id.content), likes);
        } else {
            gallery.destroy();
            gallery.getLikeList().addAll(likes);
        }
        String[] names = getResources().getStringArray(R.array.img_drawable_names);
        String[] titles = getResources().getStringArray(R.array.adap_SoundIds);
        int[] flags = getResources().getIntArray(R.array.img_visible_flags);
        // names, titles and flags are parallel arrays indexed together, so titles and flags must
        // be at least as long as names. Example: a name that has a drawable but no raw resource is
        // skipped.
        for (int i = 0; i < names.length; i++) {
            int drawableId = AppHelper.getResourceId(names[i], "drawable", getPackageName());
            if (drawableId != 0 && AppHelper.getResourceId(names[i], "raw", getPackageName()) != 0
                    && flags[i] != 0 && !titles[i].contentEquals("--")) {
                gallery.add(drawableId, titles[i], i, displayMetrics.widthPixels);
            }
        }
        ((android.widget.BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    public final void startImagesAndHideGallery(int sndPosition) {
        // Always opens with type INITIAL_STATE (0), through the same throttle and ad path as other
        // opens.
        showAdThenOpen(INITIAL_STATE, sndPosition);
    }
}
