// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home calls.
package com.google.android.gms.maps;

/** The map's gesture settings. The stand-in map draws nothing and takes no gestures. */
public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
