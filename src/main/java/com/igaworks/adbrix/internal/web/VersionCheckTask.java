/*
 * Fetches an app version record from an update server and applies it to the owning WebActivity.
 * doInBackground makes a blocking GET and returns the object under body.result, or null on any
 * failure. AsyncTask passes that value to onPostExecute on the main thread. There a changed header
 * colour is stored and shown in the status bar, and the activity decides whether to show an update
 * prompt.
 */
package com.igaworks.adbrix.internal.web;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.calvirio.kr.App;
import com.calvirio.kr.WebActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 상세 설명: 서버에서 앱 버전 정보를 조회하는 AsyncTask 구현체
 */
public final class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {

    public final WebActivity activity;

    public VersionCheckTask(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public JSONObject doInBackground(Void... voids) {
        JSONObject jsonRs = null;
        try {
            OkHttpClient client = new OkHttpClient();
            String url = App.getUpdateUrl() + "?cmd=SELECT_APP_VERSION&apId=google";
            Request request = new Request.Builder().url(url).get().build();
            // execute() blocks, which is why the request runs in doInBackground rather than on the
            // main thread.
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();

            JSONObject jsonObj = new JSONObject(result);
            JSONObject bodyObj = jsonObj.optJSONObject("body");
            // If "body" is missing, bodyObj is null and this call throws; the catch below turns
            // that into a null result.
            if (bodyObj.has("result")) {
                jsonRs = bodyObj.optJSONObject("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the request or parsing failed, or the body had no "result" key.
        return jsonRs;
    }

    @Override
    public void onPostExecute(JSONObject result) {

        JSONObject jsonRs = result;

        /**
         * 주요 로직: 헤더 색상을 갱신한 뒤 서버의 최소 버전과 현재 앱 버전을 비교하여 업데이트 안내
         */
        if (jsonRs != null) {
            // Colour handling has its own catch, so a bad colour value does not stop the version
            // check below.
            try {
                // 헤더 색상이 바뀌었으면 저장하고 상태 표시줄 색상에 반영
                String headerColor = jsonRs.optString("headercolor", "#ffffff");
                if (headerColor.length() > 0) {
                    String colorHex = headerColor.replaceAll("#", "");
                    if (!activity.prefs.getString("headerColor", "").equals(colorHex)) {
                        activity.prefs.edit().putString("headerColor", colorHex).apply();
                        // OR-ing in 0xff000000 forces full opacity, e.g. "#1a2b3c" becomes
                        // 0xff1a2b3c.
                        activity.setStatusBarColor(Integer.parseInt(colorHex, 16) | 0xff000000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The version name is loaded here if nothing has set it yet.
            if (TextUtils.isEmpty(PlatformInfo.versionName)) {
                PlatformInfo.loadVersionName(activity);
            }

            String strVer = jsonRs.optString("ver_min");
            // 새로운 버전으로 업데이트 필요
            if (activity.newVersionAvailable(PlatformInfo.versionName, strVer)) {
                // optString returns an empty string when "url" is absent.
                String strUrl = jsonRs.optString("url");
                activity.displayNewVersion(strUrl);
            }
        }
    }
}
