// Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home uses, plus the constructor the stand-in map needs.
package com.google.android.gms.maps.model;

/** Where the map's camera points (the centre of the map) and how far it is zoomed in. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
