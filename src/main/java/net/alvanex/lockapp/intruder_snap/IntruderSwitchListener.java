/*
 * Callback reporting the header switch's new on or off state.
 */
package net.alvanex.lockapp.intruder_snap;

public interface IntruderSwitchListener {
    void onToggle(boolean enabled);
}
