/*
 * A plain holder for one listed app's name, icon source and link, filled by the setters during
 * JSON parsing and read by the adapter.
 */
package com.bramerel.clubphoto.playApps;

public class AppItem {

    String icon;
    String name;
    String link;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
