/*
 * Stand-in back end (see BackendServer): what the web bridge sends. The feedback collect endpoints
 * keep each client's events and attributes, and the push-status endpoints keep each device's push
 * settings; every answer tells what the server now holds for that client. The image server serves
 * the images it holds by id; from its start it holds a placeholder under each of the app's eleven
 * splash image ids (a solid colour each, made here).
 */
package com.calvirio.kr.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class WebEndpoints {
    /** The images served at /img/call?cmd=VIEW&id=ID. */
    public static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private WebEndpoints() {
    }

    static void register(BackendServer server) {
        for (int i = 1; i <= 11; i++) {
            IMAGES.putIfAbsent(String.format("00000000-0000-0000-%04d-Asplashimage", i), placeholder(Color.HSBtoRGB(i / 11f, 0.6f, 0.8f)));
        }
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

    /** A 90 x 160 PNG of one colour. */
    private static byte[] placeholder(int rgb) {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 90, 160);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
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
