package cn.gallatec.reader.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Ratios of counts as text for the statistics tables.
 */
public class AmountUtils {

    /**
     * part / total as a percentage with two decimals, e.g. "33.33%"; "0.00%" when either is null
     * or total is not positive.
     */
    public static String percent(Number part, Number total) {
        if (part == null || total == null || total.longValue() <= 0) {
            return "0.00%";
        }
        return BigDecimal.valueOf(part.longValue()).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(total.longValue()), 2, RoundingMode.HALF_UP) + "%";
    }

    /**
     * dividend / divisor with two decimals, "0.00" when the divisor is not positive.
     */
    public static String division(int dividend, int divisor) {
        if (divisor <= 0) {
            return "0.00";
        }
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP).toString();
    }
}
