/*
 * Carries no data; its type alone makes the adapter show the usage-access prompt.
 */
package net.alvanex.lockapp.cleaner;

public class PermissionHeaderItem implements ListItem {
}
