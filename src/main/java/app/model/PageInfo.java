/*
 * Holds a page id and title, either left null by the no-argument constructor or read from idPagina
 * and Titolo in an XML node.
 */
package app.model;

import app.xml.XmlNode;

public final class PageInfo {
    public String pageId;
    public String title;

    public PageInfo() {}

    public PageInfo(XmlNode tree) {
        pageId = tree.getString("idPagina");
        title = tree.getString("Titolo");
    }
}
