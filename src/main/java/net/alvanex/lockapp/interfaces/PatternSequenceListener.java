package net.alvanex.lockapp.interfaces;

import java.util.List;

import net.alvanex.lockapp.pattern.PatternView;

/**
 * Interface to get notified when a pattern has been completed
 */
public interface PatternSequenceListener {

    void onPatternCompleted(List<PatternView.Cell> cellList);

    /**
     * Returns nothing; IntroActivity's implementation only turns off pager swiping.
     */
    void getStatusBarColor();

    void onPatternCancelled();

    void onPatternReset();
}
