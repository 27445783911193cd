/*
 * Lists the supported languages, each paired with a code string that getLang and toString return.
 * The two lookups scan every constant and return null when nothing matches.
 */
package com.ixriza.sdk.core;

public enum IxriZaLanguage {
    ARABIC("ar"),
    ENGLISH("en"),
    DEUTSCH("de"),
    ESPANOL("es"),
    FRENCH("fr"),
    RUSSIAN("ru"),
    ITALIAN("it"),
    PORTUGAL("pt"),
    FARSI("fa"),
    TURKISH("tr"),
    KOREAN("ko"),
    JAPANESE("ja"),
    THAI("th"),
    INDONESIAN("id"),
    POLISH("pl"),
    ROMANIAN("ro"),
    DUTCH("nl"),
    VIETNAMESE("vi"),
    SWEDISH("sv"),
    SIMPLIFIED_CHINESE("zh-CN"),
    TRADITIONAL_CHINESE("zh-TW");

    private String lang;

    private IxriZaLanguage(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Returns the code rather than the name, so valueOf needs name(), not toString();
     * valueOf("en") throws.
     */
    @Override
    public String toString() {
        return this.lang;
    }

    /**
     * Matches on declaration order: 0 is ARABIC and 20 is TRADITIONAL_CHINESE, and any other index
     * returns null.
     */
    public static IxriZaLanguage getLanguageByIndex(int index) {
        IxriZaLanguage[] languages = values();
        for (IxriZaLanguage language : languages) {
            if (language.ordinal() == index) {
                return language;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match, so "zh-cn" or "zh" returns null, and so does a null code
     * because equals(null) is false.
     */
    public static IxriZaLanguage getLanguageByLangCode(String langCode) {
        IxriZaLanguage[] languages = values();
        for (IxriZaLanguage language : languages) {
            if (language.lang.equals(langCode)) {
                return language;
            }
        }
        return null;
    }
}
