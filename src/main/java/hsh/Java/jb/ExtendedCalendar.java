/*
 * GregorianCalendar subclass adding one-based month access, a whole date-time setter, and
 * SimpleDateFormat formatting and parsing with the pattern constants below. setDateTime routes
 * every field through setOneBasedField, so only MONTH is shifted, and clears milliseconds.
 * parseTime changes the calendar only when parsing succeeds, reporting the outcome as a boolean.
 */
package hsh.Java.jb;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ExtendedCalendar extends GregorianCalendar {

    public static final String DATE_TIME_PATTERN            = "yyyy-MM-dd HH:mm:ss";
    public static final String LOCALIZED_DATE_WEEK_PATTERN  = "yyyy年MM月dd日 HH时mm分ss秒 E";
    public static final String LOCALIZED_DATE_TIME_PATTERN  = "yyyy年MM月dd日 HH时mm分ss秒";
    public static final String TIME_PATTERN                 = "HH:mm:ss";

    // Months are exposed as 1-12 instead of Calendar's 0-11
    public int getOneBasedField(int aField) {
        try {
            int aValue = get(aField);
            // For MONTH, January (0) becomes 1 and December (11) becomes 12; other fields pass
            // through unchanged.
            return aField == Calendar.MONTH ? (aValue + 1) : aValue;
        }
        catch (Exception objEx) {}

        // Returned when get throws, such as for a field number outside Calendar's range.
        return -1;
    }

    /**
     * Inverse of getOneBasedField: month 1 is stored as 0; a lenient calendar rolls month 13 over
     * into January of the next year.
     */
    public void setOneBasedField(int aField, int aValue) {
        set(aField, aField == Calendar.MONTH ? aValue - 1 : aValue);
    }

    public void setDateTime(int aYear, int aMonth, int aDay, int aHour, int aMinute, int aSecond) {
        setOneBasedField(Calendar.YEAR, aYear);
        setOneBasedField(Calendar.MONTH, aMonth);
        setOneBasedField(Calendar.DAY_OF_MONTH, aDay);
        setOneBasedField(Calendar.HOUR_OF_DAY, aHour);
        setOneBasedField(Calendar.MINUTE, aMinute);
        setOneBasedField(Calendar.SECOND, aSecond);
        // Without this the milliseconds would keep whatever value the calendar already held.
        setOneBasedField(Calendar.MILLISECOND, 0);
    }

    public String formatTime(String aPattern) {
        // A formatter built from only a pattern uses the default locale and time zone, not this
        // calendar's zone.
        SimpleDateFormat objFormat = new SimpleDateFormat(aPattern);

        return objFormat.format(getTime());
    }
    public boolean parseTime(String aPattern, String aTimeString) {
        try {
            SimpleDateFormat objFormat = new SimpleDateFormat(aPattern);

            Date objDate = objFormat.parse(aTimeString);
            // Reached only when parse succeeds, so a failed parse leaves the current time
            // untouched.
            setTime(objDate);
            return true;
        }
        catch (Exception objEx) {}

        return false;
    }
}
