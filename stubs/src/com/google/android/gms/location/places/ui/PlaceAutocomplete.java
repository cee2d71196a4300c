// Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlaceAutocomplete.
// A stand-in, not the real library: the autocomplete screen lives in the Play services app, which
// is not on the machines that build and test this app. It has only what lorbera.driveme.Home calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLngBounds;

/** The Places autocomplete screen, which this device does not have. */
public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;

    /** Play services' "service missing" error code. */
    private static final int SERVICE_MISSING = 1;

    private PlaceAutocomplete() {
    }

    /** Builds the intent for the autocomplete screen. */
    public static final class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        /** The bias only matters to the autocomplete screen, which is not here. */
        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            return this;
        }

        /**
         * Always throws GooglePlayServicesNotAvailableException (SERVICE_MISSING): there is no
         * Places app to open. Home's catch shows a toast saying so.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
    }
}
