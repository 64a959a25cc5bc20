/*
 * Builds the common property section: request time, an identity object, a device-info object, and
 * app and SDK details. Each getter makes a fresh SafeJSONObject, fills it from DeviceInfoProvider,
 * IdentityProvider, Config and static sources, and returns it. getParams nests the identity and
 * device objects under "identity" and "device_info". Nothing is cached, so every getParams call
 * reads the providers and preferences again.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.AdbrixProperties;
import com.igaworks.adbrix.internal.event.SdkVersion;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.preference.ConfigKey;
import com.igaworks.adbrix.internal.provider.DeviceInfoProvider;
import com.igaworks.adbrix.internal.provider.IdentityProvider;
import com.igaworks.adbrix.internal.provider.ParamProvider;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.BuildInfo;
import com.igaworks.adbrix.internal.util.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 고정 값만을 다루는 provider
 *
 */
public class CommonPropertyProvider implements ParamProvider {
    /**
     * Fixed at construction; getParams formats this time rather than the current clock, so
     * repeated calls give the same request_datetime.
     */
    private final Date requestTime;
    private final Config preference;
    private final DeviceInfoProvider deviceInfo;
    private final IdentityProvider identity;
    private final Logger logger;

    public CommonPropertyProvider(Date requestTime, Config preference, DeviceInfoProvider deviceInfo, IdentityProvider identity) {
        this.requestTime = requestTime;
        this.preference = preference;
        this.deviceInfo = deviceInfo;
        this.identity = identity;

        this.logger = Adbrix.getInstance().getLogger();
    }

    /**
     * Hard-coded and reported as sdk_version, separate from the api_version taken from
     * SdkVersion.version.
     */
    private String getVersion() {
        return "3.0.10";
    }

    /**
     * Resolution comes from the stored preference (null when never saved) rather than from
     * deviceInfo. If a put throws JSONException, the remaining keys are skipped, the warning is
     * logged, and the partly filled object is still returned.
     */
    public JSONObject getDeviceInfo() {
        SafeJSONObject deviceJSON = new SafeJSONObject();

        try {
            deviceJSON.put("os", deviceInfo.getOs());
            deviceJSON.put("model", deviceInfo.getModel());
            deviceJSON.put("vendor", deviceInfo.getVendor());
            deviceJSON.put("resolution", preference.getString(ConfigKey.STRING_DEVICE_RESOLUTION.getValue(), null));
            deviceJSON.put("is_portrait", deviceInfo.isPortrait());
            deviceJSON.put("platform", deviceInfo.getPlatform());
            deviceJSON.put("network", deviceInfo.getNetwork());
            deviceJSON.put("carrier", deviceInfo.getCarrier());
            deviceJSON.put("language", deviceInfo.getLanguage());
            deviceJSON.put("country", deviceInfo.getCountry());
            deviceJSON.put("time_zone_offset", deviceInfo.getTimeZoneOffset());
            deviceJSON.put("device_time_type", deviceInfo.getDeviceTimeType());
            deviceJSON.put("is_wifi_only", deviceInfo.isWifiOnly());
            deviceJSON.put("batt_l", deviceInfo.getBatteryLevel());
            deviceJSON.put("batt_c", deviceInfo.getBatteryCharging());
        } catch (JSONException e) {
            logger.w(CommonPropertyProvider.class.getSimpleName(), e);
        }

        return deviceJSON;
    }

    /**
     * Copies twelve identity values in a fixed order; as with the device object, a JSONException
     * stops at the failing key and returns what was filled so far.
     */
    public JSONObject getIdentity() {

        SafeJSONObject identityJSON = new SafeJSONObject();

        try {
            identityJSON.put("adid", identity.getAdid());
            identityJSON.put("gaid", identity.getGaid());
            identityJSON.put("uuid", identity.getUuid());
            identityJSON.put("idfa", identity.getIdfa());
            identityJSON.put("idfv", identity.getIdfv());
            identityJSON.put("igaw_id", identity.getIgawId());
            identityJSON.put("dfn_id", identity.getDfnId());
            identityJSON.put("ad_id_opt_out", identity.getAdIdOptOut());
            identityJSON.put("device_id", identity.getDeviceId());
            identityJSON.put("registration_id", identity.getRegistrationId());
            identityJSON.put("is_push_enable", identity.isPushEnabled());
            identityJSON.put("is_push_enable_os", identity.isPushEnabledOs());
        } catch (JSONException e) {
            logger.w(CommonPropertyProvider.class.getSimpleName(), e);
        }


        return identityJSON;
    }




    /**
     * Calls getIdentity and getDeviceInfo each time, so their values reflect the providers at that
     * moment, while package_name, installer and app_version come from Config with null as the
     * default. The timestamp pattern has millisecond precision with a literal 'T' and a literal
     * 'Z'; the time zone applied depends on DateUtils.getDateFormat.
     */
    @Override
    public JSONObject getParams() {

        SafeJSONObject commonJson = new SafeJSONObject();

        try {
            commonJson.put("request_datetime", DateUtils.getDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(requestTime));
            commonJson.put("identity", getIdentity());
            commonJson.put("device_info", getDeviceInfo());
            commonJson.put("package_name", preference.getString(ConfigKey.STRING_PACKAGE_NAME.getValue(),null));
            commonJson.put("appkey", AdbrixProperties.getApplicationKey());
            commonJson.put("api_version", SdkVersion.version);
            commonJson.put("sdk_version", getVersion());
            commonJson.put("installer", preference.getString(ConfigKey.STRING_INSTALLER.getValue(),null));
            commonJson.put("app_version", preference.getString(ConfigKey.STRING_APP_VERSION.getValue(),null));
            commonJson.put("build_id", BuildInfo.getBuildId());
        } catch (JSONException e) {
            logger.w(CommonPropertyProvider.class.getSimpleName(), e);
        }


        return commonJson;
    }
}
