/*
 * Date helpers used by the calculators, working through GregorianCalendar in the default time
 * zone: one truncates to midnight, the other moves to the first of the next month.
 */
package de.sellerix.baufi.rechner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Datumsfunktionen der Rechner.
 */
public class DateUtils {

    /**
     * Derselbe Tag um 00:00:00.000.
     */
    public static Date getNormalizedDate(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // HOUR_OF_DAY is used, so afternoon times are reset as well as morning ones.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Der Erste des folgenden Monats um 00:00 Uhr.
     */
    public static Date getNextMonatsErster(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(getNormalizedDate(date));
        // A date on the 15th at 14:30 becomes the 1st of the next month at 00:00; December rolls
        // over into January of the next year.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        return cal.getTime();
    }
}
