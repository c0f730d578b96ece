// Stand-in for the maker's locale helper (not served): keeps the chosen language in preferences
// and applies it to a context's configuration.
package com.medio.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocaleManager {

    private static final String PREFS = "LocaleManager";

    /** The saved language, or the system's when none was chosen. */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("language", Locale.getDefault().getLanguage());
    }

    public static void setLanguage(Context context, String language, String country) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("language", language).putString("country", country).apply();
    }

    public static String getCountry(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("country", Locale.getDefault().getCountry());
    }

    /** Returns a context whose configuration uses the given language. */
    public static Context updateConfig(Context context, String language) {
        Locale locale = new Locale(language, getCountry(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /** Puts the saved language back into a configuration the system has just changed. */
    public static void updateConfig(Context context, Configuration configuration) {
        Locale locale = new Locale(getLanguage(context), getCountry(context));
        Locale.setDefault(locale);
        configuration.setLocale(locale);
    }

    /** Upper-case country of the SIM, else of the network, else of the system locale. */
    public static String getSystemCountry(Context context) {
        String country = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (country == null || country.isEmpty()) country = tm.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        return country.toUpperCase(Locale.ENGLISH);
    }
}
