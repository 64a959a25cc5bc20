/*
 * Holds one static joining helper; a null argument is joined as the text "null".
 */
package com.igaworks.adbrix.internal.text;

/** String joining helpers. */
public final class Strings {
    private Strings() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
