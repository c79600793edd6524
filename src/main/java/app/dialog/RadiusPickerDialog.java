/*
 * Presents a horizontal list of fixed distance labels, highlights the one equal to the shared
 * BranchFragment.raggio, and lets a tap pick or clear it. onCreateView copies the shared value
 * into selectedRadius, refills the labels and attaches a RadiusAdapter. Each bound row gets a
 * RadiusClickListener, which writes the choice back to BranchFragment.raggio and dismisses.
 * onDismiss then passes the event to the optional dismissListener so the caller can read the new
 * value.
 */
package app.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gecod.bartolini.activity.R;

import app.brt.AppUtils;
import app.tracking.BranchFragment;

import java.util.ArrayList;

public final class RadiusPickerDialog extends DialogFragment {
    public final ArrayList<String> arrayList = new ArrayList<>();
    public RecyclerView list;
    /**
     * The "40 KM" default only applies until onCreateView replaces it with BranchFragment.raggio.
     */
    public String selectedRadius = "40 KM";
    /**
     * Set by the caller and may stay null, in which case dismissal triggers nothing extra.
     */
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = AppUtils.inflater.inflate(R.layout.lista_raggi_dialog, null);
        // An empty shared value matches no label, so every row is drawn unselected.
        this.selectedRadius = BranchFragment.raggio;
        this.list = root.findViewById(R.id.rl_recicle);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.list.setLayoutManager(manager);
        this.list.setHasFixedSize(true);
        // The list field is cleared and filled on every onCreateView, so recreating the view shows
        // the nine labels once.
        ArrayList<String> labels = this.arrayList;
        labels.clear();
        labels.add("20 KM");
        labels.add("40 KM");
        labels.add("60 KM");
        labels.add("80 KM");
        labels.add("100 KM");
        labels.add("150 KM");
        labels.add("200 KM");
        labels.add("250 KM");
        labels.add("300 KM");
        RadiusAdapter adapter = new RadiusAdapter(labels);
        this.list.setAdapter(adapter);
        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
        int width = getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height = getDialog().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        width -= ((width * 10) / 100);
        // Width loses 10% and height 30%, e.g. 1080 x 1920 becomes 972 x 1344.
        height -= ((height * 30) / 100);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The fragment's own dismissal handling runs first, and the listener runs after every
        // dismissal, including the one caused by a row tap.
        super.onDismiss(dialogInterface);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }
    }

    public final class RadiusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<String> items;
        /**
         * Lets RadiusClickListener reach the dialog's selectedRadius and dismiss it.
         */
        final RadiusPickerDialog picker;

        public RadiusAdapter(ArrayList<String> items) {
            this.items = items;
            this.picker = RadiusPickerDialog.this;
        }

        @Override
        public final int getItemCount() {
            // A null list yields zero rows instead of failing.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public final int getItemViewType(int position) {
            // Null entries get type 1, but onCreateViewHolder ignores the type, and the labels
            // added in onCreateView are never null.
            return this.items.get(position) == null ? 1 : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_raggi, parent, false);
            return new RadiusViewHolder(view);
        }

        // The currently selected radius is shown in red, the others in black.
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RadiusViewHolder holder = (RadiusViewHolder) viewHolder;
            String radius = this.items.get(position);
            // Exact string comparison, so "40 KM" matches only "40 KM", not "40KM".
            boolean selected = radius.equals(RadiusPickerDialog.this.selectedRadius);
            int color = RadiusPickerDialog.this.getResources().getColor(selected ? R.color.cl_rosso : R.color.cl_nero);
            holder.titleText.setTextColor(color);
            holder.titleText.setText(radius);
            // A new listener is attached on each bind because holders are recycled and the
            // listener must refer to the holder that now shows this label.
            holder.itemLayout.setOnClickListener(new RadiusClickListener(this, holder));
        }

        public final class RadiusViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public final RelativeLayout itemLayout;

            public RadiusViewHolder(View view) {
                super(view);
                this.titleText = view.findViewById(R.id.textView12);
                this.itemLayout = view.findViewById(R.id.Item);
            }
        }
    }
}
