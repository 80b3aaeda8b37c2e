/*
 * Picks the label set for month names, weekday names, the confirm button and the BC marker from
 * the device language: a Chinese default locale yields the CN set, and any other locale yields the
 * EN set.
 */
package Calendar.datepicker.bizs.languages;

import java.util.Locale;

public abstract class DPLManager {
    private static DPLManager sLanguage = null;

    public static DPLManager getInstance() {
        // The locale is checked only on the first call. The chosen instance is then reused, so a
        // later locale change does not switch the language.
        if (sLanguage == null) {
            Locale l = Locale.getDefault();
            if (l.getLanguage().toLowerCase().equals("zh")) {
                sLanguage = new CN();
            } else {
                sLanguage = new EN();
            }
        }
        return sLanguage;
    }

    public abstract String[] titleMonth();
    public abstract String[] titleWeek();
    public abstract String titleEnsure();
    public abstract String titleBC();
}
