/*
 * Callback with two outcomes, called when a confirmation is accepted or cancelled.
 */
package net.alvanex.lockapp.interfaces;

public interface ConfirmListener {

    void onConfirmed();

    void onCancelled();
}
