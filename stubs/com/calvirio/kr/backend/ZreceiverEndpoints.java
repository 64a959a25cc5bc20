/*
 * Stand-in back end (see BackendServer): the image server that a push's remote icons and pictures
 * ("l_icon", "img_url", "b_l_icon") are fetched from. It serves the images it holds, by name.
 */
package com.calvirio.kr.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ZreceiverEndpoints {
    public static final String IMAGE = "/push/image";
    /** The images served at IMAGE?name=NAME. */
    public static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private ZreceiverEndpoints() {
    }

    static void register(BackendServer server) {
        server.route(IMAGE, "image/png", request -> {
            byte[] image = IMAGES.get(request.params().getOrDefault("name", ""));
            if (image == null) {
                throw new IllegalArgumentException("no such image");
            }
            return image;
        });
    }
}
