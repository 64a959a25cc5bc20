/*
 * Before the app's own crash handling, passes an uncaught throwable to the platform's
 * uncaught-exception pre-handler, and does so only on API levels 26 and 27. On first use it looks
 * up the public static Thread method getUncaughtExceptionPreHandler by reflection. It caches that
 * Method, or null if the method is missing or not public static, in _preHandler, so the lookup
 * runs only once. It then invokes the method and, if the result is an UncaughtExceptionHandler,
 * calls it with the current thread.
 */
package com.igaworks.adbrix.internal.uncaught;

import android.os.Build;

import com.igaworks.adbrix.internal.context.BaseHandler;
import com.igaworks.adbrix.internal.context.ErrorRecord;
import com.igaworks.adbrix.internal.exception.ErrorHandler;
import com.igaworks.adbrix.internal.exception.HandlerConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerUncaughtHandler extends BaseHandler
        implements ErrorHandler {

    // Holds this until the lookup has run, then the found Method or null.
    private volatile Object _preHandler = this;

    public PreHandlerUncaughtHandler() {
        super(HandlerConfig.KEY);
    }

    @Override
    public void dispatchUncaught(ErrorRecord record, Throwable throwable)
            throws IllegalAccessException, InvocationTargetException {
        // The pre-handler is only looked up on API levels 26 and 27.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }

        // The volatile field is read once into a local, so the sentinel check and the cast both
        // see the same value.
        Object preHandlerMethod = _preHandler;
        Method preHandler;
        if (preHandlerMethod != this) {
            preHandler = (Method) preHandlerMethod;
        } else {
            try {
                Method candidate = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                if (Modifier.isPublic(candidate.getModifiers())
                        && Modifier.isStatic(candidate.getModifiers())) {
                    preHandler = candidate;
                } else {
                    preHandler = null;
                }
            } catch (Throwable expected) {
                // Any failure, such as NoSuchMethodException or a security error, is cached as
                // null so the lookup is not tried again.
                preHandler = null;
            }
            // Two threads may both run the lookup. Each finds the same result, so whichever write
            // comes last makes no difference.
            _preHandler = preHandler;
        }

        // A static method needs no receiver, hence null. A null or non-handler result means
        // nothing is called.
        Object result = preHandler != null ? preHandler.invoke(null) : null;
        Thread.UncaughtExceptionHandler handler = result instanceof Thread.UncaughtExceptionHandler
                ? (Thread.UncaughtExceptionHandler) result : null;

        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
