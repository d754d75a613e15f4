/*
 * Stand-in for the BeeFramework's string helpers.
 */
package com.BeeFramework.Utils;

public class Utils {

    /** Removes spaces, tabs and line breaks; a null text gives an empty one. */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[ \\t\\r\\n]", "");
    }
}
