/*
 * Enumerates four row kinds: header, section, special item and default item.
 */
package net.alvanex.lockapp.navigation;

enum DrawerItemType {

    TYPE_HEADER,
    TYPE_SECTION,
    TYPE_SPECIAL_ITEM,
    TYPE_DEFAULT_ITEM,
}
