package io.zalvitra.message.csap.inappmessage.model;

import Y2.a_2;

import android.view.View;

import androidx.annotation.Keep;

import g2.b_2;

import io.zalvitra.message.csap.inappmessage.ButtonType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Keep
@Data
@AllArgsConstructor
public class MessageButton {
    @b_2("text")
    private String text;               //nullable
    @b_2("textColor")
    private String textColor;          //nullable
    @b_2("textStyle")
    private Integer textStyle;         //nullable
    @b_2("backgroundColor")
    private String backgroundColor;    //nullable
    @b_2("eventUrl")
    private String eventUrl;           //nullable
    @b_2("deepLinkAS")
    private String deepLinkAS;         //nullable
    @b_2("activityName")
    private String activityName;       //nullable
    @b_2("trackingId")
    private String trackingId;         //nullable
    /**
     * buttonType and onClickListener carry no b_2 key, unlike every other field here.
     */
    private ButtonType buttonType;
    private View.OnClickListener onClickListener;

    public static a_2 builder() {
        return new a_2();
    }

    public boolean canEqual(Object o) {
        return o instanceof MessageButton;
    }
}
