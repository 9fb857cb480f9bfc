package net.alvanex.lockapp.interfaces;

/**
 * Interface to get notified when a code has been setup
 */
public interface CodeListener {

    /**
     * newCode is the code just entered; IntroActivity stores it as the password.
     */
    void onCodeChanged(String newCode);
}
