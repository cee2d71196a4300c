// Stand-in for Google Play services' com.google.android.gms.common.api.Status.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home calls (through PlaceBuffer.getStatus()).
package com.google.android.gms.common.api;

/** Whether a Play services call succeeded. */
public final class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
