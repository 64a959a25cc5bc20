/*
 * Immutable request built on BaseRequest that adds overwrite, priority and timeout values, each
 * set once in the constructor and exposed as public final fields.
 */
package com.igaworks.adbrix.internal.request;

import com.igaworks.adbrix.internal.base.BaseRequest;
import com.igaworks.adbrix.internal.param.RequestParam;
import com.igaworks.adbrix.internal.common.BitMatrix;

public final class BatchRequest extends BaseRequest {
    public final boolean overwrite;
    public final int priority;
    public final int timeout;

    public BatchRequest(final BitMatrix matrix, final RequestParam[] params, final boolean overwrite, final int priority, final int timeout) {
        // Every batch request hands BaseRequest the same fixed code 0x19, so callers supply only
        // the matrix and params.
        super(0x19, matrix, params);
        this.overwrite = overwrite;
        this.priority = priority;
        this.timeout = timeout;
    }
}
