package io.zalvitra.message.csap.inappmessage.model;

import androidx.annotation.Keep;

import g2.b_2;

import io.zalvitra.message.csap.inappmessage.MessageType;

import java.util.Map;

import lombok.Data;

/**
 * Every field may be null, so readers must check each one before use.
 */
@Data
@Keep
public class InAppMessage {
    @b_2("title")
    private MessageText title;             //nullable
    @b_2("body")
    private MessageText body;              //nullable
    @b_2("positive")
    private MessageButton positiveButton;  //nullable
    @b_2("negative")
    private MessageButton negativeButton;  //nullable
    @b_2("data")
    private Map<String, String> data;      //nullable
    @b_2("imgUrl")
    private String imgUrl;                 //nullable
    @b_2("closeUrl")
    private String closeUrl;               //nullable
    @b_2("backgroundColor")
    private String backgroundColor;        //nullable
    /**
     * isRound and gravity are boxed Integers so a missing value stays null, not zero.
     */
    @b_2("isRound")
    private Integer isRound;               //nullable
    @b_2("gravity")
    private Integer gravity;               //nullable
    @b_2("messageType")
    private MessageType messageType;       //nullable

    /**
     * Lombok's generated equals calls canEqual on the other object, so a subclass overriding it
     * changes equality.
     */
    public boolean canEqual(Object o) {
        return o instanceof InAppMessage;
    }
}
