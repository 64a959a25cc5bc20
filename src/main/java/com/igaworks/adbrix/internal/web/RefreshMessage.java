/*
 * Immutable holder of a prefix, the text formed by joining the prefix and the rest ("a" and "b"
 * give "ab"), and an animation number.
 */
package com.igaworks.adbrix.internal.web;

public final class RefreshMessage {
    public final String prefix;
    public final String text;
    public final int animation;

    public RefreshMessage(String prefix, String rest, int animation) {
        this.prefix = prefix;
        this.text = prefix.concat(rest);
        this.animation = animation;
    }
}
