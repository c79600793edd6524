/*
 * Shows a titled message in a dialog whose width is 90% of the screen width. newInstance stores
 * the title and text as arguments under "titolo" and "testo". onCreateView reads those arguments
 * back into the inflated layout, so the fragment must be created through newInstance. onStart then
 * resizes the window and lets a touch outside close the dialog.
 */
package app.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brt.AppUtils;

import com.gecod.bartolini.activity.R;

public final class InfoDialogFragment extends DialogFragment {
    public TextView titolo;

    public static InfoDialogFragment newInstance(String titolo, String text) {
        Bundle args = new Bundle();
        args.putString("titolo", titolo);
        args.putString("testo", text);
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = AppUtils.inflater.inflate(R.layout.layout_dialog_info_spedizione, null);
        this.titolo = root.findViewById(R.id.info_titolo);
        ((TextView) root.findViewById(R.id.text)).setText(getArguments().getString("testo"));
        this.titolo.setText(getArguments().getString("titolo"));
        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
        int w = getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Integer percentage cut of 10%, e.g. a 1080 px display gives 1080 - 108 = 972 px, while
        // the height follows the content.
        w -= (w * 10) / 100;
        getDialog().getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }
}
