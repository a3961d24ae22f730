package app.Java.util;

/**
 * The values equal java.util.Calendar's field numbers, so they can be passed to get and set.
 */
public class CalendarFieldConstants {

    public static final int YEAR            = 1;
    public static final int MONTH           = 2;
    public static final int DAY_OF_MONTH    = 5;
    public static final int DAY_OF_YEAR     = 6;
    public static final int DAY_OF_WEEK     = 7;
    public static final int HOUR_OF_DAY     = 11;
    public static final int MINUTE          = 12;
    public static final int SECOND          = 13;
    public static final int MILLISECOND     = 14;
}
