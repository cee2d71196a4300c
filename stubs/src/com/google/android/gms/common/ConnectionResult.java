// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home calls on it.
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * The outcome of a failed connection to Play services. The stand-in never offers a way to resolve
 * a failure, so Home's resolveSignInError leaves it alone.
 */
public final class ConnectionResult {

    /** Always false: there is no Play services app that could repair a failure. */
    public boolean hasResolution() {
        return false;
    }

    /** Always null, as there is never a resolution (see {@link #hasResolution()}). */
    public PendingIntent getResolution() {
        return null;
    }
}
