/*
 * Callback for each stage of pattern input: start, progress, completion, clearing and error.
 */
package net.alvanex.lockapp.interfaces;

public interface PatternStateListener {

    void onPatternStart();

    void onPatternProgress();

    void onPatternComplete();

    void onPatternCleared();

    void onPatternError();
}
