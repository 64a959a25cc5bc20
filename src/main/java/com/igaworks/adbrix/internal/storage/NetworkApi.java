/*
 * Chooses a working folder for app files and sends HTTP POST requests with OkHttp. initDir sets
 * the shared static dir, and UploadPhoto later writes temporary images into it, so initDir must
 * run before any resize. postJson sends a map as a JSON body and throws on any failure. postForm
 * sends form fields and returns the body text or null.
 */
package com.igaworks.adbrix.internal.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.platform.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkApi {
    /**
     * Null until initDir runs; shared by every caller in the process.
     */
    public static File dir;

    public static void initDir(Context context) {
        // With external storage mounted, files go in a subfolder of the app's external Pictures
        // folder; otherwise the internal cache folder is used.
        if (Environment.getExternalStorageState().equals("mounted")) {
            dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tourapp");
        } else {
            dir = context.getCacheDir();
        }

        // The .nomedia marker, which tells media scanners to skip the folder, is made only when
        // the folder did not exist yet. If mkdirs fails, createNewFile throws, and the error is
        // printed and swallowed.
        if (!dir.exists()) {
            dir.mkdirs();
            try {
                File file = new File(dir, ".nomedia");
                if (!file.exists()) file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void postJson(String url, Map map) throws IOException, JSONException {
        OkHttpClient okHttpClient = new OkHttpClient();

        JSONObject jsonObject = new JSONObject(map);
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();


        String result = null;
        // Matching this one endpoint only adds a log line; the request is the same for every URL.
        if (url.equalsIgnoreCase("https://tourapp.example/api/v1/user/push/status")) {
            Log.v("!@#","!@# 푸시 상태 전송");
        }
        Log.v("!@#","!@# request : " + map.toString());
        Response response = okHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {

            result = response.body().string();
        } else {
            Log.v("!@#","!@# Api Fail code: " + response.code() + " / url : " + response.request().url());
            // The response is closed before throwing, so its connection is released.
            response.close();
            throw new IOException("Api Fail code: " + response.code());
        }

        // A non-2xx reply fails the call above; a body that is no JSON object throws here. The
        // parsed object is discarded.
        new JSONObject(result);
    }

    public static String postForm(String url, List<NameValuePair> params) throws IOException {
        OkHttpClient client = new OkHttpClient();

        FormBody.Builder body = new FormBody.Builder();
        for (NameValuePair item : params) {
            // addEncoded sends names and values exactly as given, without percent-encoding them.
            // Each pair's first and second must be Strings, or the cast throws ClassCastException.
            body.addEncoded((String) item.first, (String) item.second);
        }

        // The hw header carries the screen width as decimal text.
        Request request = new Request.Builder().header("hw", PlatformInfo.screenWidth + "").url(url).post(body.build()).build();

        String result = null;
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            result = response.body().string();
        } else {
            // A non-2xx status closes the response and returns null instead of throwing, unlike
            // postJson; network errors still throw IOException.
            response.close();
        }
        return result;
    }
}
