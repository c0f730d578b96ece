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
        MainActivity a = activity;
        switch (kind) {
            case 0:
            case 1:
                disableAds(a);
                break;
            case 2:
                showLanguages(a);
                break;
            case 3:
                ((View) view.getParent()).setVisibility(View.GONE);
                break;
            case 4:
                int id = view.getId();
                if (id == R.id.btnOptions) {
                    a.showOptionsDialog();
                } else if (id == R.id.button_PLAY) {
                    a.showAdThenOpen(MainActivity.INITIAL_STATE, a.lastPosition);
                } else if (id == R.id.button_STOP) {
                    a.stopService(new Intent(a, MusicService.class));
                } else if (id == R.id.button_VOLUME) {
                    a.soundPlayer.controlSysVolume(0, false, false);
                } else if (id == R.id.btnShare) {
                    a.shareApp();
                } else if (id == R.id.btnRate) {
                    a.showRatingDialog();
                } else if (id == R.id.btnMore) {
                    a.openStorePage();
                }
                break;
        }
    }

    /** Asks the store to remove the ads; unlocked only when it answers that they were bought. */
    public static void disableAds(MainActivity a) {
        if (a.premiumStatus.purchase(a)) {
            a.adConfig.adsDisabled = true;
        } else {
            a.showToast(a.getString(R.string.purchase_not_completed), android.widget.Toast.LENGTH_LONG);
        }
    }

    /** The list of languages, the current one marked; picking one applies it. */
    public static void showLanguages(MainActivity a) {
        LangListAdapter adapter = new LangListAdapter(a, R.layout.lang_list_item, a.localeSettings);
        new AlertDialog.Builder(a)
                .setTitle(R.string.MAS_settings_option_choose_language)
                .setSingleChoiceItems(adapter, a.localeSettings.selectedItem, (dialog, which) -> {
                    Locale locale = a.localeSettings.langList.get(which).langListLocale;
                    a.localeSettings.selectedItem = which;
                    a.language = locale.getLanguage();
                    a.country = locale.getCountry();
                    LocaleManager.setLanguage(a, a.language, a.country);
                    dialog.dismiss();
                    a.recreate();
                })
                .show();
    }
}
