// Stand-in for Google Play services' com.google.android.gms.common.api.Api.
// A stand-in, not the real library: Play services is not on the machines that build and test this
// app. It exists because GoogleApiClient.Builder.addApi takes one (Home adds Places.GEO_DATA_API).
package com.google.android.gms.common.api;

/** Names a Play services API that a GoogleApiClient is built with. */
public final class Api {

    public Api() {
    }
}
