package com.fennetia.benefit.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    /**
     * The date of a validto string as the backend sends it (yyyy-MM-dd); a missing one, or one that
     * can't be read, counts as long past.
     */
    public static Date getFormatted(String date) {
        try {
            // parse ignores text after the date and, being lenient, rolls 2020-13-01 over to
            // 2021-01-01.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
