// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home uses.
package com.google.android.gms.common;

/**
 * A Play services problem the user could repair. Nothing in the stand-ins throws it; it exists
 * because PlaceAutocomplete.IntentBuilder.build declares it and Home catches it.
 */
public final class GooglePlayServicesRepairableException extends Exception {

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
