/*
 * Builds the ordered list of navigation drawer rows and gives the fixed index of each row in that
 * list, which depends on whether the new-apps row is left out. The index getters are hard-coded
 * and match only the order used in buildDrawerItems. Adding, removing or reordering a row there
 * means updating every getter after it and the divider positions.
 */
package net.alvanex.lockapp.navigation;

import java.util.ArrayList;

import net.alvanex.lockapp.R;

public class DrawerItems {

    /**
     * Returns a fresh list on each call. With adsRemoved false the list has twelve rows. With
     * adsRemoved true the new-apps row is omitted, which leaves eleven rows and shifts every later
     * row up by one.
     */
    static ArrayList<DrawerItem> buildDrawerItems(boolean adsRemoved) {
        DrawerItem headerItem = new DrawerItem(ItemType.TYPE_HEADER, 0, 0, false, false);
        DrawerItem upgradeItem = new DrawerItem(ItemType.TYPE_SPECIAL_ITEM, R.drawable.ic_navigation_upgrade, R.string.drawer_item_upgrade, false, false);
        DrawerItem lockAppsItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_navigation_lock_apps, R.string.drawer_item_lock_apps, false, false);
        DrawerItem newAppsItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_navigation_new_apps, R.string.drawer_item_new_apps, false, false);
        DrawerItem freeSpaceItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_free_space, R.string.drawer_item_free_space, false, false);
        // Section rows carry a title but no icon, so iconRes is 0, and the header has neither.
        DrawerItem sectionItem = new DrawerItem(ItemType.TYPE_SECTION, 0, R.string.drawer_section, false, false);
        DrawerItem notificationsItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_notifications, R.string.drawer_item_notifications, true, false);
        DrawerItem intrudersItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_intruder_log, R.string.drawer_item_intruders, true, true);
        DrawerItem themesItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_navigation_themes, R.string.drawer_item_themes, false, false);
        DrawerItem settingsItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_navigation_settings, R.string.drawer_item_settings, false, false);
        DrawerItem shareItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_navigation_share, R.string.drawer_item_share, false, false);
        DrawerItem feedbackItem = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, R.drawable.ic_navigation_feedback, R.string.drawer_item_feedback, false, false);

        ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(headerItem);
        items.add(upgradeItem);
        items.add(lockAppsItem);
        if (!adsRemoved) {
            items.add(newAppsItem);
        }
        items.add(freeSpaceItem);
        items.add(sectionItem);
        items.add(notificationsItem);
        items.add(intrudersItem);
        items.add(themesItem);
        items.add(settingsItem);
        items.add(shareItem);
        items.add(feedbackItem);
        return items;
    }

    /**
     * Indices of the upgrade, free space and intruders rows: {1, 4, 7} with adsRemoved false or
     * {1, 3, 6} with adsRemoved true.
     */
    static int[] getDividerPositions(boolean adsRemoved) {
        return new int[]{
                getUpgradePosition(),
                getFreeSpacePosition(adsRemoved),
                getIntrudersPosition(adsRemoved)
        };
    }

    static int getUpgradePosition() {
        return 1;
    }

    static int getLockAppsPosition() {
        return 2;
    }

    /**
     * Returns -1 when adsRemoved, since that row is absent from the list, so callers must check
     * for -1 before using the result as an index.
     */
    static int getNewAppsPosition(boolean adsRemoved) {
        return adsRemoved ? -1 : 3;
    }

    static int getFreeSpacePosition(boolean adsRemoved) {
        return adsRemoved ? 3 : 4;
    }

    /**
     * Skips one index past free space, because the section row holds that index: 5 when
     * adsRemoved, 6 otherwise.
     */
    static int getNotificationsPosition(boolean adsRemoved) {
        return adsRemoved ? 5 : 6;
    }

    static int getIntrudersPosition(boolean adsRemoved) {
        return adsRemoved ? 6 : 7;
    }

    static int getThemesPosition(boolean adsRemoved) {
        return adsRemoved ? 7 : 8;
    }

    static int getSettingsPosition(boolean adsRemoved) {
        return adsRemoved ? 8 : 9;
    }

    static int getSharePosition(boolean adsRemoved) {
        return adsRemoved ? 9 : 10;
    }

    static int getFeedbackPosition(boolean adsRemoved) {
        return adsRemoved ? 10 : 11;
    }
}
