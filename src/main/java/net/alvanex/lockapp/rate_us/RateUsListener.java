/*
 * Callbacks the rate-us fragments fire into their host activity when buttons are tapped.
 */
package net.alvanex.lockapp.rate_us;

interface RateUsListener {
    void onFreeTrialConfirmed();
    void onSuccessFinished();
    void onRatePopupRequested();
    void onRateRequested();
    void onOfferDismissed();
}
