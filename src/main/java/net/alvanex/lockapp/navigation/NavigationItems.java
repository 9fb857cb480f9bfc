/*
 * Builds the navigation drawer's rows in a fixed order and gives their indexes as constants. The
 * rows are header 0, Get Premium 1, Lock Apps 2, Free Space 3, section title 4, Notifications 5,
 * Intruder Log 6, Themes 7, Settings 8, Share 9 and Help & Feedback 10. The position getters stay
 * correct only while buildDrawerItems keeps that order.
 */
package net.alvanex.lockapp.navigation;

import com.bear.applock.R;

import java.util.ArrayList;

public class NavigationItems {

    static ArrayList<DrawerItem> buildDrawerItems(boolean isFirstLaunchAfterInstallingPremiumVersion) {

        ArrayList<DrawerItem> drawerItems = new ArrayList<>();

        // Header
        DrawerItem item = new DrawerItem(ItemType.TYPE_HEADER, 0, 0, false, false);
        drawerItems.add(item);

        // Get Premium
        int iconResource = R.drawable.ic_navigation_upgrade;
        // The row stays the same either way; only its title switches between the manage and
        // upgrade strings.
        int titleResource = (isFirstLaunchAfterInstallingPremiumVersion) ? R.string.manage : (R.string.drawer_item_upgrade);
        item = new DrawerItem(ItemType.TYPE_SPECIAL_ITEM, iconResource, titleResource, false, false);
        drawerItems.add(item);

        // Lock Apps
        iconResource = R.drawable.ic_navigation_lock_apps;
        titleResource = R.string.drawer_item_lock_apps;
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, false, false);
        drawerItems.add(item);

        // Free Space
        iconResource = R.drawable.ic_free_space;
        titleResource = R.string.drawer_item_free_space;
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, false, false);
        drawerItems.add(item);

        // Section Title
        titleResource = R.string.drawer_section;
        // The section row passes 0 for its icon; the header row above passes 0 for both icon and
        // title.
        item = new DrawerItem(ItemType.TYPE_SECTION, 0, titleResource, false, false);
        drawerItems.add(item);

        // Notifications item
        iconResource = R.drawable.ic_notifications;
        titleResource = R.string.drawer_item_notifications;
        // Only this row and Intruder Log pass true as the first flag, and only Intruder Log passes
        // true as the second.
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, true, false);
        drawerItems.add(item);

        // Intruder Log
        iconResource = R.drawable.ic_intruder_log;
        titleResource = R.string.drawer_item_intruders;
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, true, true);
        drawerItems.add(item);

        // Themes
        iconResource = R.drawable.ic_navigation_themes;
        titleResource = R.string.drawer_item_themes;
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, false, false);
        drawerItems.add(item);

        // Settings
        iconResource = R.drawable.ic_navigation_settings;
        titleResource = R.string.drawer_item_settings;
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, false, false);
        drawerItems.add(item);

        // Share
        iconResource = R.drawable.ic_navigation_share;
        titleResource = R.string.drawer_item_share;
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, false, false);
        drawerItems.add(item);

        // Help & Feedback
        iconResource = R.drawable.ic_navigation_feedback;
        titleResource = R.string.drawer_item_feedback;
        item = new DrawerItem(ItemType.TYPE_DEFAULT_ITEM, iconResource, titleResource, false, false);
        drawerItems.add(item);

        return drawerItems;
    }

    /**
     * Positions 1, 3 and 6 are the Get Premium, Free Space and Intruder Log rows.
     */
    static int[] getStickyPositions() {
        return new int[] {
                getPositionOne(),
                getPositionThree(),
                getPositionSix()
        };
    }

    /**
     * Each getter returns a fixed index into the list from buildDrawerItems; there are no getters
     * for 0 or 4, the header and section rows.
     */
    static int getPositionOne() {
        return 1;
    }

    static int getPositionTwo() {
        return 2;
    }

    static int getPositionThree() {
        return 3;
    }

    static int getPositionFive() {
        return 5;
    }

    static int getPositionSix() {
        return 6;
    }

    static int getPositionSeven() {
        return 7;
    }

    static int getPositionEight() {
        return 8;
    }

    static int getPositionNine() {
        return 9;
    }

    static int getPositionTen() {
        return 10;
    }
}
