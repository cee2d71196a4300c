// Stand-in for Google Play services' com.google.android.gms.location.places.Places.
// A stand-in, not the real library: the Places service is not reachable from the machines that
// build and test this app. It has only what lorbera.driveme.Home uses.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/** The entry points of the Places API. */
public final class Places {

    /** What Home adds to its GoogleApiClient. */
    public static final Api GEO_DATA_API = new Api();

    /** Place lookups by id; see {@link GeoDataApi#getPlaceById}. */
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
