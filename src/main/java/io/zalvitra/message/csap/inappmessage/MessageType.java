/*
 * Three message kinds; Gson reads only JSON strings that exactly match these constant names.
 */
package io.zalvitra.message.csap.inappmessage;

import androidx.annotation.Keep;

@Keep
public enum MessageType {
    POPUP, STICKY_DEFAULT, STICKY_BUTTON
}
