/*
 * Checks that each fixed drawer position NavigationItems reports indexes the item with the
 * matching title in the list buildDrawerItems(false) returns. It also checks that the sticky
 * positions land on the upgrade, free space and intruders items, and that building with true puts
 * the manage title at index 1.
 */
package net.alvanex.lockapp.navigation;

import static org.junit.Assert.assertEquals;

import com.bear.applock.R;

import org.junit.Test;

import java.util.ArrayList;

/** The drawer's position getters, which the main screen navigates by, point at their items. */
public class NavigationItemsTest {

    @Test
    public void positionGettersMatchTheBuiltList() {
        // Built with false, because the expected titles below hold only for that list; with true,
        // index 1 carries the manage title instead, as the last check shows.
        ArrayList<DrawerItem> items = NavigationItems.buildDrawerItems(false);
        int[][] expected = {
                {NavigationItems.getPositionOne(), R.string.drawer_item_upgrade},
                {NavigationItems.getPositionTwo(), R.string.drawer_item_lock_apps},
                {NavigationItems.getPositionThree(), R.string.drawer_item_free_space},
                {NavigationItems.getPositionFive(), R.string.drawer_item_notifications},
                {NavigationItems.getPositionSix(), R.string.drawer_item_intruders},
                {NavigationItems.getPositionSeven(), R.string.drawer_item_themes},
                {NavigationItems.getPositionEight(), R.string.drawer_item_settings},
                {NavigationItems.getPositionNine(), R.string.drawer_item_share},
                {NavigationItems.getPositionTen(), R.string.drawer_item_feedback}};
        // Each pair is a position, then its expected title resource, so a getter that no longer
        // matches after an item is inserted or removed fails here.
        for (int[] pair : expected) {
            assertEquals(pair[1], items.get(pair[0]).titleRes);
        }
        int[] sticky = NavigationItems.getStickyPositions();
        assertEquals(R.string.drawer_item_upgrade, items.get(sticky[0]).titleRes);
        assertEquals(R.string.drawer_item_free_space, items.get(sticky[1]).titleRes);
        assertEquals(R.string.drawer_item_intruders, items.get(sticky[2]).titleRes);
        assertEquals(R.string.manage, NavigationItems.buildDrawerItems(true).get(1).titleRes);
    }
}
