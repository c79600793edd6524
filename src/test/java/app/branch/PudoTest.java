/*
 * Tests the pickup-point screens reached from a shipment's detail. One test covers the map of
 * nearby points with the destination marker, the list tab and a point's detail. The other taps a
 * marker and uses the detail's buttons to launch directions, select the point and return. Map
 * contents are read from the MapView's rendered map. A marker tap is simulated as raw touch events
 * at the marker's screen position.
 */
package app.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gecod.bartolini.activity.R;
import com.google.android.gms.maps.internal.RenderedMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ScreenTest;
import app.StandIn;
import app.tracking.PudoEditFragment;

@RunWith(RobolectricTestRunner.class)
public class PudoTest extends ScreenTest {
    /** Searches the shipment that offers pickup points and taps its Fermopoint row. */
    BranchMapFragment openPoints() throws Exception {
        // fermopointLayout opens BranchMapFragment. Waiting until the spinner is gone means the
        // points have been loaded.
        detail("0123456789012345678").fermopointLayout.performClick();
        StandIn.await(() -> current() instanceof BranchMapFragment && main.getSpinnerLayout().getVisibility() == View.GONE);
        return (BranchMapFragment) current();
    }

    /**
     * Projects the coordinate with toScreen, then sends a down and an up at the same time and
     * spot, a tap of zero length.
     */
    static void tap(com.google.android.gms.maps.MapView map, LatLng point) {
        PointF at = map.toScreen(point);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    @Test
    public void pointsNearTheDepotShowOnTheMapWithTheDestinationAndInTheList() throws Exception {
        BranchMapFragment points = openPoints();
        List<String> titles = new ArrayList<>();
        // Titles are collected in the order the rendered map holds its markers: the two points,
        // then the destination.
        for (RenderedMap.RenderedMarker marker : points.mapView.getRenderedMap().markers) {
            titles.add(marker.title);
        }
        assertEquals(List.of("Edicola Centrale", "Tabaccheria Brera", "Mario Rossi"), titles);
        assertEquals(45.4668, points.mapView.getRenderedMap().target.latitude, 1e-6);

        // The list tab shows only the two points, without the destination.
        points.listTab.performClick();
        StandIn.await(() -> true);
        assertEquals(2, points.branchList.getAdapter().getItemCount());
        View row = points.branchList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item);
        // getGlobalVisibleRect returns true only if the row is actually on screen, so a hidden or
        // zero-size list fails here before the click.
        assertTrue(row.getGlobalVisibleRect(new Rect()));
        row.performClick();
        StandIn.await(() -> current() instanceof PudoDetailFragment);
        PudoDetailFragment detail = (PudoDetailFragment) current();
        assertEquals("Edicola Centrale", detail.nameView.getText().toString());
        assertTrue(detail.hoursView.getText().toString().contains("08:00-19:00"));
        // Days are listed one per line, each followed by a newline, and this point has only
        // Lunedì.
        assertEquals("Lunedì\n", detail.daysView.getText().toString());
        // The detail's own map is expected to render exactly one marker, for the point itself.
        StandIn.await(() -> detail.mapView.getRenderedMap().markers.size() == 1);
    }

    @Test
    public void aPointsMarkerOpensItsDetailWhoseButtonsSelectDirectAndGoBack() throws Exception {
        BranchMapFragment points = openPoints();
        // These coordinates are where the second point, Tabaccheria Brera, is expected, so the tap
        // must land on its marker.
        tap(points.mapView, new LatLng(45.4720, 9.1870));
        StandIn.await(() -> current() instanceof PudoDetailFragment);
        PudoDetailFragment detail = (PudoDetailFragment) current();
        assertEquals("Tabaccheria Brera", detail.nameView.getText().toString());

        detail.navigateButton.performClick();
        // Navigation starts an external activity whose data URI ends in daddr= plus the point's
        // address.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("daddr=Via Brera 3, 20121 Milano"));

        // The log count before selecting is kept, so the entry the selection adds can be read at
        // that index.
        int logs = server.logs.size();
        detail.selectButton.performClick();
        StandIn.await(() -> current() instanceof PudoEditFragment && server.logs.size() > logs);
        // The server log records the chosen point's id under newPudoId, and the edit form opens in
        // fermopoint mode.
        assertEquals("MI0002", server.logs.get(logs).get("newPudoId"));
        assertEquals("fermopoint", ((PudoEditFragment) current()).mode);

        // Popping the edit form goes back to the point's detail, whose return button leads to the
        // map.
        main.getSupportFragmentManager().popBackStackImmediate();
        ((PudoDetailFragment) current()).returnButton.performClick();
        StandIn.await(() -> current() instanceof BranchMapFragment);
    }
}
