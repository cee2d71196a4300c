// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home uses: Home builds one only to bias the autocomplete
// screen, which is not here, so nothing ever reads it.
package com.google.android.gms.maps.model;

/** A rectangle of the earth, from its south-west to its north-east corner. */
public final class LatLngBounds {

    public LatLngBounds(LatLng southwest, LatLng northeast) {
    }
}
