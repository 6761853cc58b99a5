package utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class NumberHelper {

    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000L, "K" );
        suffixes.put(1_000_000L, "M" );
        suffixes.put(1_000_000_000L, "G" );
        suffixes.put(1_000_000_000_000L, "T" );
        suffixes.put(1_000_000_000_000_000L, "P" );
        suffixes.put(1_000_000_000_000_000_000L, "E" );
    }

    /**
     * Esta funcion se encarga de convertir un numero en su abreviatura en base a sus miles, millones, etc.
     *
     * @param value se recibe el valor como long
     * @return se retorna el valor convertido en string
     */
    public static String humanize(long value) {
        // Values under 1000, including all negatives, are returned as plain digits.
        if (value < 1_000L)
            return Long.toString(value);
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        // Divides by a tenth of the unit to keep one decimal. 1_234_567 / 100_000 = 12.35, which
        // rounds to 12 and becomes "1.2M".
        double dividido = (double) value / (divideBy.doubleValue() / 10);
        long truncated = Math.round(dividido);
        // A decimal is shown only below 10 units and when it is not zero: 1_500 becomes "1.5K",
        // 1_000 becomes "1K", 15_000 becomes "15K".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + e.getValue() : (truncated / 10) + e.getValue();
    }

    public static int dpToPx(int dp, Activity activity) {
        // Uses the logical density. For example, 10 dp at density 2 (320 dpi) gives 20 px.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Activity activity) {
        return Math.round(px / (activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

}
