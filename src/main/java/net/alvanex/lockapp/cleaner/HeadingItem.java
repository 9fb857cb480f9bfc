/*
 * Row holding a section title placed before each usage group.
 */
package net.alvanex.lockapp.cleaner;

public class HeadingItem implements ListItem {
    public String title;

    public HeadingItem(String title) {
        this.title = title;
    }
}
