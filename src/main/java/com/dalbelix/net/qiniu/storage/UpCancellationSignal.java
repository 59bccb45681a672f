/*
 * Upload-side name for the cancellation check, adding no methods of its own.
 */
package com.dalbelix.net.qiniu.storage;

import com.dalbelix.net.qiniu.http.CancellationHandler;

public interface UpCancellationSignal extends CancellationHandler {
}
