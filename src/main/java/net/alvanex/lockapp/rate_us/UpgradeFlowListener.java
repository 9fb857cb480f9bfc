/*
 * Button callbacks that the rate-us fragments raise on a listener, after checking it is not null.
 */
package net.alvanex.lockapp.rate_us;

interface UpgradeFlowListener {
    void onUnlockClick();
    void onNotNowClick();
    void onSuccessClick();
    void onNextClick();
    void onRateClick();
}
