/*
 * Stand-in back end (see BackendServer): the push device registry, the campaign exposure counter
 * and the crash report inbox.
 */
package com.calvirio.kr.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushEndpoints {
    static void register(BackendServer server) {
        // Registered devices by push token (their posted fields), exposures per campaign id, and
        // the crash reports received.
        Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
        Map<String, Integer> exposures = new ConcurrentHashMap<>();
        List<String> reports = new CopyOnWriteArrayList<>();
        // Stores the device's fields under its token and answers with the registered token.
        server.route("/Push.do", request -> {
            Map<String, String> params = request.params();
            if (!"setDeviceInfo".equals(params.get("method"))) {
                throw new IllegalArgumentException("unknown method");
            }
            String deviceId = params.get("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new IllegalArgumentException("deviceId missing");
            }
            devices.put(deviceId, params);
            return "{\"result\":\"success\",\"deviceId\":\"" + deviceId + "\",\"devices\":" + devices.size() + "}";
        });
        // Counts one exposure of the posted campaign and answers the campaign's count.
        server.route("/collect/exposure", request -> {
            try {
                String campaignId = JsonParser.parseString(request.bodyText()).getAsJsonObject().get("campaignId").getAsString();
                int count = exposures.merge(campaignId, 1, Integer::sum);
                return "{\"campaignId\":\"" + campaignId + "\",\"count\":" + count + "}";
            } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
                throw new IllegalArgumentException("campaignId missing");
            }
        });
        // Keeps each report of the posted "json" form field's data array and answers how many.
        server.route("/app/report.php", request -> {
            try {
                JsonArray data = JsonParser.parseString(request.params().get("json")).getAsJsonObject().getAsJsonArray("data");
                data.forEach(report -> reports.add(report.toString()));
                return "{\"result\":\"ok\",\"received\":" + data.size() + ",\"total\":" + reports.size() + "}";
            } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
                throw new IllegalArgumentException("json missing");
            }
        });
    }
}
