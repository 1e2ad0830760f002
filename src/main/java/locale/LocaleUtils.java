package locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * Country-code helpers.
 */
public class LocaleUtils {
    /** True for a known ISO 3166 two-letter country code, the key of a localized strings file. */
    public static boolean isSupportedCountry(String country) {
        return country != null && country.length() == 2
                && Arrays.asList(Locale.getISOCountries()).contains(country.toUpperCase(Locale.ROOT));
    }
}
