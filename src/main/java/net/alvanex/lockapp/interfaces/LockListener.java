/*
 * Serializable callback for lock, unlock and reset events, so implementations can go where a
 * Serializable value is needed.
 */
package net.alvanex.lockapp.interfaces;

import java.io.Serializable;

public interface LockListener extends Serializable {

    void onLocked();

    void onUnlocked();

    void onReset();
}
