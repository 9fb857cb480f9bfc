/*
 * Callback told when the soft keyboard is shown and when hidden.
 */
package net.alvanex.lockapp.interfaces;

public interface KeyboardListener {
    public void onKeyboardShown();
    public void onKeyboardHidden();
}
