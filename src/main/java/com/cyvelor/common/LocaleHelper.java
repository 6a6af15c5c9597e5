/*
 * Keeps the chosen language code in default shared preferences and builds contexts whose resources
 * use it. onAttach and getLanguage2 read the stored code and fall back to the system default
 * language. updateResources stores the code first, then applies it in one of two ways depending on
 * the SDK level. The codes "zh-rCN" and "zh-rTW" map to the simplified and traditional Chinese
 * locales; any other string becomes a Locale with that language.
 */
package com.cyvelor.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {
    private static final String SELECTED_LANGUAGE_KEY = "Locale.Helper.Selected.Language";
    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE_KEY, defaultLanguage);
    }
    public static Context onAttach(Context context) {
        // Because updateResources stores what it applies, the first attach with nothing saved
        // writes the default. For example, a device set to French stores "fr".
        String lang = getPersistedLanguage(context, Locale.getDefault().getLanguage());
        return updateResources(context, lang);
    }
    /**
     * Applies lang and stores it as the chosen language.
     */
    public static Context setLocale(Context context, String lang) {
        return updateResources(context, lang);
    }
    private static void persistLanguage(Context context, String lang) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE_KEY, lang);
        editor.apply();
    }

    public static Context updateResources(Context context, String language) {
        CustomDialogLogger.debug("set lan=" + language);
        persistLanguage(context, language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return updateResourcesApi24(context, language);
        return updateResourcesLegacy(context, language);
    }
    /**
     * From Android N on, this also sets the JVM default locale and returns a new context built
     * from the changed configuration. Callers must use that returned context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context updateResourcesApi24(Context context, String language) {
        Locale locale;
        if (language.equals("zh-rCN"))
            locale = Locale.SIMPLIFIED_CHINESE;
        else if (language.equals("zh-rTW"))
            locale = Locale.TRADITIONAL_CHINESE;
        else
            locale = new Locale(language);

        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }
    /**
     * Before N, this rewrites the Resources configuration in place, so the change shows through
     * the passed context, which is returned as is.
     */
    public static Context updateResourcesLegacy(Context context, String language) {
        Locale locale;
        if (language.equals("zh-rCN"))
            locale = Locale.SIMPLIFIED_CHINESE;
        else if (language.equals("zh-rTW"))
            locale = Locale.TRADITIONAL_CHINESE;
        else
            locale = new Locale(language);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
    /**
     * Returns the stored code without applying or storing anything.
     */
    public static String getLanguage2(Context context) {
        return getPersistedLanguage(context, Locale.getDefault().getLanguage());
    }
}
