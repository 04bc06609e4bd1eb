/*
 * Holds a string helper: toDigits keeps, in order, only the characters Character.isDigit accepts,
 * so "a1-2" becomes "12".
 */
package net.zalvotix.androidresub.comm;

public class Extensions {
    public static String toDigits(String text) {
        String result = "";
        final char[] chars = text.toCharArray();
        for (final char aChar : chars)
            if (Character.isDigit(aChar)) result += aChar;

        return result;
    }
}
