/*
 * Singleton that lists the supported language codes and returns the device language when it is one
 * of them, falling back to English otherwise.
 */
package utils;

import java.util.Arrays;
import java.util.Locale;

public class LanguageHelper {

    private static LanguageHelper ourInstance = new LanguageHelper();
    private final String[] SUPPORTED_LANGUAGES = {"es", "en", "it", "fr", "pt"};

    public static LanguageHelper getInstance() {
        return ourInstance;
    }

    private LanguageHelper() {
    }

    public String[] getSupportedLanguages() {
        // Returns the array itself, so changing its elements also changes what getDeviceLanguage
        // checks.
        return SUPPORTED_LANGUAGES;
    }

    public String getDeviceLanguage() {
        // Only the language part of the locale is used, so a region variant such as pt_BR matches
        // "pt".
        String deviceLanguage = Locale.getDefault().getLanguage();
        if (Arrays.asList(SUPPORTED_LANGUAGES).contains(deviceLanguage))
            return deviceLanguage;
        else
            return "en";
    }

}
