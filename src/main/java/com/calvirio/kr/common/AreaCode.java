/*
 * Integer region codes for Korea: 0 denotes the whole country, 1–8 name major cities, and 31–39
 * name provinces.
 */
package com.calvirio.kr.common;

public class AreaCode {
    public static final int KOREA_WHOLE = 0;
    public static final int SEOUL       = 1;
    public static final int INCHEON     = 2;
    public static final int DAEJEON     = 3;
    public static final int DAEGU       = 4;
    public static final int GWANGJU     = 5;
    public static final int BUSAN       = 6;
    public static final int ULSAN       = 7;
    public static final int SEJONG      = 8;
    
    /**
     * Province codes start at 31 instead of continuing from 9, so the values are not a contiguous
     * range and cannot index an array directly.
     */
    public static final int  GYEONGGI       = 31;
    public static final int  GANGWON        = 32;
    public static final int  CHUNGCHEONGBUK = 33;
    public static final int  CHUNGCHEONGNAM = 34;
    public static final int  GYEONGSANGBUK  = 35;
    public static final int  GYEONGSANGNAM  = 36;
    public static final int  JEOLLABUK      = 37;
    public static final int  JEOLLANAM      = 38;
    public static final int  JEJU           = 39;
}
