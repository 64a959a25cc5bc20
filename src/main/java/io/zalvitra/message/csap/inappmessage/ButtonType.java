/*
 * Names the two button roles, POSITIVE and NEGATIVE, for in-app messages.
 */
package io.zalvitra.message.csap.inappmessage;

import androidx.annotation.Keep;

@Keep
public enum ButtonType {
    POSITIVE,
    NEGATIVE
}
