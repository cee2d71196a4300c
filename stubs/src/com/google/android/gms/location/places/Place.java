// Stand-in for Google Play services' com.google.android.gms.location.places.Place.
// A stand-in, not the real library: the Places service is not reachable from the machines that
// build and test this app. It has only what lorbera.driveme.Home calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place found by GeoDataApi.getPlaceById: here just its coordinates. */
public final class Place {

    private final LatLng latLng;

    Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
