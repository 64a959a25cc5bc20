/*
 * Styled text for a message title or body, read from JSON or built with the Lombok builder.
 */
package io.zalvitra.message.csap.inappmessage.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Keep
@Data
@Builder
@AllArgsConstructor
public class MessageText {
    @SerializedName("text")
    private String text;         //nullable
    @SerializedName("textColor")
    private String textColor;    //nullable
    /**
     * Boxed Integers keep textStyle and gravity null when the JSON leaves them out.
     */
    @SerializedName("textStyle")
    private Integer textStyle;   //nullable
    @SerializedName("gravity")
    private Integer gravity;     //nullable

    /**
     * Returns Lombok's generated MessageTextBuilder.
     */
    public static MessageTextBuilder builder() {
        return new MessageTextBuilder();
    }

    public boolean canEqual(Object o) {
        return o instanceof MessageText;
    }
}
