/*
 * Marker type for every kind of row the cleaner adapter lists.
 */
package net.alvanex.lockapp.cleaner;

public interface ListItem {
}
