/*
 * Copies the java.util.Calendar field numbers into public static final ints with the same names,
 * so each can be passed wherever Calendar.get or set expects a field.
 */
package app.Java.util;

import java.util.Calendar;

public class CalendarFieldConstants {

    public static final int YEAR            = Calendar.YEAR;
    /**
     * Month values for this field stay zero-based as in Calendar; ExtendedCalendar converts them
     * to 1-12.
     */
    public static final int MONTH           = Calendar.MONTH;
    public static final int DAY_OF_MONTH    = Calendar.DAY_OF_MONTH;
    public static final int DAY_OF_YEAR     = Calendar.DAY_OF_YEAR;
    public static final int DAY_OF_WEEK     = Calendar.DAY_OF_WEEK;
    public static final int HOUR_OF_DAY     = Calendar.HOUR_OF_DAY;
    public static final int MINUTE          = Calendar.MINUTE;
    public static final int SECOND          = Calendar.SECOND;
    public static final int MILLISECOND     = Calendar.MILLISECOND;
}
