/*
 * Callbacks for choosing an attempts count and tapping its header label.
 */
package net.alvanex.lockapp.intruder_snap;

public interface IntruderAttemptsListener {
    void onAttemptsSelected(int attempts);

    void onAttemptsClicked();
}
