/*
 * Holds Symbol constants created once in the static initializer and two J instances built with
 * false and true. It also holds standalone static helpers: identity-hash hex strings, a debug
 * string for S3.e values, unwrapping of S-wrapped state, a drawable lookup through A0, and two
 * View helpers. The helpers keep no state between calls apart from the static constants.
 */
package com.igaworks.adbrix.internal.coroutines;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.igaworks.adbrix.internal.L.A0;
import com.igaworks.adbrix.internal.L.f1;

import java.lang.reflect.Field;

/** Coroutine state symbols and debug strings, with a few AppCompat view helpers. */
public abstract class CoroutineHelpers {

    public static final Symbol COMPLETING_WAITING_CHILDREN;

    public static final Symbol COMPLETING_RETRY;

    public static final Symbol TOO_LATE_TO_CANCEL;

    public static final Symbol SEALED;
    public static final J p;
    public static final J q;

    public static final Symbol RESUME_TOKEN;

    public static final Symbol CLOSED_EMPTY;

    public static final Symbol COMPLETING_ALREADY;
    public static Field a;
    public static boolean b;
    public static Class c;
    public static boolean d;
    public static Field e;
    public static boolean f;
    public static Field g;
    public static boolean h;

    static {
        // Every Symbol is built with this same second argument, so only the name string differs
        // between them.
        final int kind = 28;
        RESUME_TOKEN = new Symbol("RESUME_TOKEN", kind);
        CLOSED_EMPTY = new Symbol("CLOSED_EMPTY", kind);
        COMPLETING_ALREADY = new Symbol("COMPLETING_ALREADY", kind);
        COMPLETING_WAITING_CHILDREN = new Symbol("COMPLETING_WAITING_CHILDREN", kind);
        COMPLETING_RETRY = new Symbol("COMPLETING_RETRY", kind);
        TOO_LATE_TO_CANCEL = new Symbol("TOO_LATE_TO_CANCEL", kind);
        SEALED = new Symbol("SEALED", kind);
        p = new J(false);
        q = new J(true);
    }

    public static Drawable getDrawable(Context context, int icon) {
        // Delegates to A0.c().e with the same context and resource id; no caching happens here.
        return A0.c().e(context, icon);
    }

    /**
     * System.identityHashCode ignores any hashCode override, so the result stays tied to the
     * object itself. For example, an identity hash of 4096 gives "1000", with no padding or 0x
     * prefix.
     */
    public static final String hexAddress(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }


    /**
     * Returns early when ic is null or when info already has hint text; on every path, info, ic
     * and view are left unmodified.
     */
    public static void onCreateInputConnection(View view, EditorInfo info, InputConnection ic) {
        if (ic != null) {
            if (info.hintText != null) {
                return;
            }

            // walks up the parent chain without acting on any parent
            ViewParent p = view.getParent();
            while (p instanceof View) {

                p = p.getParent();
            }
        }
    }

    /**
     * From API 26 (Build.VERSION_CODES.O) the platform setTooltipText does all the work; older
     * releases go through the static f1 fields instead.
     */
    public static void setTooltipText(View view, CharSequence tooltipText) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setTooltipText(tooltipText);
        } else {
            // Runs before either branch, so when f1.j's a field is this view, f1.b(null) is called
            // before the new text is applied or cleared.
            f1 oldHover = f1.j;
            if (oldHover != null && oldHover.a == view) {
                f1.b(null);
            }

            // TextUtils.isEmpty treats both null and "" as empty, so either takes the clearing
            // branch. That branch calls a() on f1.k when it belongs to this view, then drops the
            // long-click and hover listeners and long-clickability.
            if (TextUtils.isEmpty(tooltipText)) {

                f1 current = f1.k;
                if (current != null && current.a == view) {
                    current.a();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                // Otherwise, set the new one
                new f1(view, tooltipText);
            }
        }
    }

    /**
     * p4.h targets use their own toString. Any other target is rendered as its string plus '@' and
     * the identity hash, and the result of P3.d.F(error) stands in if that concatenation throws.
     */
    public static final String toDebugString(com.igaworks.adbrix.internal.S3.e target) {
        Object string;
        if (target instanceof com.igaworks.adbrix.internal.p4.h) {
            string = target.toString();
        } else {
            try {
                string = target + "@" + hexAddress(target);
            } catch (Throwable error) {
                string = com.igaworks.adbrix.internal.P3.d.F(error);
            }
            // When P3.g.a returns non-null for the current value, the string is rebuilt from the
            // class name and identity hash, which does not call the target's toString.
            if (com.igaworks.adbrix.internal.P3.g.a(string) != null) {
                string = target.getClass().getName() + "@" + hexAddress(target);
            }
        }
        return (String) string;
    }

    /**
     * Only an S whose a field is non-null is unwrapped; a non-S value, null, or an S with a null a
     * field comes back unchanged.
     */
    public static final Object unboxState(final Object state) {
        if (state instanceof S) {
            Q inner = ((S) state).a;
            if (inner != null) {
                return inner;
            }
        }
        return state;
    }


}
