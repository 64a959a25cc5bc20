/*
 * Holds one button's text, colors, style, link and tracking fields read from JSON, plus a
 * ButtonType and click listener that have no JSON keys. The Lombok builder and all-args
 * constructor let code assemble a button directly.
 */
package io.zalvitra.message.csap.inappmessage.model;

import android.view.View;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.csap.inappmessage.ButtonType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Keep
@Data
@Builder
@AllArgsConstructor
public class MessageButton {
    @SerializedName("text")
    private String text;               //nullable
    @SerializedName("textColor")
    private String textColor;          //nullable
    /**
     * Boxed so an absent textStyle key stays null instead of zero.
     */
    @SerializedName("textStyle")
    private Integer textStyle;         //nullable
    @SerializedName("backgroundColor")
    private String backgroundColor;    //nullable
    @SerializedName("eventUrl")
    private String eventUrl;           //nullable
    @SerializedName("deepLinkAS")
    private String deepLinkAS;         //nullable
    @SerializedName("activityName")
    private String activityName;       //nullable
    @SerializedName("trackingId")
    private String trackingId;         //nullable
    /**
     * buttonType and onClickListener carry no SerializedName key, unlike every other field here.
     */
    private ButtonType buttonType;
    /**
     * Lombok's generated equals, hashCode and toString include this listener like every other
     * field.
     */
    private View.OnClickListener onClickListener;

    /**
     * Returns the Lombok-generated nested builder, whose build() passes each field to the all-args
     * constructor.
     */
    public static MessageButtonBuilder builder() {
        return new MessageButtonBuilder();
    }

    public boolean canEqual(Object o) {
        return o instanceof MessageButton;
    }
}
