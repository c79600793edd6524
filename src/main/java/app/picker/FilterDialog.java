/*
 * Shows a single-choice list dialog of dates or hours, depending on the preselected value in
 * selectedFilter, which the caller sets before showing it. choices() builds the list, onCreateView
 * copies selectedFilter into selectedValue and checks the matching row, and a tap stores the
 * tapped entry and dismisses. onDismiss then calls dismissListener, which is where the caller
 * reads selectedValue.
 */
package app.picker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a delivery date ("yyyy-MM-dd", the next ten working days) or, when the preselected value
 * is not a date, a delivery time ("HH.mm", on the hour from 8 to 18). The pick is in selectedValue,
 * which keeps the preselected value until something is picked.
 */
public final class FilterDialog extends DialogFragment {
    public String selectedFilter;
    public String selectedValue;
    public DialogInterface.OnDismissListener dismissListener;

    public ArrayList<String> choices() {
        ArrayList<String> choices = new ArrayList<>();
        // A null value, or any text shaped like yyyy-MM-dd, gives the date list. Only the shape is
        // checked, so "2024-99-99" also counts as a date.
        if (selectedFilter == null || selectedFilter.matches("\\d{4}-\\d{2}-\\d{2}")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
            Calendar day = Calendar.getInstance();
            // Starts from tomorrow and skips Saturdays and Sundays until ten dates are held.
            // Opened on a Friday, the list runs from the next Monday to the Friday of the week
            // after.
            while (choices.size() < 10) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                int weekDay = day.get(Calendar.DAY_OF_WEEK);
                if (weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY) {
                    choices.add(format.format(day.getTime()));
                }
            }
        } else {
            // Gives eleven entries, "08.00" to "18.00".
            for (int hour = 8; hour <= 18; hour++) {
                choices.add(String.format(Locale.ITALY, "%02d.00", hour));
            }
        }
        return choices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting here means that closing the dialog without a tap leaves the preselected value
        // as the pick.
        selectedValue = selectedFilter;
        ListView list = new ListView(requireContext());
        ArrayList<String> choices = choices();
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, choices));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A preselected value that is not offered, such as a date now past, leaves no row checked.
        if (choices.contains(selectedFilter)) {
            list.setItemChecked(choices.indexOf(selectedFilter), true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            selectedValue = choices.get(position);
            dismiss();
        });
        return list;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The tap handler sets selectedValue before calling dismiss(), so the listener already
        // sees the new pick.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
