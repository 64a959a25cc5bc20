/*
 * Reacts to the end of an asynchronous job in one of two ways chosen by kind. Kind 0 copies a
 * Deferred's outcome into the future held by a CallbackState: the result on success, a
 * cancellation, or the failure itself. Any other kind ignores the error and sends payload into a
 * Channel. invoke is the entry point: it casts its argument to the Throwable that onCompletion
 * takes and returns the Unit singleton.
 */
package com.igaworks.adbrix.internal.coroutines;

import com.igaworks.adbrix.internal.futures.CallbackState;
import com.igaworks.adbrix.internal.futures.CompleterHolder;
import com.igaworks.adbrix.internal.functions.Callback;
import com.igaworks.adbrix.internal.lambdas.LambdaBase;
import com.igaworks.adbrix.internal.async.Deferred;
import com.igaworks.adbrix.internal.core.Unit;
import com.igaworks.adbrix.internal.channels.Channel;

import java.util.concurrent.CancellationException;

public final class CompletionHandler extends LambdaBase implements Callback {
    public final int kind;
    public final Object state;
    public final Object payload;

    public CompletionHandler(int kind, Object state, Object payload) {
        super(1);
        this.kind = kind;
        this.state = state;
        this.payload = payload;
    }

    public final void onCompletion(Throwable error) {
        switch (kind) {
            case 0:
                if (error == null) {
                    CallbackState callbackState = (CallbackState) state;
                    Object result = ((Deferred) payload).getCompleted();
                    // attempted is set before the holder is checked, so it records that completion
                    // ran even when no holder is left.
                    callbackState.attempted = true;
                    CompleterHolder holder = callbackState.holder;
                    // The state fields are cleared only when set returns true, meaning this call
                    // completed the future; if the future was already done, they keep their
                    // references.
                    if (holder != null && holder.future.set(result)) {
                        callbackState.tag = null;
                        callbackState.holder = null;
                        callbackState.cancellationFuture = null;
                        return;
                    }
                    return;
                }
                if (error instanceof CancellationException) {
                    CallbackState callbackState = (CallbackState) state;
                    callbackState.attempted = true;
                    CompleterHolder holder = callbackState.holder;
                    // cancel(true) may interrupt the running task; cleanup follows the same rule
                    // and runs only if this call did the cancelling.
                    if (holder != null && holder.future.cancel(true)) {
                        callbackState.tag = null;
                        callbackState.holder = null;
                        callbackState.cancellationFuture = null;
                        return;
                    }
                    return;
                }
                CallbackState callbackState = (CallbackState) state;
                callbackState.attempted = true;
                CompleterHolder holder = callbackState.holder;
                // Any Throwable other than a cancellation becomes the future's failure, again
                // clearing state only when setException succeeds.
                if (holder != null && holder.future.setException(error)) {
                    callbackState.tag = null;
                    callbackState.holder = null;
                    callbackState.cancellationFuture = null;
                    return;
                }
                return;
            default:
                ((Channel) state).send(payload);
                return;
        }
    }

    @Override // com.igaworks.adbrix.internal.functions.Callback
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // The argument must be a Throwable or null; anything else throws
                // ClassCastException.
                onCompletion((Throwable) argument);
                return unit;
            default:
                onCompletion((Throwable) argument);
                return unit;
        }
    }
}
