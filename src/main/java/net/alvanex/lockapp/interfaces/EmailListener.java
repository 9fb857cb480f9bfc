/*
 * Callback receiving the current email text each time it changes.
 */
package net.alvanex.lockapp.interfaces;

public interface EmailListener {
	void onEmailChanged(String value);
}
