/*
 * Stores the chosen UI language in preferences under LANG and applies it as the app's locale.
 * switchLang picks the locale from that preference: an empty value follows the system locale, "en"
 * gives English and any other value gives Simplified Chinese. It updates the configuration,
 * records the current and system locales, refreshes the country area code and returns a context
 * built from that configuration. getCurrentLabel and getCurrentLanguage read the same preference
 * and fall back to the locale applied last.
 */
package com.zalrevio.mobileplatform.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.weizhushou.R;

import java.util.Locale;

public class MultiLangUtil {
    public static final String LANG = "__language__";

    public enum ENUM_LANGUAGE{
        CHINESE("zh"),
        ENGLISH("en");

        private String value = "";
        ENUM_LANGUAGE(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Both fields start as the system locale when the class loads, and they keep that value until
     * switchLang overwrites them.
     */
    private static Locale currentAppLocale = getSystemLocale();
    private static Locale lastSystemLocale = getSystemLocale();

    /**
     * From Android N on, this reads the first entry of the system Resources locale list.
     */
    public static Locale getSystemLocale(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }else{
            return Locale.getDefault();
        }
    }
    /**
     * Only stores the value; the locale changes on the next switchLang call.
     */
    public static void setSelectLang(MultiLangUtil.ENUM_LANGUAGE lang) {
        SpfUtil.setValue(LANG, lang.value());
    }

    /**
     * An empty preference follows the applied locale. Any other value than "en" maps to the
     * Simplified Chinese label.
     */
    public static int getCurrentLabel() {
        String language = (String) SpfUtil.getValue(LANG, "");
        if(TextUtils.isEmpty(language)) {
            language = currentAppLocale.getLanguage();
        }
        if(ENUM_LANGUAGE.ENGLISH.value().equals(language)) {
            return R.string.english;
        }
        return R.string.simplified_chinese;
    }

    public static Context switchLang(final Context applicationContext){
        final String language = (String) SpfUtil.getValue(LANG, "");
        // Fallback for any non-empty value other than "en"; for example, "fr" gives Simplified
        // Chinese and is then stored back as "zh".
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if(TextUtils.isEmpty(language)) {
            //默认取系统语言
            locale = getSystemLocale();
        }else if(ENUM_LANGUAGE.ENGLISH.value().equals(language)) {
            locale = Locale.ENGLISH;
        }

        // The resolved language is written back only when a language was chosen, so an empty
        // preference keeps following the system language on later calls.
        if(!TextUtils.isEmpty(language)) {
            SpfUtil.setValue(LANG, locale.getLanguage());
        }
        LogUtil.i("switchLang",locale.getLanguage());

        // Changes the configuration object of the given context's resources in place, then builds
        // a new context from it.
        Resources resources = applicationContext.getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            // From Android N on, this also sets the process-wide default locale list.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(locale);
        }

        currentAppLocale = locale;
        // Keeps the system locale as it was at the time of the switch, which getLastSystemLocale
        // returns.
        lastSystemLocale = getSystemLocale();

        CountryAreaUtil.refreshCountryAreaCode();
        return applicationContext.createConfigurationContext(configuration);
    }

    public static void appRestart(Context context, Class<?> myClass) {
        // All tracked activities are finished before the given class is started.
        MyActivityManager.getActivityManager().finishAllActivitys();

        Intent intent = new Intent(context, myClass);
        context.startActivity(intent);

    }

    public static String getCurrentLanguage() {
        String language = (String) SpfUtil.getValue(LANG, "");
        if(TextUtils.isEmpty(language)) {
            language = currentAppLocale.getLanguage();
        }
        if(ENUM_LANGUAGE.ENGLISH.value().equals(language)) {
            // Only "en", or an empty preference under an English locale, yields "en-US".
            return "en-US";
        }
        // Every other case gives "zh-CN", including an empty preference under a French locale.
        return "zh-CN";
    }

    public static Locale getCurrentAppLocale() {
        return currentAppLocale;
    }

    public static Locale getLastSystemLocale() {
        return lastSystemLocale;
    }
}
