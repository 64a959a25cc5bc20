package io.zalvitra.message.csap.common.interfaces;

import io.zalvitra.message.csap.models.Goods;

import java.util.List;

/**
 * Callback for a goods lookup: either the parsed list or an error text.
 */
public interface ResultGoods {
    /**
     * 성공
     * @param response
     */
    void onSuccess(List<Goods> response);

    /**
     * 데이터 오류
     * @param response
     */
    void onFailed(String response);
}
