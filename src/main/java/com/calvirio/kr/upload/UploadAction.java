/*
 * Reads an upload request from an Intent and starts an UploadPhotoTask for it. execute pulls the
 * target, the form data, the user id and the photo list from the extras, and maps the target to a
 * server endpoint. It then turns the form data plus userid into name-value pairs and hands them,
 * with the items, to the task, which reports through the given callback.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.upload.UploadPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadAction {

    private final Activity context;
    private final Intent data;
    String target;
    HashMap<String, String> uploadData;
    private UploadPhotoTask uploadTask;

    public UploadAction(Activity context, Intent data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Returns false without starting anything when target is not one of the three known names.
     * Otherwise it returns true as soon as the task is started, not when the upload finishes.
     */
    public boolean execute(Handler.Callback callback) {

        target = data.getStringExtra("target");
        uploadData = (HashMap<String, String>) data.getSerializableExtra("data");
        String userid = data.getStringExtra("userid");
        ArrayList<UploadPhoto> uploadItems = (ArrayList<UploadPhoto>) data.getSerializableExtra("items");

        String url = getTargetUrl(target);
        if (url == null) return false;

        List<File> uploadFiles = new ArrayList<File>();

        // Only items whose remote flag is false are collected here.
        for (UploadPhoto item : uploadItems) {
            if (!item.remote)
                uploadFiles.add(item.file);
        }

        List<NameValuePair> params = new ArrayList<>();
        for (String key : uploadData.keySet()) {
            params.add(new NameValuePair(key, uploadData.get(key)));
        }
        // userid is added after all form-data pairs.
        params.add(new NameValuePair("userid", userid));


        // The task gets every item and sends the local ones; uploadFiles is not passed on.
        uploadTask = new UploadPhotoTask(context, url, params, uploadItems);
        // The task's own success message is turned off, and the callback is set before execute
        // starts the task.
        uploadTask.setDisplaySuccessMessage(false);
        uploadTask.setCallback(callback);
        uploadTask.execute();

        return true;
    }

    /**
     * Maps each target to a MobileUpload.do method on PlatformInfo.baseUrl; for example,
     * "PhotoImg" gives baseUrl + "/MobileUpload.do?method=uploadPhotoImg". Matching is
     * case-sensitive, and a null target gives null.
     */
    private String getTargetUrl(String target) {
        String url;

        if ("PhotoImg".equals(target)) {
            url = PlatformInfo.baseUrl + "/MobileUpload.do?method=uploadPhotoImg";
        } else if ("PhotoContent".equals(target)) {
            url = PlatformInfo.baseUrl + "/MobileUpload.do?method=uploadPhotoContent";
        } else if ("PhotoContest".equals(target)) {
            url = PlatformInfo.baseUrl + "/MobileUpload.do?method=uploadPhotoContest";
        } else
            return null;
        return url;
    }
}
