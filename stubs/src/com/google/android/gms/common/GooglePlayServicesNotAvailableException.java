// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home uses.
package com.google.android.gms.common;

/** Thrown when a feature needs the Play services app, which is not on this device. */
public final class GooglePlayServicesNotAvailableException extends Exception {

    /** The error code for "Play services is missing", used by the stand-in PlaceAutocomplete. */
    static final int SERVICE_MISSING = 1;

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
