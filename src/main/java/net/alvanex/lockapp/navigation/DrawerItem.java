/*
 * Holds one drawer row's data: its kind, its icon and title resource ids, and two boolean flags,
 * badge and indicator.
 */
package net.alvanex.lockapp.navigation;

class DrawerItem {

    ItemType type;
    int iconRes;
    int titleRes;
    boolean hasBadge;
    boolean hasIndicator;

    DrawerItem(ItemType type, int iconRes, int titleRes, boolean hasBadge, boolean hasIndicator) {
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.hasBadge = hasBadge;
        this.hasIndicator = hasIndicator;
    }
}
