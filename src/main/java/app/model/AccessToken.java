/*
 * Reads an access token node from a parsed XML tree, keeping the token string and its validTo
 * value as final fields for callers.
 */
package app.model;

import app.xml.XmlNode;

public final class AccessToken {
    public final String token;
    public final String validTo;

    public AccessToken(XmlNode tree) {
        boolean valid = tree.getBoolean("valid");
        boolean enabled = tree.getBoolean("enabled");
        token = tree.getString("token");
        String uuid = tree.getString("uuid");
        String validFrom = tree.getString("validFrom");
        validTo = tree.getString("validTo");
    }
}
