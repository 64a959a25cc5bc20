package com.calvirio.kr.buildconfig;

public interface BuildConfig {
    // 빌드 설정 변수
    String getStoreName();

    String getStoreId();
}
