/*
 * Product record read through Gson, with JSON keys matching field names, and Lombok supplying
 * builder, accessors, equality, toString and an all-args constructor. The numeric fields are boxed
 * Long and Integer, so absent keys leave null rather than zero, and unboxing them needs a null
 * check first.
 */
package io.zalvitra.message.csap.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Setter
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class Goods {

    @SerializedName("goodsNm")
    private String goodsNm;
    @SerializedName("goodsCd")
    private String goodsCd;
    @SerializedName("goodsCate")
    private String goodsCate;
    @SerializedName("goodsCateNm")
    private String goodsCateNm;
    @SerializedName("goodsImg")
    private String goodsImg;
    @SerializedName("goodsAmt")
    private Long goodsAmt;
    @SerializedName("goodsPrc")
    private Long goodsPrc;
    @SerializedName("goodsSalePrc")
    private Long goodsSalePrc;
    @SerializedName("goodsCnt")
    private Integer goodsCnt;
}
