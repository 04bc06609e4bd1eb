/*
 * Builds the picker's country list from a fixed table of region and calling code pairs. Each call
 * makes a new list whose names come from the Locale of the current configuration. The list is then
 * sorted by those names.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A country of the phone code picker: its calling code without '+' and its name in the device
 * language.
 */
public class CCPCountry {

    /**
     * ISO code and calling code pairs offered by the picker.
     */
    private static final String[][] COUNTRIES = {
            {"AR", "54"}, {"AU", "61"}, {"AT", "43"}, {"BE", "32"}, {"BR", "55"}, {"CA", "1"},
            {"CL", "56"}, {"CN", "86"}, {"CO", "57"}, {"CZ", "420"}, {"DK", "45"}, {"EG", "20"},
            {"FI", "358"}, {"FR", "33"}, {"DE", "49"}, {"GR", "30"}, {"HK", "852"}, {"HU", "36"},
            {"IN", "91"}, {"ID", "62"}, {"IE", "353"}, {"IL", "972"}, {"IT", "39"}, {"JP", "81"},
            {"MY", "60"}, {"MX", "52"}, {"NL", "31"}, {"NZ", "64"}, {"NG", "234"}, {"NO", "47"},
            {"PE", "51"}, {"PH", "63"}, {"PL", "48"}, {"PT", "351"}, {"PR", "1"}, {"RO", "40"},
            {"SA", "966"}, {"SG", "65"}, {"ZA", "27"}, {"KR", "82"}, {"ES", "34"}, {"SE", "46"},
            {"CH", "41"}, {"TW", "886"}, {"TH", "66"}, {"TR", "90"}, {"UA", "380"}, {"AE", "971"},
            {"GB", "44"}, {"US", "1"}, {"VN", "84"}
    };

    /**
     * Digits only; several countries share one code, for example "1" for CA, PR and US.
     */
    private final String phoneCode;
    private final String name;

    CCPCountry(String phoneCode, String name) {
        this.phoneCode = phoneCode;
        this.name = name;
    }

    /**
     * All picker countries sorted by their name in the context's language.
     */
    static List<CCPCountry> getCustomMasterCountryList(Context context) {
        // Example: on a German device, "DE" is named "Deutschland" and sorts by that name.
        final Locale locale = context.getResources().getConfiguration().locale;
        final List<CCPCountry> countries = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            // Column 1 holds the calling code; column 0 is used as a region-only Locale to get the
            // display name.
            countries.add(new CCPCountry(country[1],
                    new Locale("", country[0]).getDisplayCountry(locale)));
        }
        // The case-insensitive comparison orders rows by the shown names, not by the ISO codes.
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return countries;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
