// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the result of a call
// on the stand-in device link, which is known at once, so await() returns at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    /** The result is ready, so the callback runs at once on the calling thread. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
