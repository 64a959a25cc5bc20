/*
 * Base for API requests, holding a tag, the config, a JSON body wrapper, a header map and a
 * logger, and giving each instance a trace ID taken from its creation time. Subclasses fill the
 * body first and then call addAuthHeaders. That method reads the body through getBody to compute a
 * checksum header, so the body must be final before headers are added. The checksum is
 * HashUtil.hmacSha256Hex over the MD5 hex of the encoded body JSON. Its key is the configured
 * secret joined with a decoded constant and rotated by an offset that depends on the hour.
 */
package com.igaworks.adbrix.internal.requests;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.AdbrixProperties;
import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.core.request.Request;
import com.igaworks.adbrix.internal.crypto.HashUtil;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.text.ValueFormatter;
import com.igaworks.adbrix.internal.util.DateUtils;
import com.igaworks.adbrix.internal.util.DeviceUtils;
import com.igaworks.adbrix.internal.util.ObjectChecker;
import com.igaworks.adbrix.internal.util.StringCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ClientRequest implements Request {
    /**
     * Twelve digits at one-second resolution, so requests created within the same second share an
     * ID.
     */
    String traceId;
    String tag;
    Config config;
    RequestBody2 body;
    /**
     * Filled by addAuthHeaders and returned as-is by the subclasses' getHeaders.
     */
    Map headers;
    Logger logger;

    public ClientRequest(String tag, Config config) {
        this.tag = tag;
        this.config = config;
        this.body = new RequestBody2(new SafeJSONObject());
        this.headers = new HashMap();
        this.logger = Adbrix.getInstance().getLogger();
        generateTraceId();
    }

    private String formatAuthTime(Date date) {
        return DateUtils.getFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date);
    }

    private String getSdkVersion() {
        return "3.0.10";
    }

    private void generateTraceId() {
        traceId = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
    }

    public void addAuthHeaders(Date date) {
        // The User-Agent starts with AnalyticsSdk/, the SDK version, (Android, the OS version and
        // ; U; before ValueFormatter adds the device description and closing parenthesis.
        String sdkVersion = getSdkVersion();
        String osVersion = DeviceUtils.getOsVersion();
        String deviceDescription = DeviceUtils.getDeviceDescription();
        StringBuilder sb = new StringBuilder("AnalyticsSdk/");
        sb.append(sdkVersion);
        sb.append(" (Android ");
        sb.append(osVersion);
        sb.append("; U; ");
        String userAgent = ValueFormatter.appendAndBuild(sb, deviceDescription, ")");
        this.headers.put("User-Agent", userAgent);
        this.headers.put("Accept-Charset", "UTF-8");
        this.headers.put("Content-Type", "application/octet-stream; charset=utf-8");
        // The same Date drives both the auth time and the hour-based key rotation, so the two
        // headers stay consistent.
        this.headers.put("abx-auth-time", formatAuthTime(date));
        // The checksum covers getBody().getJson() as it is now, so a body change after this call
        // leaves a mismatched header.
        this.headers.put("abx-auth-cs", createAuthCs(date, getBody().getJson()));
    }

    @Override
    public abstract RequestBody2 getBody();

    @Override
    public String getTag() {
        return this.tag;
    }

    @Override
    public String getTraceId() {
        return this.traceId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.tag);
        sb.append(" - API Request : ");
        sb.append(getMethod());
        sb.append(" ");
        sb.append(getUrl());
        sb.append(" ID : ");
        sb.append(getTraceId());
        sb.append("\n");
        if (ObjectChecker.isNullOrEmpty(this.body.getPayload())) {
            sb.append(this.body);
        }
        return sb.toString();
    }

    public String createAuthCs(Date date, JSONObject json) {
        String dynamicHashKey = createDynamicHashKey(date);
        // On a failed key the header is set to an empty string instead of the request failing.
        if (ObjectChecker.isNullOrEmpty(dynamicHashKey)) {
            this.logger.e("BaseRequest", "Failed to create AbxAuthCs.");
            return "";
        }
        // The body JSON text is encoded by StringCodec and reduced to uppercase MD5 hex, and that
        // hex is then keyed with the rotated key.
        return HashUtil.hmacSha256Hex(dynamicHashKey, md5(StringCodec.encode(json.toString())));
    }

    private String createDynamicHashKey(Date date) {
        DateFormat hourFormat = DateUtils.getFormat("HH");
        String secretKey = AdbrixProperties.getSecretKey();
        // Rotation offset of the combined key, derived from the hour of the request
        int i = ((Integer.parseInt(hourFormat.format(date)) * 49) + 41454) % 32;
        // Example: hour 10 gives (490 + 41454) % 32 = 24 and hour 0 gives 41454 % 32 = 14; the
        // offset is always between 0 and 31.
        String fallback = "";
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(secretKey);
            // A null secret key would be appended as the text null by StringBuilder.
            sb.append(StringCodec.decode(String.valueOf(new char[]{'c', '2', 'd', 'l', 'a', '3', 'J', 'z', 'b', 'X', 'R', 'i', 'Y', 'Q', '=', '='})));
            String combined = sb.toString();
            StringBuilder rotated = new StringBuilder();
            // The first i characters move to the end, e.g. abcdef with offset 2 becomes cdefab. If
            // the combined key were shorter than i, substring would throw and the empty fallback
            // would be returned.
            rotated.append(combined.substring(i));
            rotated.append(combined.substring(0, i));
            return rotated.toString();
        } catch (Exception e) {
            this.logger.e("BaseRequest", "Failed to create DynamicHashKey.", e);
            return fallback;
        }
    }

    private String md5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            instance.update(str.getBytes());
            byte[] digest = instance.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Each byte is masked to 0..255 and written as two uppercase hex digits, giving 32
                // characters for the 16-byte digest.
                stringBuffer.append(String.format("%02X", Integer.valueOf(digest[i] & 0xff)));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            this.logger.w("BaseRequest", e);
            // Without MD5 the input comes back unhashed, so the HMAC runs over the plain encoded
            // JSON.
            return str;
        }
    }
}
