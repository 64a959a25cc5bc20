/*
 * Receives Firebase Cloud Messaging messages and passes on only those whose data payload names the
 * expected service, compared without regard to case. onMessageReceived delegates to the static
 * handleRemoteMessage, which any code holding a Context can also call directly. A matching payload
 * is copied into a Bundle on a new Intent and handed synchronously to one static receiver
 * instance, which every call shares.
 */
package io.zalvitra.message.csap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.zalvitra.message.csap.utils.LoggerUtils;

import java.util.Map;

/**
 * Firebase 메시징을 위한 백그라운드 서비스입니다. 메시지 수신 시 {@code ZalvitraFirebaseReceiver}로 전달됩니다.
 */
public class ZalvitraFirebaseMessagingService extends FirebaseMessagingService {
    public static final String LOG_TAG = LoggerUtils.tagFor(ZalvitraFirebaseMessagingService.class);
    /**
     * Created once with the class; messages reach it by a direct onReceive call rather than
     * through a system broadcast.
     */
    public static final ZalvitraFirebaseReceiver receiver = new ZalvitraFirebaseReceiver();

    /**
     * 수신된 원격 메시지 객체를 처리합니다. (static으로 처리하여 서비스 내외부에서 각각 호출만으로 사용 가능)
     * @param context 컨텍스트
     * @param message 원격 메시지
     * @return 그루비 원격 메시지일 경우 {@code true}를 반환하고, 아닐경우 {@code false}를 반환합니다.
     */
    public static boolean handleRemoteMessage(Context context, RemoteMessage message) {
        if (null == message) {
            LoggerUtils.warn(LOG_TAG, context.getString(R.string.ZALVITRA_FIREBASE_MESSAGING_SERVICE_HANDLE_REMOTE_MESSAGE_IS_NULL));
        } else {
            if (null != message.getData()) {
                String service = message.getData().get(context.getString(R.string.KEY_ZALVITRA_REMOTE_MESSAGE_SERVICE));
                // A missing or empty service value, or a different one, falls through to return
                // false without a log line.
                if (null != service && !service.isEmpty() && service.equalsIgnoreCase(context.getString(R.string.ZALVITRA_REMOTE_MESSAGE_SERVICE))) {

                    LoggerUtils.info(LOG_TAG, context.getString(R.string.ZALVITRA_FIREBASE_MESSAGING_SERVICE_HANDLE_REMOTE_MESSAGE, String.valueOf(message.getData())));

                    // This Intent is never sent through the system; it only carries the payload
                    // into the direct receiver call below.
                    Intent routingIntent = new Intent("firebase_messaging_service_routing_action");
                    Bundle bundle = new Bundle();

                    for (Map.Entry<String, String> item: message.getData().entrySet()) {
                        LoggerUtils.verbose(LOG_TAG, context.getString(R.string.ZALVITRA_FIREBASE_MESSAGING_SERVICE_HANDLE_REMOTE_MESSAGE_ITEM, item.getKey(), item.getValue()));
                        // Each data entry becomes a string extra under the same key, so the
                        // receiver sees the payload unchanged.
                        bundle.putString(item.getKey(), item.getValue());
                    }
                    routingIntent.putExtras(bundle);
                    receiver.onReceive(context,  routingIntent);

                    return true;
                }
            } else {
                LoggerUtils.warn(LOG_TAG, context.getString(R.string.ZALVITRA_FIREBASE_MESSAGING_SERVICE_HANDLE_REMOTE_MESSAGE_DATA_IS_NULL));
            }
        }

        // Reached for a null message, null data or a non-matching service.
        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The boolean result is ignored here.
        handleRemoteMessage(this, message);
    }
}
