/*
 * ISO week numbers, with weeks starting on Monday, for today and for one week back.
 */
package cn.gallatec.reader.base.util;

import java.time.LocalDate;
import java.time.temporal.WeekFields;

/**
 * ISO week numbers (1 to 53).
 */
public class WeekUtil {

    public static int currentWeek() {
        return weekOf(LocalDate.now());
    }

    public static int preWeek() {
        // In week 1 this gives the previous year's last week, 52 or 53.
        return weekOf(LocalDate.now().minusWeeks(1));
    }

    private static int weekOf(LocalDate day) {
        return day.get(WeekFields.ISO.weekOfWeekBasedYear());
    }
}
