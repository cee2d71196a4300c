// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home implements.
package com.google.android.gms.common.api;

/** Receives the result of a PendingResult, on the main thread. */
public interface ResultCallback<R> {
    void onResult(R result);
}
