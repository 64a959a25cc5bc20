/*
 * Wraps OkHttp calls to the server and picks one shared directory for upload files. request and
 * requestJsonString send form-encoded POSTs, and request also parses the reply into a JSONObject;
 * requestApi sends a map as a JSON body. Each call builds its own OkHttpClient and uses the
 * blocking execute, so it holds the calling thread until the reply arrives. CheckSDCard sets the
 * static cacheDir that getCacheDir hands out, so it has to run before anything asks for that
 * directory.
 */
package com.calvirio.kr.net;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.NameValuePair;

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

public class APINetwork  {
    /**
     * Static, so all instances and the static getter share one directory; it stays null until
     * CheckSDCard has run.
     */
    private static File cacheDir;

    public JSONObject request(List<NameValuePair<String, String>> nameValuePairs, String url) {
        JSONObject json = null;
        try {
            // Any failure is swallowed and json stays null. This covers a network error, a non-2xx
            // reply whose body string is null, and text that is not a JSON object.
            json = new JSONObject(requestJsonString(nameValuePairs, url));
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Sends the pairs as a form POST with an "hw" header carrying the screen width. Returns null
     * for a non-2xx response; network failures surface as IOException.
     */
    public String requestJsonString(List<NameValuePair<String, String>> nameValuePairs, String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBuilder = new FormBody.Builder();

        for (NameValuePair<String, String> param : nameValuePairs) {
            // addEncoded treats names and values as already URL-encoded, so callers must pass them
            // encoded.
            formBuilder.addEncoded(param.first, param.second);
        }

        Request request = new Request.Builder().header("hw", Integer.toString(PlatformInfo.screenWidth)).url(url).post(formBuilder.build()).build();

        Response response = client.newCall(request).execute();
        String responseString = null;
        if (response.isSuccessful()) {
            responseString = response.body().string();
        }
        // Closing releases the connection; by this point the body, if any, has already been read
        // into a string.
        response.close();

        return responseString;

    }

    /**
     * Posts the map as a single JSON object and parses the reply body into a JSONObject; network
     * and parse errors are thrown to the caller.
     */
    public JSONObject requestApi(Map<String, Object> body, String url) throws IOException, JSONException {
        OkHttpClient client = new OkHttpClient();

        JSONObject json = new JSONObject(body);
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
        Request request = new Request.Builder().url(url).header("Content-Type", "application/json").post(requestBody).build();

        String responseString = null;
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            responseString = response.body().string();
        } else {
            // A non-2xx reply is only logged with its code and URL, and responseString stays null
            // for the parse below.
            Log.v("!@#", "!@# Api Fail code: " + response.code() + " / url : " + response.request().url());
        }
        response.close();

        return new JSONObject(responseString);
    }



    /**
     * Uses a visitkorea folder under the app's external Pictures directory when external storage
     * is mounted, and the internal cache directory otherwise.
     */
    public void CheckSDCard(Context context) {
        String ext = Environment.getExternalStorageState();
        if (ext.equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "visitkorea");
        } else {
            cacheDir = context.getCacheDir();
        }

        // The .nomedia marker is created only when the directory is new, and it keeps the media
        // scanner from indexing cached upload images.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            try {
                File nomediaFile = new File(cacheDir, ".nomedia");
                if (!nomediaFile.exists()) {
                    nomediaFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static File getCacheDir(){
        return cacheDir;
    }
}
