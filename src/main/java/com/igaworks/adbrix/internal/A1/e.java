package com.igaworks.adbrix.internal.A1;

/** String joining helpers. */
public final class e {
    private e() {
    }

    public static String j(String first, String second) {
        return first + second;
    }
}
