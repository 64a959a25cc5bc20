/*
 * Stand-in back end (see BackendServer): the site bundle check that the intro screen posts.
 */
package com.calvirio.kr.backend;

import java.util.Map;

final class SiteEndpoints {
    /** The checksums of the bundle this server holds. */
    static String baseChecksum = "base-1";
    static String patchChecksum = "patch-1";

    static void register(BackendServer server) {
        // Answers whether the client's bundle is current, from the checksums it posts.
        server.route("/app/bundle/", request -> {
            Map<String, String> params = request.params();
            if (!params.containsKey("os")) {
                throw new IllegalArgumentException("os missing");
            }
            boolean baseCurrent = baseChecksum.equals(params.get("base.checksum"));
            boolean patchCurrent = patchChecksum.equals(params.get("patch.checksum"));
            return "{\"base\":{\"update\":" + !baseCurrent + ",\"checksum\":\"" + baseChecksum + "\"},"
                    + "\"patch\":{\"update\":" + !patchCurrent + ",\"checksum\":\"" + patchChecksum + "\"}}";
        });
    }
}
