package app.device;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatUtil {
    // '.' as decimal separator so the result can be parsed back
    private static DecimalFormat FORMAT=new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Returns a boxed value parsed back from the formatted text, e.g. 3.14159 becomes 3.14.
     */
    public static Double formatDouble(double l) {
        return Double.valueOf(FORMAT.format(l));
    }

    public static Float formatFloat(float v) {
        return Float.valueOf(FORMAT.format(v));
    }
}
