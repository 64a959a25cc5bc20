package com.igaworks.adbrix.internal.web;

public final class RefreshMessage {
    public final String prefix;
    public final String key;
    public final int code;

    public RefreshMessage(String prefix, String key, int code) {
        this.prefix = prefix;
        this.key = prefix.concat(key);
        this.code = code;
    }
}
