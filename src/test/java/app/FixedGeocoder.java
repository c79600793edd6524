/*
 * Robolectric shadow of Geocoder. isPresent always reports a geocoder, and the name lookup and the
 * coordinate lookup both ignore their query and answer from the static places list.
 */
package app;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The tests' geocoder: every lookup answers the places the test has set, or null. */
@Implements(Geocoder.class)
public class FixedGeocoder {
    public static List<Address> places = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // The result is a subList view of places capped at maxResults. For example, three places
        // with maxResults 1 give only the first.
        return places == null ? null : places.subList(0, Math.min(maxResults, places.size()));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return places == null ? null : places.subList(0, Math.min(maxResults, places.size()));
    }
}
