/*
 * Permission callback in which kind fixes both the target and payload types. Kind 0 expects a
 * JsBridge and a URL string, and saves that image once every permission is granted. Any other kind
 * expects a WebActivity and a HashMap, and opens the photo dialog.
 */
package com.igaworks.adbrix.internal.permission;

import android.widget.Toast;

import com.igaworks.adbrix.internal.web.JsBridge;
import com.calvirio.kr.WebActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class ActionCallback implements PermissionResultListener {
    public final int kind;
    public final Object target;
    public final Serializable payload;

    public ActionCallback(Object target, Serializable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onAllGranted() {
        // The casts throw ClassCastException when target or payload does not match the kind, so
        // callers must pair them as above.
        switch (kind) {
            case 0:
                ((JsBridge) target).saveImageFromUrl((String) payload);
                return;
            default:
                ((WebActivity) target).displayPhotoDialog((HashMap) payload);
                return;
        }
    }

    @Override
    public final void onPermissionsDenied(List deniedPermissions) {
        // Only kind 0 reacts to a denial, with a short toast on the bridge's activity. Other kinds
        // return silently.
        switch (kind) {
            case 0:
                Toast.makeText(((JsBridge) target).activity,
                        "\uad8c\ud55c\uc774 \uac70\ubd80\ub418\uc5b4 \uc774\ubbf8\uc9c0\ub97c \uc800\uc7a5\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
                        Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
