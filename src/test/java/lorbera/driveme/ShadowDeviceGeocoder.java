/*
 * Replaces Geocoder in Robolectric with one in-memory list of places shared by every Geocoder
 * instance: addPlace fills it and reset empties it. Reverse lookups return at most the single
 * nearest place within 0.01 degrees, and name lookups match by case-insensitive substring. The
 * listener forms answer synchronously from the same lookups.
 */
package lorbera.driveme;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoding service (the host's part): a small gazetteer that every Geocoder the
 * app creates answers from. Tests add places; a position answers with the nearest place.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
    /**
     * Static, so the places outlive a test unless reset() is called.
     */
    static final List<Address> places = new ArrayList<>();

    public static void reset() {
        places.clear();
    }

    /** Adds a place whose address lines are line, city and a line holding the pin code. */
    public static Address addPlace(String line, String city, String pin, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        a.setAddressLine(1, city);
        a.setAddressLine(2, city + " " + pin);
        a.setLocality(city);
        // Every place gets the same state and country, which the app's address text includes.
        a.setAdminArea("Maharashtra");
        a.setCountryName("India");
        a.setPostalCode(pin);
        a.setLatitude(lat);
        a.setLongitude(lng);
        places.add(a);
        return a;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> out = new ArrayList<>();
        Address best = null;
        for (Address a : places) {
            // Distance is the sum of the latitude and longitude differences in degrees. The strict
            // less-than keeps the earlier place on a tie.
            if (best == null || dist(a, latitude, longitude) < dist(best, latitude, longitude)) {
                best = a;
            }
        }
        // Position 18.52, 73.85 against a place at 18.5167, 73.8562 gives 0.0033 + 0.0062 =
        // 0.0095, just inside. Anything farther gives an empty list. maxResults is not used.
        if (best != null && dist(best, latitude, longitude) < 0.01) {
            out.add(best);
        }
        return out;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called at once on the caller's thread.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> out = new ArrayList<>();
        for (Address a : places) {
            String all = a.getAddressLine(0) + ", " + a.getAddressLine(1) + ", " + a.getAddressLine(2);
            // A place matches if the query appears in its joined three lines, or if its first line
            // appears in the query. Results stop at maxResults, so 0 returns none.
            if (out.size() < maxResults && (all.toLowerCase().contains(name.toLowerCase()) || name.toLowerCase().contains(a.getAddressLine(0).toLowerCase()))) {
                out.add(a);
            }
        }
        return out;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    private static double dist(Address a, double lat, double lng) {
        return Math.abs(a.getLatitude() - lat) + Math.abs(a.getLongitude() - lng);
    }
}
