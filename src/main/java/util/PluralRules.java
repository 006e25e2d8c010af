/*
 * Picks a PluralRule category for an integer quantity by switching on a language code and testing
 * the last one or two digits of the quantity's absolute value. The single-argument overloads read
 * the JVM default Locale on every call, so the result follows the default locale in effect at that
 * moment.
 */
package util;

import com.sydalio.android.Sydalio.PluralRule;

import java.util.Locale;

/**
 * CLDR cardinal plural categories for whole numbers in the languages the SDK meets most: the rule a
 * quantity takes in a language decides which plural form (key[one], key[few] …) is shown.
 */
public final class PluralRules {
    private PluralRules() {
    }

    /** Rule for the app's current language. */
    public static PluralRule ruleFor(int quantity) {
        Locale locale = Locale.getDefault();
        return ruleFor(quantity, locale.toLanguageTag(), locale.getLanguage());
    }

    public static PluralRule ruleForQuantity(int quantity) {
        return ruleFor(quantity);
    }

    public static PluralRule forQuantity(int quantity) {
        return ruleFor(quantity);
    }

    public static PluralRule ruleFor(int quantity, String longLanguage, String shortLanguage) {
        // Negative quantities are treated like positive ones, so -1 is One in English.
        int n = Math.abs(quantity);
        int mod10 = n % 10;
        int mod100 = n % 100;
        // The short language code wins, and the tag is used only when it is null; a locale with
        // tag "en-US" is therefore matched as "en".
        String lang = shortLanguage != null ? shortLanguage : longLanguage;
        switch (lang == null ? "" : lang) {
            // These languages get Other for every quantity.
            case "ja": case "zh": case "ko": case "th": case "vi": case "id": case "ms": case "tr":
                return PluralRule.Other;
            case "fr": case "pt":
                return n == 0 || n == 1 ? PluralRule.One : PluralRule.Other;
            case "ru": case "uk": case "be": case "hr": case "sr": case "bs":
                // In Russian, 21 gives One, 11 fails here on mod100, 22 gives Few, and 12 falls
                // through to Many; Croatian, Serbian and Bosnian get Other instead of Many.
                if (mod10 == 1 && mod100 != 11) return PluralRule.One;
                if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) return PluralRule.Few;
                return lang.equals("hr") || lang.equals("sr") || lang.equals("bs") ? PluralRule.Other : PluralRule.Many;
            case "pl":
                // Polish is One only for exactly 1, so 21 becomes Many.
                if (n == 1) return PluralRule.One;
                if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) return PluralRule.Few;
                return PluralRule.Many;
            case "cs": case "sk":
                if (n == 1) return PluralRule.One;
                return n >= 2 && n <= 4 ? PluralRule.Few : PluralRule.Other;
            case "ar":
                if (n == 0) return PluralRule.Zero;
                if (n == 1) return PluralRule.One;
                if (n == 2) return PluralRule.Two;
                // For Arabic, 103 has mod100 3 and is Few, 111 is Many, and 100 has mod100 0 and
                // is Other.
                if (mod100 >= 3 && mod100 <= 10) return PluralRule.Few;
                return mod100 >= 11 ? PluralRule.Many : PluralRule.Other;
            default:
                // Any other language is English-like: only 1 is One, and 0 is Other.
                return n == 1 ? PluralRule.One : PluralRule.Other;
        }
    }
}
