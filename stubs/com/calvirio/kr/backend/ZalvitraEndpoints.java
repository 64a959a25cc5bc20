/*
 * Stand-in back end (see BackendServer): the Zalvitra servers' calls that the app makes (key
 * authentication, member login, push token, device info, event logs). The server holds the service
 * key it was started with (system property zalvitra.key) and refuses requests carrying another, an
 * empty or no key.
 */
package com.calvirio.kr.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.message.core.internal.common.ApiPaths;

final class ZalvitraEndpoints {

    static void register(BackendServer server) {
        String serviceKey = System.getProperty("zalvitra.key");
        // The logs received, by install id.
        Map<String, List<JsonObject>> logs = new ConcurrentHashMap<>();
        server.route(ApiPaths.AUTH, request -> {
            JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            return accepted(body, serviceKey) ? "{\"status\":200}" : refused();
        });
        BackendServer.Endpoint log = request -> {
            JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            if (!accepted(body, serviceKey)) {
                return refused();
            }
            if (!body.has("installId")) {
                throw new IllegalArgumentException("installId missing");
            }
            List<JsonObject> held = logs.computeIfAbsent(body.get("installId").getAsString(), k -> new CopyOnWriteArrayList<>());
            held.add(body);
            return "{\"status\":200,\"logs\":" + held.size() + "}";
        };
        for (String path : new String[] {ApiPaths.SERVICE_LOGIN, ApiPaths.PUSH_TOKEN, ApiPaths.DEVICE_INFO, ApiPaths.EVENT_LOG}) {
            server.route(path, log);
        }
    }

    private static boolean accepted(JsonObject body, String serviceKey) {
        String key = body.has("apiKey") && !body.get("apiKey").isJsonNull() ? body.get("apiKey").getAsString() : "";
        return !key.isEmpty() && key.equals(serviceKey);
    }

    private static String refused() {
        return "{\"status\":401,\"message\":\"unknown service key\"}";
    }
}
