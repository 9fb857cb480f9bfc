/*
 * Callback for a pattern gesture: start, clear, error, and completion with the list of PatternView
 * cells drawn.
 */
package net.alvanex.lockapp.interfaces;

import java.util.List;

import net.alvanex.lockapp.pattern.PatternView;

public interface PatternCallbacks {
    public void onPatternStart();
    public void onPatternCleared();
    public void onPatternComplete(List<PatternView.Cell> pattern);
    public void onPatternError();
}
