/*
 * Null-safe checks that an object array or an int array has at least one element.
 */
package net.zalvotix.androidresub.util;

public class Helpers {
    public static boolean notEmpty(Object[] arg) {
        return arg != null && arg.length > 0;
    }

    public static boolean notEmpty(int[] arg) {
        return arg != null && arg.length > 0;
    }
}
