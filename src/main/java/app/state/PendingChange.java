package app.state;

import app.model.BranchDetail;
import app.model.PudoLocation;

/**
 * What the user is changing on a shipment in flight: the chosen pickup point or depot, and the
 * requested date ("yyyy-MM-dd") and time ("HH.mm"). kind is 1 for a change begun from a search.
 */
public final class PendingChange {
    public final int kind;
    public PudoLocation selectedPudo;
    public BranchDetail selectedDepot;
    public String date;
    public String time;

    public PendingChange(int kind) {
        this.kind = kind;
    }

    /**
     * Returns date exactly as assigned, which is null until something sets it.
     */
    public String getRequiredDate() {
        return date;
    }
}
