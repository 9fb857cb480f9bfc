/*
 * Callback receiving a string value the user has selected from a choice.
 */
package net.alvanex.lockapp.interfaces;

public interface StringListener {
    void onStringSelected(String value);
}
