/*
 * Dispatches a tap in the options list by the tapped entry's icon resource, not its position, so
 * reordering the list does not change what an entry does. Info entries open a plain OK dialog, and
 * the rest hand off to the main activity, ClickHandler or the system settings.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.medio.locale.LocaleManager;
import com.ralrelio.relaxingmusicsleepsounds.BuildConfig;
import com.ralrelio.relaxingmusicsleepsounds.ListMenu;
import com.ralrelio.relaxingmusicsleepsounds.MainActivity;
import com.ralrelio.relaxingmusicsleepsounds.R;

/**
 * An entry picked in the options list, known by its icon.
 */
public class MenuChoiceListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final ListMenu menu;
    private final int kind;

    public MenuChoiceListener(MainActivity activity, ListMenu menu, int kind) {
        this.activity = activity;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list closes first, whichever entry was picked, even one whose icon matches no
        // branch.
        dialog.dismiss();
        // which indexes menuListArray, and the icon id found there picks the branch below.
        int icon = menu.menuListArray.get(which).listItemImage;
        if (icon == R.drawable.custom_actionbar_new) {
            ClickHandler.showLanguages(activity);
        } else if (icon == R.drawable.custom_actionbar_about) {
            message(activity.getString(R.string.MAS_settings_option_about), activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        } else if (icon == R.drawable.custom_actionbar_help) {
            message(activity.getString(R.string.MAS_settings_option_help), activity.getString(R.string.help_text));
        } else if (icon == R.drawable.custom_actionbar_choose_excluded_countries) {
            // activity.regionRestricted picks which text is shown, and the system country is
            // passed to it as a format argument.
            message(activity.getString(R.string.MAS_settings_option_excluded_countries), activity.getString(activity.regionRestricted
                    ? R.string.region_restricted : R.string.region_not_restricted, LocaleManager.getSystemCountry(activity)));
        } else if (icon == R.drawable.custom_actionbar_feedback || icon == R.drawable.custom_actionbar_contact) {
            // Feedback and contact share one action: the feedback e-mail with an empty extra text,
            // where RatingDialog passes its star count.
            MainActivity.sendFeedbackEmail(activity, "");
        } else if (icon == R.drawable.custom_actionbar_rate) {
            activity.showRatingDialog();
        } else if (icon == R.drawable.custom_actionbar_share) {
            activity.shareApp();
        } else if (icon == R.drawable.custom_actionbar_try_our_others_apps) {
            activity.openStorePage();
        } else if (icon == R.drawable.custom_actionbar_battery_optimizations_settings) {
            // Opens the system's list of battery-optimization exemptions.
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } else if (icon == R.drawable.custom_actionbar_disable_ads) {
            ClickHandler.disableAds(activity);
        }
    }

    /**
     * A dialog with a title, a text and an OK button whose null listener just closes it.
     */
    private void message(String title, String text) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
