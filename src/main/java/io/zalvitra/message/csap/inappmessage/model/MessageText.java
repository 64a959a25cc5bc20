package io.zalvitra.message.csap.inappmessage.model;

import androidx.annotation.Keep;

import g2.b_2;

import lombok.AllArgsConstructor;
import lombok.Data;

@Keep
@Data
@AllArgsConstructor
public class MessageText {
    @b_2("text")
    private String text;         //nullable
    @b_2("textColor")
    private String textColor;    //nullable
    @b_2("textStyle")
    private Integer textStyle;   //nullable
    @b_2("gravity")
    private Integer gravity;     //nullable

    public static Y2.b_2 builder() {
        return new Y2.b_2();
    }

    /**
     * Lombok's equals checks canEqual, which keeps comparison symmetric with subclasses.
     */
    public boolean canEqual(Object o) {
        return o instanceof MessageText;
    }
}
