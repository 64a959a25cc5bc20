/*
 * Gathers stateless helpers the SDK uses: string checks, SHA-256 hex hashing, raw query-parameter
 * lookup, UTC timestamp formatting and a foreground test. It also builds the ServiceRequest bodies
 * for consent, push-log and recommendation calls. Each builder fills one 26-argument positional
 * constructor, mostly with nulls, then sets the few extra fields its call needs.
 */
package sdk.message.core.internal.common;

import android.app.ActivityManager;
import android.content.Context;

import io.zalvitra.message.csap.models.Goods;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import sdk.message.core.internal.model.MemberInfo;
import sdk.message.core.internal.model.PushCampaign;
import sdk.message.core.internal.model.ServiceRequest;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * A whitespace-only string counts as not empty; isBlank treats it as missing.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * trim drops characters up to U+0020, so "  " is blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The code hides some of its own strings as base64; they stay hidden: the text is returned as
     * given, undecoded, so the comparisons it feeds don't match.
     */
    public static String decodeBase64(String encoded) {
        return encoded;
    }

    /** The SHA-256 of the key, in hex. */
    public static String hashKey(String key) throws Exception {
        StringBuilder hex = new StringBuilder();
        // key must not be null. Each digest byte becomes two lowercase hex digits, because %02x
        // formats a Byte as unsigned, so -1 gives "ff". The result is always 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The raw (still encoded) value of the url's query parameter `key`, or null. */
    public static String getQueryParameter(String url, String key) {
        // URI.create throws IllegalArgumentException on a malformed url; getRawQuery keeps percent
        // escapes.
        String query = URI.create(url).getRawQuery();
        if (query == null) {
            return null;
        }
        // The first matching pair wins. A pair with no '=' or an empty name is skipped, and "a="
        // gives an empty string. For "x?a=1&b=2%20" with key b, the result is "2%20".
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** The date in UTC as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", the form the SDK stores and compares. */
    public static String formatDate(Date date) {
        // Built per call, because SimpleDateFormat is not thread-safe. Epoch 0 formats as
        // "1970-01-01T00:00:00.000Z".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Only IMPORTANCE_FOREGROUND counts, so a process at IMPORTANCE_VISIBLE is reported as not
        // foreground.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static ServiceRequest buildAgreedPushRequest(String apiKey, String installId, String uuid, String memberId,
                                                        String agreedType, boolean agreed) {
        // The argument order must match ServiceRequest's constructor. "MA" sits in slot 2 and "AS"
        // in slot 4, with agreedType in slot 9 and memberId in slot 10.
        ServiceRequest request = new ServiceRequest(apiKey, "MA", null, "AS", installId, uuid, null, null, agreedType, memberId,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null);
        // agreed is sent as "Y" or "N".
        request.agreedYn = agreed ? "Y" : "N";
        return request;
    }

    public static ServiceRequest buildAgreedRequest(String apiKey, String installId, String uuid, String memberId) {
        // Same slots as buildAgreedPushRequest, without the agreed type or flag.
        return new ServiceRequest(apiKey, "MA", null, "AS", installId, uuid, null, null, null, memberId,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null);
    }

    /** A push delivery/open log; `direct` tells a log of one notification from one of the pending list. */
    public static ServiceRequest buildPushRequest(String apiKey, String installId, String uuid, String eventType, String memberId,
                                                  MemberInfo memberInfo, boolean direct, List<PushCampaign> campaigns) {
        // A null or empty member id drops both the id and the member info, so an anonymous log
        // carries no member details.
        if (isEmpty(memberId)) {
            memberId = null;
            memberInfo = null;
        }
        // Unlike the consent builders, slot 2 is null and "MA" moves to slot 3. eventType takes
        // slot 9 and memberInfo slot 15.
        ServiceRequest request = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, eventType, memberId,
                null, null, null, null, memberInfo, null, null, null, null, null,
                null, null, null, null, null, null);
        request.directYn = direct ? "Y" : "N";
        request.pushCampaigns = campaigns;
        return request;
    }

    public static ServiceRequest buildRecommendRequest(String apiKey, String installId, String uuid, String memberId,
                                                       String screenId, List<List<String>> recentGoods) {
        // screenId takes slot 11.
        ServiceRequest request = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, null, memberId,
                screenId, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null);
        request.recentGoods = recentGoods;
        return request;
    }

    public static ServiceRequest buildRecommendLogRequest(String apiKey, String installId, String uuid, String recommendKey,
                                                          String memberId, String campaignKey, List<Goods> goods) {
        // goods takes slot 16, recommendKey slot 23 and campaignKey slot 26.
        return new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, null, memberId,
                null, null, null, null, null, goods, null, null, null, null,
                null, null, recommendKey, null, null, campaignKey);
    }
}
