/*
 * Consent flags read through Gson, where keys agreedAP, agreedAA and agreedAN fill the push,
 * advert and night fields. Lombok supplies builder, accessors, equality and an all-args
 * constructor.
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
public class Agreeds {
    @SerializedName("agreedAP")
    private boolean isPush;
    @SerializedName("agreedAA")
    private boolean isAdvert;
    @SerializedName("agreedAN")
    private boolean isNight;
}
