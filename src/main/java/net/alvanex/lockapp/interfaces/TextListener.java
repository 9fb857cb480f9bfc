/*
 * Callback receiving a text value once the user has entered it.
 */
package net.alvanex.lockapp.interfaces;

public interface TextListener {
    void onTextEntered(String value);
}
