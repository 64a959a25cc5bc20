/*
 * Lombok's all-arguments constructor takes these fields in declaration order, so reordering them
 * changes what every caller's arguments mean.
 */
package sdk.message.core.internal.model;

import lombok.AllArgsConstructor;

/** The device details of a request; the fields no call fills are kept for the server's form. */
@AllArgsConstructor
public class DeviceInfo {
    private final String adid;
    private final String extra1;
    private final String pushToken;
    private final String extra2;
    private final String appNm;
    private final String verNm;
    private final String baseBd;
    private final String osVer;
    private final String dvcMd;
    private final String dvcId;
    private final String localClass;
    private final String className;
    private final String extra3;
    /**
     * A boxed Integer, so an unknown API level can be null rather than 0.
     */
    private final Integer osApi;
    private final String sdkVer;
    private final String extra4;
    private final String extra5;
    private final String extra6;
    private final String extra7;
    private final String extra8;
    /**
     * Latitude and longitude are boxed so that a device without a location fix can leave them null
     * instead of sending 0.
     */
    private final Double latitude;
    private final Double longitude;
    private final String extra9;
    private final String extra10;
}
