// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It is what CameraUpdateFactory makes and GoogleMap.moveCamera/animateCamera take.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A change of camera: a new target, a new zoom, or both (null / NaN keeps the current one). */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The position this update moves the camera to from the given one. */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
