/*
 * Callback told when its subject is shown and when it is hidden.
 */
package net.alvanex.lockapp.interfaces;

public interface VisibilityListener {
	void onShown();

	void onHidden();
}
