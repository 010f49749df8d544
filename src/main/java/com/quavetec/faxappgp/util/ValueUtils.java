/*
 * A string counts as empty when it is null or holds only whitespace. isNotEmpty applies the same
 * rule to strings and extends it to collections and arrays of any element type.
 */
package com.quavetec.faxappgp.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class ValueUtils {
    public static boolean isStrNotEmpty(String str) {
        // trim strips every character up to and including the space, so "  \t" counts as empty.
        return str != null && str.trim().length() > 0;
    }

    public static boolean isStrEmpty(String str) {
        return !isStrNotEmpty(str);
    }

    /**
     * Not null; a string, collection or array must also hold something.
     */
    public static boolean isNotEmpty(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return isStrNotEmpty((String) value);
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        // Array.getLength also handles primitive arrays, so new int[0] gives false.
        if (value.getClass().isArray()) {
            return Array.getLength(value) > 0;
        }
        // Any other non-null value counts as non-empty, including an empty Map, which is not a
        // Collection.
        return true;
    }
}
