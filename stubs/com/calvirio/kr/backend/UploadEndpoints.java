/*
 * Stand-in back end (see BackendServer): the photo upload (MobileUpload.do, multipart) and the
 * tour album look-ups of the my-page service (Mypage.do) that the upload screens call.
 */
package com.calvirio.kr.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UploadEndpoints {
    /** One file part as stored, under the path the server gave it. */
    public static final class StoredFile {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final String path;
        public final byte[] bytes;

        StoredFile(String field, String fileName, String contentType, String path, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.path = path;
            this.bytes = bytes;
        }
    }

    /** One multipart upload: the method of its query, its form fields and its files. */
    public static final class Upload {
        public final String method;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<StoredFile> files = new ArrayList<>();

        Upload(String method) {
            this.method = method;
        }
    }

    static final class Album {
        String userid, title, description, showYn;
        final List<String> paths = new ArrayList<>();
    }

    /** What the server received on MobileUpload.do, in order. */
    public static final List<Upload> uploads = new CopyOnWriteArrayList<>();
    static final Map<String, StoredFile> stored = new ConcurrentHashMap<>();
    static final Map<Integer, Album> albums = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        uploads.clear();
        stored.clear();
        albums.clear();

        // Stores the files of a multipart upload and answers with their paths; an upload with a
        // title makes a tour album, or with action=modify changes the user's album cid.
        server.route("/MobileUpload.do", request -> {
            Upload upload = parse(request);
            synchronized (albums) {
                if (upload.fields.containsKey("title")) saveAlbum(upload);
            }
            uploads.add(upload);
            StringBuilder result = new StringBuilder();
            for (StoredFile f : upload.files) {
                if (result.length() > 0) result.append(',');
                result.append("{\"fullPath\":\"").append(server.url(f.path)).append("\",\"fileName\":\"")
                        .append(f.fileName).append("\"}");
            }
            String first = upload.files.isEmpty() ? "" : server.url(upload.files.get(0).path);
            return "{\"path\":\"" + first + "\",\"body\":{\"result\":[" + result + "]}}";
        });

        // getTourAlbumDetail: the album seq of userid, its photos as "server|path" to be resolved
        // through getImgPath, which answers the address of a stored file.
        server.route("/Mypage.do", request -> {
            Map<String, String> p = request.params();
            if ("getTourAlbumDetail".equals(p.get("method"))) {
                Album album = albums.get(Integer.parseInt(p.get("seq")));
                if (album == null || !album.userid.equals(p.get("userid"))) return "{\"ITEM\":null}";
                StringBuilder items = new StringBuilder();
                for (String path : album.paths) {
                    if (items.length() > 0) items.append(',');
                    items.append("{\"PATH\":\"img|").append(path).append("\",\"IMGPATH\":\"\"}");
                }
                return "{\"ITEM\":{\"main\":{\"TITLE\":\"" + album.title + "\",\"DESCRIPTION\":\"" + album.description
                        + "\",\"SHOWYN\":\"" + album.showYn + "\"},\"items\":[" + items + "]}}";
            }
            if ("getImgPath".equals(p.get("method"))) {
                if (!stored.containsKey(p.get("path"))) throw new IllegalArgumentException("no such file");
                return "{\"ITEM\":{\"imgPath\":\"" + server.url(p.get("path")) + "\"}}";
            }
            throw new IllegalArgumentException("unknown method");
        });
    }

    private static void saveAlbum(Upload upload) {
        Map<String, String> f = upload.fields;
        Album album;
        if ("modify".equals(f.get("action"))) {
            album = albums.get(Integer.parseInt(f.get("cid")));
            if (album == null || !album.userid.equals(f.get("userid"))) throw new IllegalArgumentException("no such album");
            for (String name : f.get("removeFiles").split(" ")) {
                album.paths.removeIf(path -> path.endsWith("/" + name));
            }
        } else {
            album = new Album();
            album.userid = f.get("userid");
            albums.put(albums.size() + 1, album);
        }
        album.title = f.get("title");
        album.description = f.get("description");
        album.showYn = f.get("showYn");
        for (StoredFile file : upload.files) album.paths.add(file.path);
    }

    /** Splits a multipart/form-data body at its boundary into fields and stored files. */
    private static Upload parse(BackendServer.Received request) {
        String contentType = request.headers.get("Content-type").get(0);
        int at = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || at < 0) throw new IllegalArgumentException("not multipart");
        String delimiter = "--" + contentType.substring(at + "boundary=".length()).trim();
        Upload upload = new Upload(request.params().get("method"));
        // ISO-8859-1 keeps one char per byte, so file bytes come back unchanged.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String[] parts = body.split(java.util.regex.Pattern.quote(delimiter));
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("--")) break;
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(2, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                upload.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                String type = headers.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1");
                String path = "/files/" + (upload.method == null ? "photo" : upload.method) + "/" + (stored.size() + 1) + "_" + fileName;
                StoredFile file = new StoredFile(name, fileName, type, path, content.getBytes(StandardCharsets.ISO_8859_1));
                stored.put(path, file);
                upload.files.add(file);
            }
        }
        return upload;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
