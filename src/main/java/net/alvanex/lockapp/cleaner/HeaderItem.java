/*
 * A list row holding a section title shown between usage groups.
 */
package net.alvanex.lockapp.cleaner;

public class HeaderItem implements ListItem {

    public String title;

    public HeaderItem(String title) {
        this.title = title;
    }
}
