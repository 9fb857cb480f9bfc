/*
 * Callback that asks its host to request a permission and reports each new attempt count.
 */
package net.alvanex.lockapp.intruder_snap;

public interface AttemptsListener {

	void requestPermission();

	void onAttemptsChanged(int attemptsCount);
}
