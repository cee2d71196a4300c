// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi.
// A stand-in, not the real library: the Places service is not reachable from the machines that
// build and test this app. It has only what lorbera.driveme.Home calls.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks places up by id. In this app a place id is the place's address text, as a user would type
 * it (that is what SearchPlaceActivity returns as "PlaceId"), so the stand-in resolves it with the
 * platform's Geocoder on the context the client was built with: getFromLocationName(id, 1).
 * The listener form of the lookup is used (Android 13, API 33, on); its answer is handed to the
 * ResultCallback on the main thread.
 */
public final class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * Starts the lookup. The buffer handed to the callback holds the first match, with a success
     * status; when the geocoder finds nothing, has no backend or fails, it is empty with a failed
     * status.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String placeId) {
        final PlaceResult pending = new PlaceResult();
        final Geocoder geocoder = new Geocoder(client.getContext());
        try {
            geocoder.getFromLocationName(placeId, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    pending.deliver(toBuffer(addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    pending.deliver(toBuffer(null));
                }
            });
        } catch (RuntimeException e) {
            // e.g. a null id
            pending.deliver(toBuffer(null));
        }
        return pending;
    }

    private static PlaceBuffer toBuffer(List<Address> addresses) {
        List<Place> places = new ArrayList<Place>();
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            if (address.hasLatitude() && address.hasLongitude()) {
                places.add(new Place(new LatLng(address.getLatitude(), address.getLongitude())));
            }
        }
        return new PlaceBuffer(new Status(!places.isEmpty()), places);
    }

    /**
     * Pairs the lookup's answer with the app's callback. Both are handed over through the main
     * looper, so they are only touched on the main thread, and whichever comes second calls
     * onResult.
     */
    private static final class PlaceResult extends PendingResult<PlaceBuffer> {
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private PlaceBuffer result;
        private ResultCallback<? super PlaceBuffer> callback;

        void deliver(final PlaceBuffer buffer) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    result = buffer;
                    callIfReady();
                }
            });
        }

        @Override
        public void setResultCallback(final ResultCallback<? super PlaceBuffer> resultCallback) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback = resultCallback;
                    callIfReady();
                }
            });
        }

        private void callIfReady() {
            if (result != null && callback != null) {
                ResultCallback<? super PlaceBuffer> c = callback;
                callback = null;
                c.onResult(result);
            }
        }
    }
}
