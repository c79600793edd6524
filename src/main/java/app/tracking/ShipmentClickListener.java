/*
 * Handles taps on a shipment's address and branch buttons for ShipmentDetailFragment. Action 0
 * sends option "4" for the shipment and opens PudoEditFragment in its "indirizzo" flow on the
 * owner's frameContent. Any other action starts the owner's FilialeInfoTask, keyed by the
 * shipment's tracking type.
 */
package app.tracking;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gecod.bartolini.activity.R;

import app.brt.AppGlobals;
import app.brt.AppUtils;

public final class ShipmentClickListener implements View.OnClickListener {
    public final int action;
    public final ShipmentDetailFragment owner;

    public ShipmentClickListener(ShipmentDetailFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Unlike the pickup path in ServiceClickListener, no depot is required and an
                // empty id is sent.
                owner.sendOptionRequest(owner.shipmentValue, AppUtils.generateRandomId(), "4", false, "");

                Fragment editFragment = new PudoEditFragment();
                Bundle arguments = new Bundle();
                // "caller" tells PudoEditFragment which flow opened it.
                arguments.putString("caller", "indirizzo");
                editFragment.setArguments(arguments);

                FragmentManager manager = owner.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frameContent, editFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            }
            default:
                // "BRTcode" maps to "B" and "Numero Spedizione" to "N", e.g. value X gives
                // prenotaRitiroUrl + "/B/X"; any other type, such as "Spedizione mittente", does
                // nothing.
                if (owner.shipmentType.equals("BRTcode")) {
                    owner.new FilialeInfoTask("B", owner.shipmentValue, AppGlobals.prenotaRitiroUrl + "/B/" + owner.shipmentValue).execute();

                } else if (owner.shipmentType.equals("Numero Spedizione")) {
                    owner.new FilialeInfoTask("N", owner.shipmentValue, AppGlobals.prenotaRitiroUrl + "/N/" + owner.shipmentValue).execute();

                }
            }
        }
    }
