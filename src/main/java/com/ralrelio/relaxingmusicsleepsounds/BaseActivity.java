package com.ralrelio.relaxingmusicsleepsounds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.medio.locale.LocaleManager;

import unnamed.AdSession;
import unnamed.PremiumStatus;
import unnamed.RatingDialog;

/**
 * What the app's screens share: the chosen language, the sound volume control, one dialog at a
 * time, messages, the icons of the additional sounds, and the ad and billing state.
 */
public class BaseActivity extends AppCompatActivity {

    public final BaseActivity activity = this;
    public final BaseActivity activityContext = this;
    public final DisplayMetrics displayMetrics = new DisplayMetrics();
    public final PremiumStatus premiumStatus = new PremiumStatus(), adConfig = premiumStatus;
    public VolumeControl soundPlayer;
    public Dialog dialog;
    private Dialog shownDialog;
    public RatingDialog ratingDialog;
    public String language, country;
    public boolean regionRestricted, transitionInterstitialEnabled, lowerBannerEnabled, changeSmartBannerToNativeBanner;
    public long lowerBannerIdChoice, interstitialIdChoice;
    public AdSession interstitialAd;

    /** Opens the player screen; the volume it hands back becomes the base player volume. */
    public final ActivityResultLauncher<Intent> intentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                if (result.getResultCode() == Activity.RESULT_OK && data != null && data.hasExtra("playerVolume")) {
                    VolumeControl.storeBasePlayerVolume(this, data.getIntExtra("playerVolume", 100));
                }
            });

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.updateConfig(base, LocaleManager.getLanguage(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundPlayer = new VolumeControl(this, false);
    }

    /** The banner shows only when an ad loaded for it. */
    public void loadBannerAd() {
        View banner = findViewById(R.id.banner_layout);
        if (banner != null) {
            banner.setVisibility(AdSession.loadBanner(this) ? View.VISIBLE : View.GONE);
        }
    }

    public void hideInterstitial() {
        interstitialAd = null;
    }

    /** Brings the volume controls up to date, and shows the volume box if asked. */
    public void updateControls(boolean showVolumeBox) {
        soundPlayer.refreshMute();
        soundPlayer.update(VolumeControl.UPDATE_ALL_VOLUMES);
        if (showVolumeBox) {
            soundPlayer.controlSysVolume(0, true, true);
        }
    }

    public void initBaseViews() {
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /** Called before a dialog is shown: the one shown before it is closed. */
    public void prepareDialog() {
        if (shownDialog != null && shownDialog != dialog && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
        shownDialog = dialog;
    }

    /** The system's permission prompt has closed: the dialog that led to it is done. */
    public void handlePermissionResult() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void toast(CharSequence text, int gravity, int seconds) {
        Toast toast = Toast.makeText(this, text, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != 0) {
            toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        toast.show();
    }

    public void showToast(int textId, int length) {
        Toast.makeText(this, textId, length).show();
    }

    public void showToast(String text, int length) {
        Toast.makeText(this, text, length).show();
    }

    public void showMessage(String text, int seconds) {
        toast(text, 0, seconds);
    }

    public void showMessageRes(int textId, int seconds) {
        toast(getString(textId), 0, seconds);
    }

    public void toastTop(int textId, byte seconds) {
        toast(getString(textId), Gravity.TOP, seconds);
    }

    public void toastBottom(int textId, byte seconds) {
        toast(getString(textId), Gravity.BOTTOM, seconds);
    }

    /** The additional sound's icon, or, when it is switched off, the "off" icon. */
    public int getAdditionalPhotoIdForVolume(int soundPos, boolean muted) {
        String[] sounds = getResources().getStringArray(R.array.additional_sound_files);
        if (muted || soundPos < 0 || soundPos >= sounds.length) {
            return R.drawable.snd_off;
        }
        int id = getResources().getIdentifier("snd_" + sounds[soundPos], "drawable", getPackageName());
        return id != 0 ? id : R.drawable.snd_off;
    }

    public int getSoundIcon(int soundPos) {
        return getAdditionalPhotoIdForVolume(soundPos, false);
    }

    public int getMainSoundIcon(int soundPos) {
        return getSoundIcon(soundPos);
    }
}
