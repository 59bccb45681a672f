/*
 * Polled to ask whether work is cancelled; cancellation can surface as this IOException subtype.
 */
package com.dalbelix.net.qiniu.http;

import java.io.IOException;

public interface CancellationHandler {
    boolean isCancelled();

    class CancellationException extends IOException {}
}
