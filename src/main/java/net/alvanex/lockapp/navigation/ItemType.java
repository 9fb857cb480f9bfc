/*
 * Row kinds of the navigation drawer list built by NavigationItems.
 */
package net.alvanex.lockapp.navigation;

enum ItemType {
    TYPE_HEADER,
    TYPE_SECTION,
    TYPE_SPECIAL_ITEM,
    TYPE_DEFAULT_ITEM;
}
