/*
 * Immutable pair of a deep link result code and its link string, handed to deferred deep link
 * listeners.
 */
package com.igaworks.adbrix;

import com.igaworks.adbrix.constants.ABDeepLinkResult;

public class AdbrixDeepLink {
    private final ABDeepLinkResult result;
    private final String deepLink;

    public AdbrixDeepLink(ABDeepLinkResult result, String deepLink) {
        this.result = result;
        this.deepLink = deepLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public ABDeepLinkResult getResult() {
        return result;
    }

    /**
     * Builds JSON-style text by concatenation: result prints as its enum constant name and
     * deepLink is inserted as-is, so a null link prints as null.
     */
    @Override
    public String toString() {
        // @formatter:off
        return "{"
            + "\n"
            + "  \"result\": \"" + result.name() + "\","
            + "\n"
            + "  \"deepLink\": \"" + deepLink + "\""
            + "\n"
            + "}";
        // @formatter:on
    }
}
