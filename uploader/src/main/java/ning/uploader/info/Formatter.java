/*
 * Turns a byte count into text with 1024-based units from bytes up to TB, using the default
 * locale's number format.
 */
package ning.uploader.info;

import java.text.NumberFormat;

public class Formatter {

    /** File size units */
    private enum Unit {
        /**
         * Only B has its own words; the other units print their constant name for both singular
         * and plural.
         */
        B("byte", "bytes"), KB, MB, GB, TB;

        private String singular;
        private String plural;

        Unit() {
            singular = name();
            plural = name();
        }

        Unit(String singular, String plural) {
            this.singular = singular;
            this.plural = plural;
        }

        public String format(String number, boolean isOne) {
            return String.format("%s %s", number, isOne ? singular : plural);
        }
    }

    private static final int BASE = 1024;

    /**
     * A pretty printer for byte notations. Returns a string in the format
     * "<divided value> <unit>" where base is 1024.
     */
    public static String toHumanReadable(Long bytes) {
        // A null count prints as "n/a" rather than a number.
        if (bytes == null)
            return "n/a";
        return toHumanReadable(bytes.longValue());
    }

    public static String toHumanReadable(long bytes) {
        NumberFormat format = NumberFormat.getNumberInstance();
        boolean negative = bytes < 0;
        double size = negative ? -bytes : bytes;
        int unitIndex = 0;
        // The unit stops at TB, so any larger amount is printed as a count of TB.
        while (unitIndex < Unit.values().length - 1 && size >= BASE) {
            size /= BASE;
            unitIndex++;
        }
        if (negative)
            size = -size;
        Unit unit = Unit.values()[unitIndex];
        switch (unit) {
            case B: case KB:
                format.setMaximumFractionDigits(0);
                break;
            case MB: case GB: case TB:
                format.setMaximumFractionDigits(1);
                break;
        }
        // The value is cut down to hundredths and then rounded to the unit's digits; 1572864 gives
        // 1.5 MB, and the singular is chosen only for exactly 1, so 1 prints "1 byte" and 0 prints
        // "0 bytes".
        return unit.format(format.format(((long) (size * 100)) / 100d), size == 1d);
    }

}
