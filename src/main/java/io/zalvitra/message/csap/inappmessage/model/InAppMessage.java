/*
 * Gson fills these fields from a JSON in-app message by their SerializedName keys, nesting
 * MessageText for title and body and MessageButton for the two buttons, and any key left out stays
 * null. Lombok @Data adds accessors, equals, hashCode and toString.
 */
package io.zalvitra.message.csap.inappmessage.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.csap.inappmessage.MessageType;

import java.util.Map;

import lombok.Data;

@Data
@Keep
public class InAppMessage {
    @SerializedName("title")
    private MessageText title;             //nullable
    @SerializedName("body")
    private MessageText body;              //nullable
    @SerializedName("positive")
    private MessageButton positiveButton;  //nullable
    @SerializedName("negative")
    private MessageButton negativeButton;  //nullable
    @SerializedName("data")
    private Map<String, String> data;      //nullable
    @SerializedName("imgUrl")
    private String imgUrl;                 //nullable
    @SerializedName("closeUrl")
    private String closeUrl;               //nullable
    @SerializedName("backgroundColor")
    private String backgroundColor;        //nullable
    /**
     * isRound and gravity are boxed Integers, so a missing JSON key leaves null rather than zero.
     */
    @SerializedName("isRound")
    private Integer isRound;               //nullable
    @SerializedName("gravity")
    private Integer gravity;               //nullable
    @SerializedName("messageType")
    private MessageType messageType;       //nullable

    /**
     * Lombok's generated equals calls this, so two objects are equal only when each accepts the
     * other's class.
     */
    public boolean canEqual(Object o) {
        return o instanceof InAppMessage;
    }
}
