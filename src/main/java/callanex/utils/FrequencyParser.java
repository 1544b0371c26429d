/*
 * Converts frequency text to hertz and hertz back to padded text. toHz lowercases the input, turns
 * a comma into a decimal point and splits off a "+" or "-" offset. It then strips one MHz or kHz
 * suffix to pick a multiplier, parses the number and adds the offset. The offset is parsed through
 * the ranged overload with a fixed window. The ranged overload scales small values up by tens into
 * a window, and the stepped one also demands a multiple of the step.
 */
package callanex.utils;

import java.text.DecimalFormat;

public class FrequencyParser {
    public static final String SUFFIX_MHz[] = {"МГц", "мгц", "mhz", "m", "м"};
    public static final String SUFFIX_KHz[] = {"КГц", "кгц", "khz", "k", "к"};

    public static final int HZ = 1;
    public static final int KHZ = 1000;
    public static final int MHZ = 1000000;

    /**
     * Matching here is case-sensitive, so only the listed spellings count. Longer suffixes precede
     * their one-letter forms and are removed once found, so "mhz" does not also match "m". Any
     * second suffix, from either list, throws.
     */
    public static int getFormat(String string) {
        String tmp = string;
        int result = HZ;
        tmp = tmp.replace(",", ".");
        for (String e : SUFFIX_MHz) {
            if (tmp.contains(e)) {
                if (result != HZ) {
                    throw new IllegalArgumentException("Suffix parsing error.");
                } else {
                    result = MHZ;
                    tmp = tmp.replace(e, "");
                }
            }
        }

        for (String e : SUFFIX_KHz) {
            if (tmp.contains(e)) {
                if (result != HZ) {
                    throw new IllegalArgumentException("Suffix parsing error.");
                } else {
                    result = KHZ;
                    tmp = tmp.replace(e, "");
                }
            }
        }

        return result;
    }

    /**
     * The hertz value is divided by the unit and zero-padded with the default locale's separator.
     * For example, KHZ and 12500 give "000012.500 КГц". A unit other than the three constants
     * yields an empty string.
     */
    public static String hzToFormat(int format, int hz) {
        StringBuilder frequencyStringBuilder = new StringBuilder();
        double result = hz;
        result = result / format;
        switch (format) {
            case MHZ: {
                DecimalFormat decimalFormat = new DecimalFormat("000.000000");
                frequencyStringBuilder.append(decimalFormat.format(result));
                frequencyStringBuilder.append(" ");
                frequencyStringBuilder.append(SUFFIX_MHz[0]);
                break;
            }
            case KHZ: {
                DecimalFormat decimalFormat = new DecimalFormat("000000.000");
                frequencyStringBuilder.append(decimalFormat.format(result));
                frequencyStringBuilder.append(" ");
                frequencyStringBuilder.append(SUFFIX_KHz[0]);
                break;
            }
            case HZ: {
                DecimalFormat decimalFormat = new DecimalFormat("000000000");
                frequencyStringBuilder.append(decimalFormat.format(result));
                break;
            }
            default:
                break;
        }
        return frequencyStringBuilder.toString();
    }

    /**
     * A "-" counts only when there is no "+". Its part comes back with the sign restored so toHz
     * adds a negative offset. Input such as "145+", which splits into one part, gives null.
     */
    private static String getOffset(String string) {
        String[] split;
        if (string.contains("+")) {
            split = string.split("\\+");
            if (split.length == 2) {
                return split[1];
            }
        } else if (string.contains("-")) {
            split = string.split("\\-");
            // a leading minus is a sign, not an offset
            if (split.length == 2 && !split[0].isEmpty()) {
                return "-" + split[1].replaceAll(" ","");
            }
        }
        return null;
    }

    /**
     * Called only after getOffset found an offset, so both split on the same sign.
     */
    private static String removeOffset(String string) {
        String[] split;
        if (string.contains("+")) {
            split = string.split("\\+");
            if (split.length == 2) {
                return split[0];
            }
        } else if (string.contains("-")) {
            split = string.split("\\-");
            if (split.length == 2) {
                return split[0];
            }
        }
        return string;
    }

    private static double getNOffset(String string) {
        return Double.parseDouble(string);
    }

    private static double calcOffset(String string) {
        String tmp = getOffset(string);
        if (tmp != null) {
            // The offset is scaled into the 12500 to 10000000 window. A bare "6" becomes 60, 600,
            // 6000, then 60000 Hz, while "600k" stays at 600000.
            return toHz(tmp, 12500, 10000000);
        }
        return 0;
    }

    public static double toHz(String string) {
        try {
            String tmp = string;
            tmp = tmp.replace(",", ".");
            tmp = tmp.toLowerCase();
            // The offset is read before any suffix is stripped, because its text carries its own
            // suffix. For example, "145,5m+600k" gives 145500000 plus 600000, which is 146100000.
            double offsetHz = calcOffset(tmp);
            if (getOffset(tmp) != null) {
                tmp = removeOffset(tmp);
            }
            int coeff = 1;
            for (String e : SUFFIX_MHz) {
                if (tmp.contains(e)) {
                    if (coeff != 1) {
                        throw new IllegalArgumentException("Suffix parsing error.");
                    } else {
                        coeff = MHZ;
                        tmp = tmp.replace(e, "");
                    }
                }
            }

            for (String e : SUFFIX_KHz) {
                if (tmp.contains(e)) {
                    if (coeff != 1) {
                        throw new IllegalArgumentException("Suffix parsing error.");
                    } else {
                        coeff = KHZ;
                        tmp = tmp.replace(e, "");
                    }
                }
            }

            double result = Double.parseDouble(tmp);
            result *= coeff;
            result += offsetHz;
            return result;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Parsing error, incorrect frequency.");
        }
    }

    public static double toHz(String string, double lowRange, double hightRange) {
        double result = toHz(string);
        double tmp = Math.abs(result);
        // Zero could never be scaled up to reach the window, so it is rejected before the loop.
        if (result == 0)
            throw new IllegalArgumentException("0");
        // scale up by decades until the value reaches the range
        while (tmp < lowRange) {
            tmp *= 10;
            if (tmp > hightRange)
                throw new IllegalArgumentException("Range error.");
        }
        // This catches values that start above the window, where the loop never runs.
        if (tmp > hightRange) {
            throw new IllegalArgumentException("Range error.");
        }
        if(result < 0)
            tmp *= -1;
        return tmp;
    }

    public static double toHz(String string, double lowRange, double hightRange, double step) {
        // Rounded to whole hertz, so scaling by ten leaves no remainder against the step.
        double result = Math.round(toHz(string, lowRange, hightRange));
        // With step 12500, 145512500 passes, but 145510000 leaves 10000 over and throws.
        if (result % step != 0) {
            throw new IllegalArgumentException("Step error.");
        } else {
            return result;
        }
    }
}
