/*
 * Callback receiving a new integer index whenever the index changes.
 */
package net.alvanex.lockapp.interfaces;

public interface IndexListener {
	public void onIndexChanged(int index);
}
