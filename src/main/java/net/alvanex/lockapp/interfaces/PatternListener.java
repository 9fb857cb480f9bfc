/*
 * Callback given an entered pattern as PatternView cells and the count of attempts left.
 */
package net.alvanex.lockapp.interfaces;

import java.util.List;

import net.alvanex.lockapp.pattern.PatternView;

public interface PatternListener {
    void onPatternEntered(List<PatternView.Cell> value);
    void onAttemptsChanged(int attemptsNoLeft);
}
