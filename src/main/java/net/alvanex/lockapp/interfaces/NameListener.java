package net.alvanex.lockapp.interfaces;

/**
 * Interface to get notified when the name has been set up
 */
public interface NameListener {

    /**
     * IntroActivity saves userName and passes it to the intro fragments that are added.
     */
    void onNameChanged(String userName);
}
