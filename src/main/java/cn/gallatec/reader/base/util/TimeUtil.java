/*
 * Formats and parses day strings and timestamps in the JVM default zone; methods taking a day
 * string throw DateTimeParseException unless it is yyyy-MM-dd.
 */
package cn.gallatec.reader.base.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Days as yyyy-MM-dd text and day bounds as yyyy-MM-dd HH:mm:ss text, in the server's zone.
 */
public class TimeUtil {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static String getDateStr() {
        return LocalDate.now().format(DAY);
    }

    public static String getPreDateStr() {
        return LocalDate.now().minusDays(1).format(DAY);
    }

    public static String formatDay(Date date) {
        // The resulting day depends on the default zone, not on UTC.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().format(DAY);
    }

    public static String getDateStart(String day) {
        return LocalDate.parse(day, DAY).atStartOfDay().format(DATE_TIME);
    }

    public static String getDateEnd(String day) {
        // Ends at 23:59:59 so that <= comparisons on second-precision timestamps cover the whole
        // day.
        return LocalDate.parse(day, DAY).atTime(23, 59, 59).format(DATE_TIME);
    }

    public static String getSevenDayAgo(String day) {
        return LocalDate.parse(day, DAY).minusDays(7).format(DAY);
    }

    public static String getMonthAgo(String day) {
        // minusMonths clamps to a valid day, so a 31st becomes the earlier month's last day.
        return LocalDate.parse(day, DAY).minusMonths(1).format(DAY);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss or yyyy-MM-dd (the start of that day).
     */
    public static Date strToDate(String text) {
        // More than ten characters selects the date-time pattern; otherwise the text must be a
        // bare day.
        LocalDateTime time = text.length() > 10 ? LocalDateTime.parse(text, DATE_TIME) : LocalDate.parse(text, DAY).atStartOfDay();
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
