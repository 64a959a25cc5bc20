package com.igaworks.adbrix.internal.J3;

public final class PrefixedKey {
    public final String prefix;
    public final String key;
    public final int code;

    public PrefixedKey(String prefix, String key, int code) {
        this.prefix = prefix;
        this.key = prefix.concat(key);
        this.code = code;
    }
}
