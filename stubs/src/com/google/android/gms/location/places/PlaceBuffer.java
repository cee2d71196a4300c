// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceBuffer.
// A stand-in, not the real library: the Places service is not reachable from the machines that
// build and test this app. It has only what lorbera.driveme.Home calls.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** The places a lookup found, with the lookup's status. It holds nothing that needs freeing. */
public final class PlaceBuffer {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<Place>(places);
    }

    public Status getStatus() {
        return status;
    }

    public Place get(int index) {
        return places.get(index);
    }

    /** Nothing to free in the stand-in. */
    public void release() {
    }
}
