package com.talleza.app.leitner_box.core;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores them (Gregorian year and day of year) shown in the Persian (Solar Hijri)
 * calendar.
 */
public class PersianCalendar {
    /**
     * Days before each Gregorian month in a common year. The leap day is counted through gy2
     * below.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /** {year, month, day} in the Persian calendar of a Gregorian date (month 1 to 12). */
    public static int[] toPersian(int gy, int gm, int gd) {
        // A date after February counts its own year's leap day, so the leap count is taken from
        // the next year. Worked example: 2024-03-20 gives 1403-01-01.
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        // 12053 days make one 33-year cycle (33 x 365 + 8), and 1461 days one four-year group.
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The group's first year has 366 days, offsets 0 to 365. Past it, one day is taken off and
        // the rest splits into 365-day years.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The days are 0-based. The first six months have 31 days (186 in all) and the rest 30, so
        // 185 is month 6 day 31 and 186 is month 7 day 1.
        if (days < 186) return new int[]{jy, 1 + days / 31, 1 + days % 31};
        return new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    private static int[] toPersian(Calendar calendar) {
        return toPersian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** {year, month, day} in the Persian calendar of a Gregorian year and day of that year. */
    public static int[] gregorianToPersian(int year, int dayOfYear) {
        Calendar calendar = Calendar.getInstance();
        // clear() keeps today's fields from mixing in. Calendar is lenient, so day 366 of a common
        // year rolls over to 1 January of the next.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        return toPersian(calendar);
    }

    /** Today as the app stores it: {Gregorian year, day of year}. */
    public static int[] getTodayYearAndDay() {
        Calendar today = Calendar.getInstance();
        // Local time zone. The day of year runs from 1 to 365, or 366.
        return new int[]{today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_YEAR)};
    }

    /** Today in the Persian calendar: {year, month, day}. */
    public static int[] getTodayPersianParts() {
        return toPersian(Calendar.getInstance());
    }

    private static String monthName(int month) {
        // month is 1-based, so the array must hold the twelve names in order.
        return G.appContext.getResources().getStringArray(R.array.persian_months)[month - 1];
    }

    private static String formatDate(int[] persian) {
        return StringUtils.localizeDigits(persian[2] + " " + monthName(persian[1]) + " " + persian[0]);
    }

    /** "day month" of a stored {Gregorian year, day of year}. */
    public static String formatPersianDayMonth(int[] yearAndDay) {
        int[] persian = gregorianToPersian(yearAndDay[0], yearAndDay[1]);
        return StringUtils.localizeDigits(persian[2] + " " + monthName(persian[1]));
    }

    /** "day month year" of a date written "year-dayOfYear"; other text is returned as it is. */
    public static String formatPersianYearDay(String yearDay) {
        // Null, or text without exactly one "-", is returned as it is. "2024-80" reads as day 80
        // of 2024.
        String[] parts = yearDay == null ? new String[0] : yearDay.trim().split("-");
        if (parts.length != 2) return yearDay;
        try {
            return formatDate(gregorianToPersian(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        } catch (NumberFormatException e) {
            return yearDay;
        }
    }

    /** "day month year" of a Unix time in seconds. */
    public static String formatUnixTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Calendar takes milliseconds.
        calendar.setTimeInMillis(seconds * 1000);
        return formatDate(toPersian(calendar));
    }

    public static String formatUnixTime(String seconds) {
        try {
            return formatUnixTime(Long.parseLong(seconds.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return seconds;
        }
    }

    /**
     * "day month year hh:mm" of a time the server sends, written "yyyy-MM-dd HH:mm:ss" or as Unix
     * milliseconds; other text is returned as it is.
     */
    public static String formatPersianDateTime(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Digits alone are read as milliseconds here, not as seconds as in formatUnixTime.
            if (dateTime.trim().matches("\\d+")) {
                calendar.setTimeInMillis(Long.parseLong(dateTime.trim()));
            } else {
                // Read in the device's time zone.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
                calendar.setTime(date);
            }
        } catch (ParseException | RuntimeException e) {
            return dateTime;
        }
        return formatDate(toPersian(calendar)) + " " + formatClockTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static String formatClockTime(int hour, int minute) {
        // Padded with Latin digits first and localized after, so the leading zeros are kept.
        return StringUtils.localizeDigits(String.format(Locale.US, "%02d:%02d", hour, minute));
    }
}
