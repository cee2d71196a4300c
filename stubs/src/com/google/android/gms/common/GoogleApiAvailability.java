// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It has only what lorbera.driveme.Home calls on it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Explains Play services errors to the user; here the answer is always that it isn't available. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * A plain dialog saying that Google Play services is not available, with an OK button that
     * closes it. The request code is unused, as no repair activity is ever started.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available on this device. ("
                        + getErrorString(errorCode) + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** A short name for an error code: 1 is SERVICE_MISSING, the only code the stand-ins use. */
    public String getErrorString(int errorCode) {
        if (errorCode == GooglePlayServicesNotAvailableException.SERVICE_MISSING) {
            return "SERVICE_MISSING";
        }
        return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
