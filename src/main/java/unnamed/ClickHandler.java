/*
 * Routes main-screen clicks by the kind fixed at construction. Kinds 0 and 1 go to the ad-removal
 * purchase, 2 opens the language picker, 3 hides the clicked view's parent, and 4 dispatches on
 * the clicked view's id. The two static helpers can also be called directly with the activity. A
 * language change is saved through LocaleManager and takes effect when the activity is recreated,
 * because attachBaseContext reads the saved language.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.medio.locale.LocaleManager;
import com.ralrelio.relaxingmusicsleepsounds.LangListAdapter;
import com.ralrelio.relaxingmusicsleepsounds.MainActivity;
import com.ralrelio.relaxingmusicsleepsounds.MusicService;
import com.ralrelio.relaxingmusicsleepsounds.R;

import java.util.Locale;

/**
 * Main-screen clicks: 4 the screen's buttons; in the exit dialog 0 and 1 disable ads, 2 choose the
 * language, 3 close the banner.
 */
public class ClickHandler implements View.OnClickListener {
    private final MainActivity activity;
    private final int kind;

    public ClickHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
            case 1:
                disableAds(activity);
                break;
            case 2:
                showLanguages(activity);
                break;
            // The parent of the close button is hidden, so the whole banner container goes away,
            // not just the button.
            case 3:
                ((View) view.getParent()).setVisibility(View.GONE);
                break;
            case 4:
                int id = view.getId();
                if (id == R.id.btnOptions) {
                    activity.showOptionsDialog();
                } else if (id == R.id.button_PLAY) {
                    // Play goes through showAdThenOpen with the last chosen position, so an
                    // interstitial may come before the player screen.
                    activity.showAdThenOpen(MainActivity.INITIAL_STATE, activity.lastPosition);
                } else if (id == R.id.button_STOP) {
                    // Only the playback service is stopped; the main screen stays open.
                    activity.stopService(new Intent(activity, MusicService.class));
                } else if (id == R.id.button_VOLUME) {
                    activity.soundPlayer.controlSysVolume(0, false, false);
                } else if (id == R.id.btnShare) {
                    activity.shareApp();
                } else if (id == R.id.btnRate) {
                    activity.showRatingDialog();
                } else if (id == R.id.btnMore) {
                    activity.openStorePage();
                }
                break;
        }
    }

    /** Asks the store to remove the ads; unlocked only when it answers that they were bought. */
    public static void disableAds(MainActivity activity) {
        if (activity.premiumStatus.purchase(activity)) {
            // adConfig is the same PremiumStatus object as premiumStatus, so this flag is seen
            // through either field.
            activity.adConfig.adsDisabled = true;
        } else {
            activity.showToast(activity.getString(R.string.purchase_not_completed), android.widget.Toast.LENGTH_LONG);
        }
    }

    /** The list of languages, the current one marked; picking one applies it. */
    public static void showLanguages(MainActivity activity) {
        LangListAdapter adapter = new LangListAdapter(activity, R.layout.lang_list_item, activity.localeSettings);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.MAS_settings_option_choose_language)
                .setSingleChoiceItems(adapter, activity.localeSettings.selectedItem, (dialog, which) -> {
                    // The picked index and locale are stored and the language saved, then
                    // recreate() rebuilds the screen so attachBaseContext applies the saved
                    // language.
                    Locale locale = activity.localeSettings.langList.get(which).langListLocale;
                    activity.localeSettings.selectedItem = which;
                    activity.language = locale.getLanguage();
                    activity.country = locale.getCountry();
                    LocaleManager.setLanguage(activity, activity.language, activity.country);
                    dialog.dismiss();
                    activity.recreate();
                })
                .show();
    }
}
