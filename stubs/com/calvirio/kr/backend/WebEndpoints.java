/*
 * Stand-in back end (see BackendServer): what the web bridge sends. The feedback collect endpoints
 * keep each client's events and attributes, and the push-status endpoints keep each device's push
 * settings; every answer tells what the server now holds for that client. The image server serves
 * the images it holds (the splash images among them) by id.
 */
package com.calvirio.kr.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WebEndpoints {
    /** The images served at /img/call?cmd=VIEW&id=ID. */
    public static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private WebEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("/img/call", "image/png", request -> {
            Map<String, String> params = request.params();
            byte[] image = "VIEW".equals(params.get("cmd")) ? IMAGES.get(params.getOrDefault("id", "")) : null;
            if (image == null) {
                throw new IllegalArgumentException("no such image");
            }
            return image;
        });
        Map<String, List<JsonObject>> events = new ConcurrentHashMap<>();
        Map<String, JsonObject> attributes = new ConcurrentHashMap<>();
        Map<String, JsonObject> pushStatus = new ConcurrentHashMap<>();

        // one feedback event with the client it came from
        server.route("/collect", request -> {
            JsonObject body = json(request);
            String clientId = field(field(body, "client").getAsJsonObject(), "clientId").getAsString();
            List<JsonObject> held = events.computeIfAbsent(clientId, k -> new CopyOnWriteArrayList<>());
            held.add(field(body, "event").getAsJsonObject());
            return "{\"status\":200,\"events\":" + held.size() + "}";
        });
        // the member's attributes: later values replace earlier ones of the same name
        server.route("/collect/user", request -> {
            JsonObject body = json(request);
            String clientId = field(body, "clientId").getAsString();
            JsonObject held = attributes.computeIfAbsent(clientId, k -> new JsonObject());
            for (Map.Entry<String, JsonElement> entry : field(body, "attributes").getAsJsonObject().entrySet()) {
                held.add(entry.getKey(), entry.getValue());
            }
            return "{\"status\":200,\"attributes\":" + held + "}";
        });
        // the device's push flags, by client (feedback) and by install id (the app's own server)
        BackendServer.Endpoint status = request -> {
            JsonObject body = json(request);
            String id = body.has("clientId") ? body.get("clientId").getAsString() : field(body, "instlId").getAsString();
            pushStatus.put(id, body);
            return "{\"status\":200,\"held\":" + body + "}";
        };
        server.route("/collect/user/push-status", status);
        server.route("/api/v1/user/push/status", status);
    }

    private static JsonObject json(BackendServer.Received request) {
        try {
            return JsonParser.parseString(request.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("body is no JSON object");
        }
    }

    private static JsonElement field(JsonObject object, String name) {
        if (!object.has(name) || object.get(name).isJsonNull()) {
            throw new IllegalArgumentException(name + " missing");
        }
        return object.get(name);
    }
}
