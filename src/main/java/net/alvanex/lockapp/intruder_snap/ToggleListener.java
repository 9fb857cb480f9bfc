/*
 * Callback that reports a toggle's new checked state.
 */
package net.alvanex.lockapp.intruder_snap;

public interface ToggleListener {

    void onToggled(boolean checked);
}
