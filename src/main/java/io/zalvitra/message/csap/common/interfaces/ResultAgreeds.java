package io.zalvitra.message.csap.common.interfaces;

import io.zalvitra.message.csap.models.Agreeds;

/**
 * Callback for a consent lookup: either the parsed flags or an error text.
 */
public interface ResultAgreeds {
    /**
     * 성공
     * @param response
     */
    void onSuccess(Agreeds response);

    /**
     * 데이터 오류
     * @param response
     */
    void onFailed(String response);
}
