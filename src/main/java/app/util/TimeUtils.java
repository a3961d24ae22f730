/*
 * Wraps ExtendedCalendar to read single date fields from a millisecond timestamp, format and parse
 * times, build a timestamp from parts and read the current time. Each method builds a fresh
 * calendar, so no state is shared between calls.
 */
package app.util;

import hsh.Java.jb.ExtendedCalendar;

import java.util.Calendar;

public class TimeUtils {
	public static int getYear(long ms) {
		ExtendedCalendar ec = new ExtendedCalendar();
		// A timestamp of -1 stands for the current time; the getters down to getSecond repeat this
		// rule, while getWeekDay and formatTime use -1 as a literal timestamp.
		ec.setTimeInMillis(ms == -1 ? System.currentTimeMillis() : ms);
		return ec.getOneBasedField(Calendar.YEAR);
	}
	public static int getMonth(long ms) {
		ExtendedCalendar ec = new ExtendedCalendar();
		ec.setTimeInMillis(ms == -1 ? System.currentTimeMillis() : ms);
		return ec.getOneBasedField(Calendar.MONTH);
	}
	public static int getDay(long ms) {
		ExtendedCalendar ec = new ExtendedCalendar();
		ec.setTimeInMillis(ms == -1 ? System.currentTimeMillis() : ms);
		return ec.getOneBasedField(Calendar.DAY_OF_MONTH);
	}
	public static int getHour(long ms) {
		ExtendedCalendar ec = new ExtendedCalendar();
		ec.setTimeInMillis(ms == -1 ? System.currentTimeMillis() : ms);
		return ec.getOneBasedField(Calendar.HOUR_OF_DAY);
	}
	public static int getMinute(long ms) {
		ExtendedCalendar ec = new ExtendedCalendar();
		ec.setTimeInMillis(ms == -1 ? System.currentTimeMillis() : ms);
		return ec.getOneBasedField(Calendar.MINUTE);
	}
	public static int getSecond(long ms) {
		ExtendedCalendar ec = new ExtendedCalendar();
		ec.setTimeInMillis(ms == -1 ? System.currentTimeMillis() : ms);
		return ec.getOneBasedField(Calendar.SECOND);
	}
	public static int getWeekDay(long ms) {
		ExtendedCalendar ec = new ExtendedCalendar();
		ec.setTimeInMillis(ms);
		int d = ec.getOneBasedField(Calendar.DAY_OF_WEEK);
		// Shifts the field so that 1 maps to 7 and every other value drops by one, for example 2
		// becomes 1.
		return d == 1 ? 7 : d - 1;
	}

	public static String formatTime(long ms, String pattern) {
		ExtendedCalendar ec = new ExtendedCalendar();
		ec.setTimeInMillis(ms);
		return ec.formatTime(pattern);
	}

	public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
		ExtendedCalendar ec = new ExtendedCalendar();

		// If year, month or day is 0, the parts are ignored and the calendar's initial time is
		// returned.
		if (!(year == 0 || month == 0 || day == 0)) {
			ec.setDateTime(year, month, day, hour, minute, second);
		}
		return ec.getTimeInMillis();
	}
	public static String formatNow(String pattern) {
		return formatTime(System.currentTimeMillis(), pattern);
	}

	public static long getNowTimestamp(boolean ms) {
		long long_time = System.currentTimeMillis();
		// Seconds come from integer division, so 1999 ms gives 1.
		return ms ? long_time : long_time / 1000L;
	}
	public static String getNowTimestampString(boolean ms) {
		return String.valueOf(getNowTimestamp(ms));
	}

	/**
	 * Parses a time string with the given format; an empty format yields the current time, a failed parse 0.
	 */
	public static long parseTime(String format, String s_time) {
		ExtendedCalendar ec = new ExtendedCalendar();

		// A null format is handled like an empty one, and is checked before equals could be called
		// on it.
		if (format == null || format.equals("")) {
			return ec.getTimeInMillis();
		}
		if (ec.parseTime(format, s_time)) {
			return ec.getTimeInMillis();
		} else {
			return 0;
		}
	}
}
