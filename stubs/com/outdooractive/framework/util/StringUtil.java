/*
 * Stand-in for the outdooractive framework's StringUtil, which no registry serves: only the member
 * that MyToursContentProvider calls.
 */
package com.outdooractive.framework.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a string are not.
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

}
