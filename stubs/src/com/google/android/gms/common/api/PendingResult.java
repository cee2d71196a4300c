// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home calls on the result of Places.GeoDataApi.getPlaceById.
package com.google.android.gms.common.api;

/** A result still to come. Its callback is called once, on the main thread, when it is there. */
public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
