/*
 * Callback invoked with the intruder record that the user selected.
 */
package net.alvanex.lockapp.intruder_snap;

public interface IntruderSelectListener {

	void onIntruderSelected(IntruderRecord item);
}
