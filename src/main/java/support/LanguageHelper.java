package support;

import java.util.Locale;

/** The language GameOps pages use: the one set by the host, else the device's. */
public final class LanguageHelper {

    private static volatile String language;

    private LanguageHelper() {}

    /** Sets the page language as a BCP 47 tag ("en", "zh-TW"); null or blank returns to the device's. */
    public static void setLanguage(String lang) {
        language = lang == null || lang.trim().isEmpty() ? null : lang.trim();
    }

    /** The set language, or the device locale's tag. */
    public static String currentLanguage() {
        String lang = language;
        return lang != null ? lang : Locale.getDefault().toLanguageTag();
    }

    /** The locale of the set language, or null when the host set none. */
    public static Locale overrideLocale() {
        String lang = language;
        return lang != null ? Locale.forLanguageTag(lang.replace('_', '-')) : null;
    }
}
