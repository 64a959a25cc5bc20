package com.igaworks.adbrix.internal.task;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.igaworks.adbrix.internal.barcode.MetadataKey;
import com.igaworks.adbrix.internal.barcode.ScanResult;
import com.igaworks.adbrix.internal.J3.ActionCallback;
import com.igaworks.adbrix.internal.J3.JsBridge;
import com.igaworks.adbrix.internal.bridge.ReviewTask;
import com.igaworks.adbrix.internal.camera.CameraController;
import com.igaworks.adbrix.internal.common.FailureHolder;
import com.igaworks.adbrix.internal.common.TaskChain;
import com.igaworks.adbrix.internal.constraint.TrackerListener;
import com.igaworks.adbrix.internal.container.ScannerHolder;
import com.igaworks.adbrix.internal.context.ErrorLog;
import com.igaworks.adbrix.internal.dispatch.LocalTaskQueue;
import com.igaworks.adbrix.internal.executor.SerialExecutor;
import com.igaworks.adbrix.internal.format.ValueFormatter;
import com.igaworks.adbrix.internal.callback.ResultCallback;
import com.igaworks.adbrix.internal.future.ResultFuture;
import com.igaworks.adbrix.internal.lifecycle.ActivityCallbacks;
import com.igaworks.adbrix.internal.lifecycle.ActivityRecreator;
import com.igaworks.adbrix.internal.model.WorkSpec;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.igaworks.adbrix.internal.node.LinkedNode;
import com.igaworks.adbrix.internal.permission.PermissionRequest;
import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.popup.PopupHelper;
import com.igaworks.adbrix.internal.K.ViewCallback;
import com.igaworks.adbrix.internal.K.ViewListener;
import com.igaworks.adbrix.internal.data.PreferenceProvider;
import com.igaworks.adbrix.internal.runner.DelayedCallback;
import com.igaworks.adbrix.internal.scanner.CancelListener;
import com.igaworks.adbrix.internal.scanner.ConfirmListener;
import com.igaworks.adbrix.internal.scanner.PreviewFrame;
import com.igaworks.adbrix.internal.scanner.ScanResultHolder;
import com.igaworks.adbrix.internal.scanner.ScannerState;
import com.igaworks.adbrix.internal.scheduler.WorkScheduler;
import com.igaworks.adbrix.internal.push.AnalyticsClient;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.push.EventUploadTask;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.textfield.DropdownController;
import com.igaworks.adbrix.internal.textfield.DropdownState;
import com.igaworks.adbrix.internal.textfield.InputController;
import com.igaworks.adbrix.internal.textfield.ListenerHolder;
import com.igaworks.adbrix.internal.textfield.TextWatcherHolder;
import com.igaworks.adbrix.internal.tracker.PatternSource;
import com.igaworks.adbrix.internal.tracker.TrackerSource;
import com.igaworks.adbrix.internal.user.BaseTask;
import com.igaworks.adbrix.internal.work.WorkManagerLogger;
import com.igaworks.adbrix.internal.work.WorkResult;
import com.calvirio.kr.App;
import com.calvirio.kr.QRScannerActivity;
import com.calvirio.kr.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    public final int taskId;
    public Object argument;
    public final Object target;

    public TaskRunnable(Object argument, Object target, int taskId) {
        this.taskId = taskId;
        this.argument = argument;
        this.target = target;
    }

    public TaskRunnable(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                ViewState viewState = (ViewState)target;
                ViewCallback viewCallback = viewState.viewCallback;
                if (viewCallback != null) {
                    ViewListener viewListener = viewCallback.listener;
                    if (viewListener != null) {
                        viewListener.onViewChanged(viewCallback);
                    }
                }

                View view = (View)viewState.view;
                if (view != null && view.getWindowToken() != null) {
                    PopupHelper transition = (ViewTransition)argument;
                    if (!transition.isShowing()) {
                        if (transition.anchor != null) {
                            transition.show(0, 0, false, false);
                            viewState.activeTransition = (ViewTransition)argument;
                        }
                    } else {
                        viewState.activeTransition = (ViewTransition)argument;
                    }
                }

                viewState.pendingRunnable = null;
                break;
            }
            case 1: {
                ActivityCallbacks callbacks = (ActivityCallbacks)argument;
                callbacks.target = target;
                break;
            }
            case 2:
                ((Application)argument).unregisterActivityLifecycleCallbacks((ActivityCallbacks)target);
                break;
            case 3:
                try {
                    Method stopMethod = ActivityRecreator.stopMethodWithReason;
                    if (ActivityRecreator.stopMethodWithReason != null) {
                        stopMethod.invoke(argument, target, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        stopMethod = ActivityRecreator.stopMethod;
                        stopMethod.invoke(argument, target, Boolean.FALSE);
                    }
                } catch (RuntimeException stopException) {
                    // Only a plain RuntimeException reporting "Unable to stop" is passed on.
                    if (stopException.getClass() != RuntimeException.class || stopException.getMessage() == null || !stopException.getMessage().startsWith("Unable to stop")) {
                        return;
                    }

                    throw stopException;
                } catch (Throwable e) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
                break;
            case 4: {
                FailureHolder holder = (FailureHolder)target;
                holder.getClass();
                throw null;
            }
            case 5:
                try {
                    Runnable runnable = (Runnable)argument;
                    runnable.run();
                } catch (Throwable e) {
                    ValueFormatter.raise(target);
                    throw null;
                }

                ValueFormatter.raise(target);
                throw null;
            case 6: {
                WorkManagerLogger.get().debug(WorkScheduler.TAG, ValueFormatter.concat("Scheduling work ", ((WorkSpec)argument).id));
                WorkScheduler workScheduler = (WorkScheduler)target;
                workScheduler.delegate.schedule((WorkSpec)argument);
                break;
            }
            case 7: {
                Iterator iterator = ((List<TrackerListener>)argument).iterator();
                while(iterator.hasNext()) {
                    TrackerListener listener = (TrackerListener)iterator.next();
                    Object state = ((TrackerSource)target).state;
                    listener.currentValue = state;
                    listener.update(listener.callback, state);
                }
                break;
            }
            case 8:
                try {
                    Runnable runnable = (Runnable)target;
                    runnable.run();
                } finally {
                    ((SerialExecutor)argument).scheduleNext();
                }
                break;
            case 9:
                synchronized(((ConstraintTrackingWorker)target).g) {
                    if (((ConstraintTrackingWorker)target).h) {
                        ConstraintTrackingWorker worker = (ConstraintTrackingWorker)target;
                        worker.i.i(new WorkResult());
                    } else {
                        ((ConstraintTrackingWorker)target).i.k((ResultFuture)argument);
                    }
                }
                break;
            case 10:
                ((EditText)argument).removeTextChangedListener(((TextWatcherHolder)((ListenerHolder)target).owner).textWatcher);
                break;

            case 11: {
                boolean popupShowing = ((AutoCompleteTextView)argument).isPopupShowing();
                ((DropdownController)((DropdownState)target).owner).onPopupShowingChanged(popupShowing);
                ((DropdownController)((DropdownState)target).owner).popupShowing = popupShowing;
                break;
            }
            case 12:
                ((AutoCompleteTextView)argument).removeTextChangedListener(((DropdownController)((ListenerHolder)target).owner).textWatcher);
                break;
            case 13:
                ((EditText)argument).removeTextChangedListener(((InputController)((ListenerHolder)target).owner).textWatcher);
                break;
            case 14: {
                ResultCallback resultCallback = (ResultCallback)target;
                Object result;

                try {
                    result = PlatformInfo.getResult((Future)argument);
                } catch (ExecutionException executionException) {
                    Throwable e = executionException.getCause();
                    resultCallback.onFailure(e);
                    return;
                } catch (RuntimeException runtimeException) {
                    resultCallback.onFailure(runtimeException);
                    return;
                } catch (Error error) {
                    resultCallback.onFailure(error);
                    return;
                }

                resultCallback.onSuccess(result);
                break;
            }
            case 15: {
                ScanResultHolder scanHolder = (ScanResultHolder)argument;
                ScannerState scannerState = (ScannerState)((ScannerHolder)target).value;
                String imagePath = null;

                // Store the scanned frame as a JPEG in the cache directory when requested.
                if (scannerState.returnImage) {
                    PreviewFrame frame = scanHolder.frame;
                    Rect cropRect = frame.cropRect;
                    if (frame.rotation % 180 != 0) {
                        cropRect = new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
                    }

                    YuvImage image = new YuvImage(frame.data, frame.format, frame.width, frame.height, null);
                    ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                    image.compressToJpeg(cropRect, 90, jpegStream);
                    byte[] jpegBytes = jpegStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
                    int rotation = frame.rotation;
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }

                    try {
                        File file = File.createTempFile("barcodeimage", ".jpg", scannerState.activity.getCacheDir());
                        FileOutputStream fileStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                        fileStream.close();
                        imagePath = file.getAbsolutePath();
                    } catch (IOException e) {
                        Log.w("k", "Unable to create temporary file and store bitmap! " + e);
                        imagePath = null;
                    }
                }

                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", scanHolder.result.text);
                ScanResult result = scanHolder.result;
                intent.putExtra("SCAN_RESULT_FORMAT", result.format.toString());
                byte[] rawBytes = result.rawBytes;
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }

                Map metadata = result.metadata;
                if (metadata != null) {
                    MetadataKey extensionKey = MetadataKey.UPC_EAN_EXTENSION;
                    if (metadata.containsKey(extensionKey)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(extensionKey).toString());
                    }

                    Number orientation = (Number)metadata.get(MetadataKey.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }

                    String errorCorrectionLevel = (String)metadata.get(MetadataKey.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }

                    Iterable byteSegments = (Iterable)metadata.get(MetadataKey.BYTE_SEGMENTS);
                    if (byteSegments != null) {
                        int segmentIndex = 0;

                        StringBuilder extraName;
                        for(Iterator segmentIterator = byteSegments.iterator(); segmentIterator.hasNext(); ++segmentIndex) {
                            byte[] segment = (byte[])segmentIterator.next();
                            extraName = new StringBuilder();
                            extraName.append("SCAN_RESULT_BYTE_SEGMENTS_");
                            extraName.append(segmentIndex);
                            intent.putExtra(extraName.toString(), segment);
                        }
                    }
                }

                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }

                scannerState.activity.setResult(-1, intent);
                scannerState.close();
                break;
            }
            case 16: {
                CameraController cameraController = (CameraController)target;
                if (!cameraController.open) {
                    Log.d("d", "Camera is closed, not requesting preview");
                } else {
                    cameraController.cameraThread.enqueue(new DelayedCallback(this,14));
                }
                break;
            }
            case 17: {
                JsBridge jsBridge = (JsBridge)target;
                String funcParam = (String)argument;

                // Replace the callnativefunction function name.
                String paramJSONStr = funcParam.replace("callnativefunction:","");

                paramJSONStr = paramJSONStr.replaceAll("%20", "+");
                paramJSONStr = paramJSONStr.replaceAll("!", "\\%21");
                paramJSONStr = paramJSONStr.replaceAll("'", "\\%27");
                paramJSONStr = paramJSONStr.replaceAll("\\(", "\\%28");
                paramJSONStr = paramJSONStr.replaceAll("\\)", "\\%29");
                paramJSONStr = paramJSONStr.replaceAll("~", "\\%7E");

                try {
                    paramJSONStr = URLDecoder.decode(paramJSONStr, StandardCharsets.UTF_8.name());
                }
                catch(Exception decodeException)
                {}

                try {
                    // Construct JSONObject from String.
                    JSONObject jsonObj = new JSONObject(paramJSONStr);

                    // Retrieve the function name.
                    String functionName = jsonObj.getString("funcname");

                    if(!TextUtils.isEmpty(functionName))
                    {
                        if(functionName.equalsIgnoreCase("domReady"))
                        {
                            jsBridge.activity.closeSplash();
                        }
                        else if(functionName.equalsIgnoreCase("signInComplete"))
                        {
                            try
                            {
                                String snsId = jsonObj.getString("userId");
                                if(!TextUtils.isEmpty(snsId))
                                {
                                    DeviceUtil.snsId = snsId;
                                    PushSettings.INSTANCE.syncPushSettings();
                                }
                            }
                            catch(JSONException snsIdException)
                            {
                            }

                            SharedPreferences.Editor editor = PreferenceProvider.getPreferences(App.getApp()).edit();

                            String channel = "";
                            try
                            {
                                String loginChannel = jsonObj.getString("loginChannel");
                                channel = TextUtils.isEmpty(loginChannel) ? "" : loginChannel;
                            }
                            catch (JSONException e)
                            {
                            }
                            editor.putString("latestLoginChannel",channel);
                            editor.apply();
                        }
                        else if(functionName.equalsIgnoreCase("setUserInfo"))
                        {
                            try
                            {
                                String snsId = jsonObj.getString("userId");
                                if(!TextUtils.isEmpty(snsId))
                                {
                                    DeviceUtil.snsId = snsId;
                                }
                            }
                            catch(JSONException snsIdException)
                            {

                            }

                        }
                        else if(functionName.equalsIgnoreCase("signUpComplete"))
                        {
                            try
                            {
                                String snsId = jsonObj.getString("userId");
                                if(!TextUtils.isEmpty(snsId))
                                {
                                    DeviceUtil.snsId = snsId;
                                    PushSettings.INSTANCE.syncPushSettings();
                                }
                            }
                            catch(JSONException snsIdException)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("logOut"))
                        {
                            DeviceUtil.snsId = null;
                        }
                        else if(functionName.equalsIgnoreCase("setUserID"))
                        {
                            // 사용자 영구 식별 값을 지정
                             String userId = null;

                             try
                             {
                                 userId = jsonObj.getString("userID");

                                 if(!TextUtils.isEmpty(userId))
                                 {
                                     FirebaseCrashlytics.getInstance().setUserId(userId);

                                 }

                             }
                             catch (JSONException e)
                            {
                            }

                        }
                        else if(functionName.equalsIgnoreCase("setUserCustomValue"))
                        {
                            try
                            {
                                String key = jsonObj.getString("key");
                                Object value = jsonObj.get("value");

                                if(!TextUtils.isEmpty(key))
                                {
                                    BaseTask.setCustomValue(value, key);
                                }

                            }
                            catch (JSONException e)
                            {
                            }

                        }
                        else if(functionName.equalsIgnoreCase("setUserCustomValues"))
                        {
                            try
                            {
                                JSONObject params = jsonObj.getJSONObject("values");

                                JsBridge.dispatchJsonEntries(params);

                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if(functionName.equalsIgnoreCase("sendCrashlyticsLog"))
                        {
                            // 디버깅용 메시지 로그
                             String message = null;
                             try
                             {
                                 message = jsonObj.getString("message");
                                 if(!TextUtils.isEmpty(message))
                                 {
                                     FirebaseCrashlytics.getInstance().log(message);
                                 }
                             }
                             catch (JSONException e)
                             {
                             }

                        }
                        else if(functionName.equalsIgnoreCase("sendCrashlyticsError"))
                        {
                            // 비치명적(non-fatal) 오류를 기록
                             String domain = null;
                             int code = 0;

                             try
                             {
                                 domain = jsonObj.getString("domain");
                                 code = jsonObj.getInt("code");

                                 try
                                 {

                                     JSONObject params = jsonObj.getJSONObject("userInfo");
                                     JsBridge.dispatchJsonEntries(params);

                                 }
                                 catch (JSONException e)
                                 {

                                 }

                                 String message = "domain: " + domain + " code: " + code;
                                 Exception exception = new Exception(message);
                                 FirebaseCrashlytics.getInstance().recordException(exception);

                             }
                             catch (JSONException e)
                             {

                             }
                        }
                        else if(functionName.equalsIgnoreCase("getPushState"))
                        {
                             jsBridge.sendPushState();
                        }
                        else if(functionName.equalsIgnoreCase("setPushEnable"))
                        {

                            if(!PushSettings.isDevicePushEnabled())
                            {
                               jsBridge.showPushOffNotice();

                            }
                            else
                            {
                                try
                                {
                                    if(jsonObj.getBoolean("enable"))
                                    {
                                        PushSettings.INSTANCE.setPushEnabled(true);
                                        if(!PushSettings.INSTANCE.isAdvPushEnabled())
                                        {
                                            DeviceUtil.setAdNotificationDenied(true);
                                        }
                                    }
                                    else
                                    {
                                        PushSettings.INSTANCE.setAdvPush(false);
                                        PushSettings.INSTANCE.setNightPush(false);
                                        PushSettings.INSTANCE.setPushEnabled(false);
                                        DeviceUtil.setAdNotificationDenied(false);
                                    }

                                    jsBridge.sendPushState();
                                }
                                catch (JSONException e)
                                {

                                }

                            }

                        }
                        else if(functionName.equalsIgnoreCase("setPushAdEnable"))
                        {
                            try
                            {
                                if(!PushSettings.isDevicePushEnabled())
                                {
                                   jsBridge.showPushOffNotice();
                                }
                                else
                                {

                                    if(jsonObj.getBoolean("enable"))
                                    {
                                        if(PushSettings.INSTANCE.isPushEnabled())
                                        {
                                            PushSettings.INSTANCE.setAdvPush(true);
                                           jsBridge.sendPushState();
                                            DeviceUtil.setAdNotificationDenied(false);
                                        }
                                        else
                                        {
                                            Toast.makeText(jsBridge.activity,"앱 푸시 설정을 ON 해주세요",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        PushSettings.INSTANCE.setAdvPush(false);
                                       jsBridge.sendPushState();
                                        DeviceUtil.setAdNotificationDenied(true);
                                    }

                                }

                            }
                            catch (JSONException e)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("setPushNightEnable"))
                        {
                            try
                            {
                                if(!PushSettings.isDevicePushEnabled())
                                {
                                    jsBridge.showPushOffNotice();
                                }
                                else
                                {
                                    if(jsonObj.getBoolean("enable"))
                                    {
                                        if(PushSettings.INSTANCE.isPushEnabled())
                                        {
                                            PushSettings.INSTANCE.setNightPush(true);
                                            jsBridge.sendPushState();
                                        }
                                        else
                                        {
                                            Toast.makeText(jsBridge.activity,"앱 푸시 설정을 ON 해주세요",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        PushSettings.INSTANCE.setNightPush(false);
                                        jsBridge.sendPushState();
                                    }

                                }
                            }
                            catch (JSONException e)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("sendFeedbackEvent"))
                        {
                            try
                            {
                                JSONObject params = jsonObj.getJSONObject("data");
                                JSONObject client  = params.getJSONObject("client");
                                JSONObject event  = params.getJSONObject("event");

                                AnalyticsClient.INSTANCE.sendEvent(PlatformInfo.toMap(event),PlatformInfo.toMap(client));
                            }
                            catch (JSONException e)
                            {

                            }

                            // '이벤트' 수집
                        }
                        else if(functionName.equalsIgnoreCase("sendFeedbackUserInfo"))
                        {
                            try
                            {
                                JSONObject attr = jsonObj.getJSONObject("attributes");

                                AnalyticsClient analClient  = AnalyticsClient.INSTANCE;

                                HashMap<String,Object> attributes = PlatformInfo.toMap(attr);

                                HashMap<String,Object> map = new HashMap<>();

                                map.put("attributes",attributes);
                                AnalyticsClient.addClientInfo(map);

                                NetworkApi networkApi = new NetworkApi() ;
                                EventUploadTask syncTask = new EventUploadTask(analClient, networkApi, map , 3);
                                new Thread(syncTask).start();


                            }
                            catch (JSONException e)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("storeReview"))
                        {
                            // 리뷰 모달 노출

                            if(!TextUtils.isEmpty(DeviceUtil.snsId)) {
                                long lastReviewTime = PreferenceProvider.getPreferences(App.getApp()).getLong("last_review_time", 0);
                                if (System.currentTimeMillis() - lastReviewTime > 30L * 24 * 60 * 60 * 1000) {
                                    try {
                                        Handler handler = new Handler();
                                        handler.postDelayed(
                                                new ReviewTask(jsBridge, 0),
                                                1000
                                        );
                                    } catch(Exception e) {
                                        Log.v("!@#", "review Error: " + e.getMessage());
                                    }
                                }
                            }
                        }
                        else if(functionName.equalsIgnoreCase("onShowLayerPopup"))
                        {
                            jsBridge.activity.onLayerPopup = Boolean.valueOf(true);
                        }
                        else if(functionName.equalsIgnoreCase("onClosedLayerPopup"))
                        {
                            jsBridge.activity.onLayerPopup = Boolean.valueOf(false);
                        }
                        else if (functionName.equalsIgnoreCase("imageDownload")) {
                            try {
                                String imageUrl = jsonObj.getString("imageUrl");

                                //이미지 경로가 없으면 경고 처리
                                if (imageUrl.trim().isEmpty()) {
                                    Toast.makeText(jsBridge.activity, "이미지 URL이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();

                                //이미지 경로가 있지만, 일단 권한 체크, 또는 안드로이드 최신 버전
                                } else {

                                    //안드로이드 10(Q) 이상이면 저장. 권한 체크 없음.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        jsBridge.saveImageFromUrl(imageUrl);

                                        //안드로이드 10 이전에는 권한 체크 후 저장.
                                    } else {
                                        String[] permissions = new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        };
                                        ActionCallback successTask = new ActionCallback(jsBridge, imageUrl, 0);
                                        //권한 허용 후 실행한다.
                                        PermissionRequest permissionRequest = new PermissionRequest();
                                        permissionRequest.onGranted = successTask;
                                        permissionRequest.deniedMessage = "갤러리에 저장하려면 권한이 필요합니다.\n[설정] > [권한]에서 허용해주세요.";
                                        permissionRequest.permissions = permissions;
                                        permissionRequest.request();
                                    } //else

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast
                                    .makeText(jsBridge.activity, "이미지 정보를 가져올 수 없습니다.", Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                        else if(functionName.equalsIgnoreCase("requestLocationPermission"))
                        {
                            PatternSource source = PatternSource.from(jsBridge.activity);

                            if (!source.hasPermission())
                            {
                                jsBridge.activity.needReladWebView = false;
                                // 허용 안되었을 경우 요청
                                try
                                {
                                    jsBridge.activity.needReladWebView = jsonObj.getBoolean("reloadWebView");
                                }
                                catch (JSONException reloadWebViewException)
                                {

                                }

                                source.requestPermission();
                            }
                        }
                        else if (functionName.equalsIgnoreCase("handleCampaignDelegator")) {
                            try {
                                JSONObject data = jsonObj.getJSONObject("data");
                                if (data != null && data.length() != 0) {
                                    data.put("deviceId",DeviceUtil.getUuid(App.getApp()));
                                    jsBridge.activity.runJavaScript("feedback.handleCampaignDelegator", data);
                                } else {
                                    Log.d("WEBFUNC", "handleCampaignDelegator data is null or empty");
                                }
                            } catch (JSONException e) {

                            }
                        }
                        else if (functionName.equalsIgnoreCase("checkMockLocation"))
                        {
                            if (jsonObj.length() == 0)
                            {
                                Log.d("WEBFUNC", "checkMockLocation data is null or empty");
                            }
                            else
                            {
                                jsonObj.remove("funcname");
                                jsBridge.activity.checkMockLocationApps(jsonObj);
                            }
                        }
                    }
                }
                catch (JSONException jsonException)
                {
                }
                break;
            }

            case 18: {
                QRScannerActivity qrScannerActivity = (QRScannerActivity)target;

                new AlertDialog.Builder(qrScannerActivity)
                        .setMessage((String) argument)
                        .setPositiveButton("확인", new ConfirmListener(this, 1))
                        .setOnCancelListener(new CancelListener(this, 1))
                        .create()
                        .show();
                break;
            }
            case 19: {
                WebActivity webActivity = (WebActivity)target;

                String functionCall = (String)argument;

                webActivity.getWebView().evaluateJavascript(functionCall, null);
                break;
            }
            default: {
                LocalTaskQueue taskQueue;
                int runCount = 0;
                do {
                    try {
                        ((Runnable) this.argument).run();
                    } catch (Throwable e) {
                        PlatformInfo.handleException(ErrorLog.INSTANCE, e);
                    }
                    taskQueue = (LocalTaskQueue)target;
                    Runnable nextTask = taskQueue.nextTask();
                    if (nextTask == null) {
                        return;
                    }
                    this.argument = nextTask;
                } while (++runCount < 16 || !taskQueue.dispatcher.shouldDispatch());
                // After 16 tasks in a row, hand the rest back to the dispatcher.
                taskQueue.dispatcher.dispatch(taskQueue, this);
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.taskId) {
            case 14: {
                TaskChain chain = new TaskChain(TaskRunnable.class.getSimpleName(),0);
                ResultCallback callback = (ResultCallback) this.target;
                LinkedNode node = new LinkedNode();
                ((LinkedNode)chain.tail).next = node;
                chain.tail = node;
                node.value = callback;
                return chain.toString();
            }
            default:
                return super.toString();
        }
    }
}
