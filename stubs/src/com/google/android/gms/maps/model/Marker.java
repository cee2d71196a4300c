// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. lorbera.driveme.Home only names it, in GoogleMap.OnMarkerClickListener; it never adds a
// marker, so no Marker is ever made.
package com.google.android.gms.maps.model;

/** A marker on the map. */
public final class Marker {

    private Marker() {
    }
}
