/*
 * Three tap callbacks, each leading to a different purchase path in UpgradeActivity.
 */
package net.alvanex.lockapp.upgrade;

/**
 * Purchase choices from UpgradeFragment's offer cards, answered by the host UpgradeActivity.
 */
public interface UpgradeListener {
    void onMonthlyClicked();
    void onYearlyClicked();
    void onPlusClicked();
}
