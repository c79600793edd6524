package app.model;

import app.xml.XmlNode;

/** One app's entry in the version list: the current version code and whether updating is required. */
public final class AppVersionInfo {
    public final String version;
    public final boolean updateRequired;

    /**
     * Both values are kept as given. Nothing here compares them with an installed version.
     */
    public AppVersionInfo(XmlNode tree) {
        version = tree.getString("version");
        updateRequired = tree.getBoolean("updateRequired");
    }
}
