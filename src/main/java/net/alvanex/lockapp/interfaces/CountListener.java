/*
 * Callback told each new count and told when the count is cleared.
 */
package net.alvanex.lockapp.interfaces;

public interface CountListener {
	void onCountChanged(int count);
	void onCleared();
}
