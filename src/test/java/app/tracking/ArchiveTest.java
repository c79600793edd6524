/*
 * Tests the archive of saved searches through the main activity that ScreenTest provides along
 * with current() and server. An archive is stored as one string of entries, each ending in ';',
 * with fields split by '|'. The first field becomes the entry id, the second its kind and the
 * third its code, and some kinds add further fields. openArchive saves such a string through
 * AppUtils.appState, opens the shipments tab and taps the archive button. The tests then inspect
 * archiveItems, the RecyclerView rows, dialogs, toasts and the stored preference.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gecod.bartolini.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ScreenTest;
import app.StandIn;
import app.brt.AppUtils;
import app.brt.PreferenceStore;
import app.model.ArchiveEntry;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends ScreenTest {
    /** Stores the archive string, opens the shipments tab afresh and taps its archive button. */
    ArchiveFragment openArchive(String archive) throws Exception {
        // The string is saved before the tab opens, so the archive built afterwards reads this
        // value.
        AppUtils.appState.save(archive);
        main.navigationView.setSelectedItemId(R.id.nav_spedizioni);
        StandIn.await(() -> current() instanceof ShipmentFragment);
        ((ShipmentFragment) current()).archiveLayout.performClick();
        StandIn.await(() -> true);
        // Returns null when the tap opened no archive, as with an empty string, where a dialog
        // appears instead.
        return current() instanceof ArchiveFragment ? (ArchiveFragment) current() : null;
    }

    /**
     * Builds id|kind|code for each entry and drops any extra fields, which is why the expected
     * lists lack the trailing fields of the saved strings.
     */
    static List<String> codes(ArchiveFragment archive) {
        List<String> codes = new ArrayList<>();
        for (ArchiveEntry entry : archive.archiveItems) {
            codes.add(entry.id + "|" + entry.kind + "|" + entry.code);
        }
        return codes;
    }

    @Test
    public void listsTheSavedSearchesNewestFirstWithoutRepeats() throws Exception {
        // The first and third entries share kind 0 and the same code, so the three entries become
        // two: the newest copy comes first, followed by the kind-1 entry, and the older copy is
        // dropped.
        ArchiveFragment archive = openArchive("01.03.2026|0|0123456789012345678;02.03.2026|1|123456789012|2026;03.03.2026|0|0123456789012345678;");
        assertEquals(List.of("03.03.2026|0|0123456789012345678", "02.03.2026|1|123456789012"), codes(archive));
        View row = archive.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Codice spedizione", ((TextView) row.findViewById(R.id.tipologiaricerca)).getText().toString());
        assertEquals("03.03.2026", ((TextView) row.findViewById(R.id.data_spedizione)).getText().toString());
        // The date view must end above the search-type label, so the two do not overlap.
        assertTrue(row.findViewById(R.id.data_spedizione).getBottom() <= row.findViewById(R.id.tipologiaricerca).getTop());

        // Pops the archive off the back stack so that the next openArchive starts again from the
        // shipments tab.
        main.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(null, openArchive(""));
        assertEquals(main.getString(R.string.history_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tappingARowRunsItsSearchAgain() throws Exception {
        // Each string holds one entry of kinds 0 to 3, and titles[i] is the detail title each kind
        // must produce; kinds 1 and 2 share a title.
        String[] archives = {"01.03.2026|0|0123456789012345678;", "01.03.2026|1|123456789012|2026;",
                "01.03.2026|2|COLLO42|1234567;", "01.03.2026|3|1234567|ORD-2026-1|0;"};
        String[] titles = {"BRTcode", "Numero Spedizione", "Numero Spedizione", "Spedizione mittente"};
        for (int i = 0; i < archives.length; i++) {
            ArchiveFragment archive = openArchive(archives[i]);
            View row = archive.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_middle);
            // The row must be on screen before the click, so the click acts on a laid-out view.
            assertTrue(row.getGlobalVisibleRect(new Rect()));
            row.performClick();
            StandIn.await(() -> current() instanceof ShipmentDetailFragment && main.getSpinnerLayout().getVisibility() == View.GONE);
            assertEquals(titles[i], ((ShipmentDetailFragment) current()).titleText.getText().toString());
        }
    }

    @Test
    public void aRowWhoseReplyFailsOrHasNoWaybillEndsInAMessage() throws Exception {
        // Removing the shipment's bolla makes its reply carry no waybill; each of the two saved
        // rows must end in the datierror toast and stay on the archive.
        server.shipment("code", "0123456789012345678").remove("bolla");
        for (String saved : new String[] {"01.03.2026|0|0123456789012345678;", "01.03.2026|1|123456789012|2026;"}) {
            ArchiveFragment archive = openArchive(saved);
            archive.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_middle).performClick();
            StandIn.await(() -> main.getSpinnerLayout().getVisibility() == View.GONE);
            assertEquals(main.getString(R.string.datierror), ShadowToast.getTextOfLatestToast());
            assertTrue(current() instanceof ArchiveFragment);
        }

        server.stop();
        ((ArchiveFragment) current()).new BrtCodeTask("0123456789012345678", "123456789012", "").execute();
        StandIn.await(() -> main.getSpinnerLayout().getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAsksAndKeepsTheOrderOfWhatIsLeft() throws Exception {
        // Stored oldest first but shown newest first, so position 0 is the kind-3 entry.
        ArchiveFragment archive = openArchive("01.03.2026|0|0123456789012345678;02.03.2026|1|123456789012|2026;03.03.2026|3|1234567|ORD-2026-1|0;");
        // Edit mode makes each row show its delete icon.
        archive.editToggleButton.performClick();
        StandIn.await(() -> true);
        View delete = archive.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.await(() -> true);
        // The negative button cancels, so all three entries remain.
        assertEquals(3, archive.archiveItems.size());

        archive.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> true);
        // The positive button deletes the top row; the two left keep their relative order on
        // screen, while the stored string keeps them oldest first with their extra fields.
        assertEquals(List.of("02.03.2026|1|123456789012", "01.03.2026|0|0123456789012345678"), codes(archive));
        assertEquals("01.03.2026|0|0123456789012345678;02.03.2026|1|123456789012|2026;",
                AppUtils.appState.preferences.getString(PreferenceStore.ARCHIVE_KEY, ""));

        main.getSupportFragmentManager().popBackStackImmediate();
        // Reopening from the stored value must rebuild exactly the same list.
        ArchiveFragment reopened = openArchive(AppUtils.appState.preferences.getString(PreferenceStore.ARCHIVE_KEY, ""));
        assertEquals(codes(archive), codes(reopened));

        reopened.editToggleButton.performClick();
        // Each pass deletes whatever is now at position 0, so two passes empty the archive.
        for (int i = 0; i < 2; i++) {
            StandIn.await(() -> true);
            reopened.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Deleting the last entry returns to the shipments tab and leaves the stored archive
        // empty.
        StandIn.await(() -> current() instanceof ShipmentFragment);
        assertTrue(AppUtils.appState.preferences.getString(PreferenceStore.ARCHIVE_KEY, "").isEmpty());
    }
}
