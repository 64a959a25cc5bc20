/*
 * Stand-in back end (see BackendServer): the event QR read that QRScannerActivity sends, and the
 * whitelist of URLs that QRScanner2Activity may hand back, served from the file this folder holds.
 */
package com.calvirio.kr.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class QrEndpoints {
    /** The events held: an event id and the partners (places) whose QR codes take part in it. */
    public static final Map<String, Set<String>> events = new ConcurrentHashMap<>(Map.of(
            "EVT1", Set.of("P1", "P2")));
    /** The reads recorded, each as "snsId/evtId/partnersId". */
    public static final Set<String> reads = ConcurrentHashMap.newKeySet();
    /** The whitelist file served. */
    public static Path whitelist = Paths.get("stubs/com/calvirio/kr/backend/app-qr_scanner-whitelist.json");

    static void register(BackendServer server) {
        server.route("/process/qr_read.do", request -> {
            Map<String, String> params = request.params();
            String snsId = params.getOrDefault("snsId", "");
            String evtId = params.getOrDefault("evtId", "");
            String partnersId = params.getOrDefault("partnersId", "");
            Set<String> partners = events.get(evtId);
            if (snsId.isEmpty()) {
                return message("로그인 후 참여할 수 있습니다.");
            }
            if (partners == null) {
                return message("진행 중인 이벤트가 아닙니다.");
            }
            if (!partners.contains(partnersId)) {
                return message("이벤트 참여처의 QR이 아닙니다.");
            }
            if (!reads.add(snsId + "/" + evtId + "/" + partnersId)) {
                return message("이미 참여하셨습니다.");
            }
            return message("참여가 완료되었습니다.");
        });
        server.route("/resources/etc/app-qr_scanner-whitelist.json", request -> {
            try {
                return new String(Files.readAllBytes(whitelist), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalArgumentException("no whitelist");
            }
        });
    }

    private static String message(String text) {
        return "{\"message\":\"" + text + "\"}";
    }
}
