/*
 * Marker row with no fields; only its type carries meaning.
 */
package net.alvanex.lockapp.cleaner;

public class PermissionHeadingItem implements ListItem {
    public PermissionHeadingItem() {
    }
}
