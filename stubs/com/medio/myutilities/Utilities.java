// Stand-in for the maker's utility helpers (not served): locale choice, battery, network and
// debug checks.
package com.medio.myutilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.medio.locale.LocaleManager;

import java.util.Locale;

public class Utilities {

    public static class LocaleHolder {
        public String lang;
        public String country;
    }

    /**
     * Settles the language: the one given, else the saved one; it must be in the list, else the
     * list's first entry is taken. Marks it selected, saves it and applies it to the context.
     */
    public static LocaleHolder checkAndPrepareLanguage(Context context, LanguagesBase languages, String lang, String country) {
        if (lang == null || lang.isEmpty()) {
            lang = LocaleManager.getLanguage(context);
            country = LocaleManager.getCountry(context);
        }
        int found = -1;
        for (int i = 0; i < languages.langList.size() && found < 0; i++) {
            if (languages.langList.get(i).langListLocale.getLanguage().equals(lang)) found = i;
        }
        for (int i = 0; i < languages.langList.size(); i++) {
            Locale l = languages.langList.get(i).langListLocale;
            if (l.getLanguage().equals(lang) && l.getCountry().equals(country)) found = i;
        }
        languages.selectedItem = Math.max(found, 0);
        Locale locale = languages.langList.get(languages.selectedItem).langListLocale;
        LocaleHolder holder = new LocaleHolder();
        holder.lang = locale.getLanguage();
        holder.country = locale.getCountry();
        LocaleManager.setLanguage(context, holder.lang, holder.country);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return holder;
    }

    public static boolean checkIfBatteryOptimizationsIsOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
