/*
 * Row kinds carried by UpgradeCard; UpgradeCardAdapter gives a tap action only to
 * TYPE_UPGRADE_YEAR.
 */
package net.alvanex.lockapp.upgrade;

/**
 * Kinds of rows on the upgrade screen. TYPE_UPGRADE_YEAR is the status card of a user who already
 * has Plus; the others describe one Plus feature each.
 */
public enum CardType {
    TYPE_UPGRADE_YEAR,
    TYPE_UPGRADE_BEAR,
    TYPE_PROTECT_NOTIFICATIONS,
    TYPE_INTRUDER_SNAP,
    TYPE_ADS,
    TYPE_INVISIBLE_PATTERN,
    TYPE_SECRET_PROTECTION,
    TYPE_RANDOM_KEYBOARD,
    TYPE_SNOOZE
}
