/*
 * Tests the branch screen: the list grouped by region, searches by a typed place or by the last
 * location fix, the radius picker, and the path from a marker to a branch detail. @Config
 * registers FixedGeocoder as a shadow, and its static places list decides what any geocoding
 * returns. searchPlace sets that list, types the text and fires the keyboard search action. After
 * each search the marks list holds the branches found within the current radius. openBranches
 * selects the branches tab before every test.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.gecod.bartolini.activity.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import app.FixedGeocoder;
import app.ScreenTest;
import app.StandIn;
import app.dialog.RadiusPickerDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedGeocoder.class)
public class BranchesTest extends ScreenTest {
    /**
     * Set in openBranches from the fragment on screen after the tab switch.
     */
    BranchFragment branches;

    @Before
    public void openBranches() throws Exception {
        main.navigationView.setSelectedItemId(R.id.nav_filiali);
        StandIn.await(() -> true);
        branches = (BranchFragment) current();
    }

    /**
     * Builds an Address that carries only coordinates, which is all the searches below read from
     * the geocoder.
     */
    static Address place(double latitude, double longitude) {
        Address address = new Address(Locale.ITALY);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** Types a place in the search box; the geocoder (Robolectric's) answers with these coordinates. */
    void searchPlace(String text, double latitude, double longitude) throws Exception {
        // The list has to be in place before the search action, because the search asks the
        // geocoder for this text.
        FixedGeocoder.places = List.of(place(latitude, longitude));
        branches.searchField.setText(text);
        // Sending IME_ACTION_SEARCH starts the search just as the keyboard's search key would.
        branches.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.await(() -> true);
    }

    @Test
    public void listGroupsTheBranchesAndAnAddressSearchMarksThoseInRange() throws Exception {
        branches.listTab.performClick();
        // Group index 1 holds two branches.
        assertEquals(List.of("Lazio", "Lombardia"), branches.expandableListTitle);
        assertEquals(2, branches.expandableListAdapter.getChildrenCount(1));
        // Waits until both group rows are laid out before checking that the second one is visible.
        StandIn.await(() -> branches.expandableListView.getChildCount() == 2);
        assertTrue(branches.expandableListView.getChildAt(1).getGlobalVisibleRect(new Rect()));

        searchPlace("Milano", 45.4642, 9.1900);
        // Around the Milan coordinates two branches fall within the radius, and the first mark is
        // the Milan branch; the label then reads the raggio prefix followed by 40 KM.
        assertEquals(2, branches.marks.size());
        assertEquals("Filiale di Milano", branches.marks.get(0).title);
        assertEquals(main.getString(R.string.raggio) + "40 KM", branches.radiusLabel.getText().toString());

        searchPlace("Palermo", 38.1157, 13.3615);
        // No branch lies within the radius of the Palermo coordinates, so the no_filiali toast is
        // shown.
        assertEquals(main.getString(R.string.no_filiali), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locateMeSearchesAroundTheLastFix() throws Exception {
        Location rome = new Location(LocationManager.GPS_PROVIDER);
        rome.setLatitude(41.90);
        rome.setLongitude(12.49);
        // The fix is stamped with the current wall-clock time and elapsed-realtime nanos before it
        // goes to the shadow LocationManager.
        rome.setTime(System.currentTimeMillis());
        rome.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(rome);
        // The geocoder also answers with the same Rome coordinates, and the search finds only the
        // Rome branch.
        FixedGeocoder.places = List.of(place(41.90, 12.49));
        branches.locationButton.performClick();
        StandIn.await(() -> true);
        assertEquals(1, branches.marks.size());
        assertEquals("Filiale di Roma", branches.marks.get(0).title);
    }

    @Test
    public void placesTheGeocoderDoesNotKnowLeaveTheMapAsItIs() throws Exception {
        searchPlace("Roma", 41.9028, 12.4964);
        // With a null places list, both a repeated text search and a search by a bare Location
        // must hide the spinner and keep the one mark from the first search.
        FixedGeocoder.places = null;
        branches.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, main.getSpinnerLayout().getVisibility());
        branches.searchByLocation(new Location(LocationManager.GPS_PROVIDER));
        assertEquals(View.GONE, main.getSpinnerLayout().getVisibility());
        assertEquals(1, branches.marks.size());
    }

    @Test
    public void theChosenRadiusReachesTheSearchWhenThePickerCloses() throws Exception {
        searchPlace("Bologna", 44.4949, 11.3426);
        // At the default radius nothing is near Bologna, which sets up the retry with a wider
        // radius.
        assertEquals(main.getString(R.string.no_filiali), ShadowToast.getTextOfLatestToast());
        branches.radiusLabel.performClick();
        StandIn.await(() -> true);
        // The picker is looked up by the tag Raggio in the framework fragment manager, not the
        // support one.
        RadiusPickerDialog picker = (RadiusPickerDialog) main.getFragmentManager().findFragmentByTag("Raggio");
        // Scrolling first ensures row 7 is bound, so that its view holder exists when it is looked
        // up.
        picker.list.scrollToPosition(7);
        StandIn.await(() -> picker.list.findViewHolderForAdapterPosition(7) != null);
        picker.list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.Item).performClick();
        StandIn.await(() -> true);
        // Picking row 7 sets the static raggio, and closing the picker reruns the search, which
        // now finds two branches.
        assertEquals("250 KM", BranchFragment.raggio);
        assertEquals(2, branches.marks.size());
    }

    @Test
    public void aMarkerOpensTheBranchDetailWithItsContacts() throws Exception {
        searchPlace("Roma", 41.9028, 12.4964);
        // toScreen converts the Rome coordinates to a pixel on the map view; a down and an up at
        // the same point and time act as a tap on that marker.
        PointF at = branches.mapView.toScreen(new LatLng(41.9028, 12.4964));
        long now = SystemClock.uptimeMillis();
        branches.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        branches.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // The detail opens in frameContent, so it is found by container id rather than through
        // current().
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof BranchDetailFragment);
        BranchDetailFragment detail = (BranchDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        assertEquals("Filiale di Roma", detail.nameText.getText().toString());
        assertEquals("06 7654321", detail.phoneText.getText().toString());

        detail.callLayout.performClick();
        // Each contact view starts an activity: the call row a tel: URI with the phone number, the
        // write row a mailto: URI and the distance a directions link ending at the branch
        // coordinates.
        assertEquals("tel:06 7654321", shadowOf(main).getNextStartedActivity().getDataString());
        detail.writeLayout.performClick();
        assertEquals("mailto:roma@carrier.example", shadowOf(main).getNextStartedActivity().getDataString());
        detail.distanceText.performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("daddr=41.9028,12.4964"));
    }
}
