package cn.gallatec.reader.base.util;

public class CommonUtil {

    /**
     * The number with two decimals, e.g. 91.456 gives "91.46".
     */
    public static String formatDouble(double value) {
        return String.format("%.2f", value);
    }
}
