/*
 * Runs tasks on a fixed pool of four threads, or posts them to the main looper through a Handler
 * built lazily. postToMainThread builds that Handler on first use under lock, and createHandler
 * chooses how to build it by API level.
 */
package com.igaworks.adbrix.internal.threading;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adbrix.internal.task.BaseTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner extends BaseTask {
    public final ExecutorService executor;

    public final Object lock = new Object();

    public volatile Handler mainHandler;

    public TaskRunner() {
        // At most four threads run at once; extra tasks wait in the queue until a thread is free.
        this.executor = Executors.newFixedThreadPool(4, new PoolThreadFactory());
    }

    public final void execute(Runnable task) {
        executor.execute(task);
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public final void postToMainThread(Runnable task) {
        // The null check is repeated under the lock so that two first callers build only one
        // handler; volatile makes the result visible to later readers.
        if (mainHandler == null) {
            synchronized(lock) {
                if(mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(task);
    }

    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return AsyncHandlerFactory.create(looper);
        }
        // Awful hack to instantiate an async handler through the hidden constructor.
        try {
            // The hidden constructor's last argument marks the handler async, so its messages are
            // not held back by sync barriers on the looper.
            final Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
            return constructor.newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
        } catch (InvocationTargetException e) {
            // The constructor itself threw; a plain synchronous Handler is returned, just as for
            // the reflection errors caught above.
            return new Handler(looper);
        }
        return new Handler(looper);
    }
}
