/*
 * A callback pair that UpgradeCardAdapter invokes from its row click listeners.
 */
package net.alvanex.lockapp.upgrade;

/**
 * Taps on UpgradeCardAdapter's rows: the subscription status card and the special-offer card.
 */
public interface UpgradeCardListener {
    void onYearlyCardClicked();
    void onSpecialOfferBound();
}
