package app.model;

import app.xml.XmlNode;

/** The hold-at-depot option: whether it is offered, the depot, and its notes. */
public final class Route {
    public final boolean available;
    public BranchDetail depot;
    public final String notes;

    /**
     * depot stays null when the node has none, whatever available says.
     */
    public Route(XmlNode tree) {
        available = tree.getBoolean("available");
        XmlNode depotNode = tree.getNode("depot");
        if (depotNode != null) {
            depot = new BranchDetail(depotNode);
        }
        notes = tree.getString("notes");
    }
}
