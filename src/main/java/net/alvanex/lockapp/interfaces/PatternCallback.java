/*
 * Callback receiving a finished pattern as a list of cells, plus changes to a count.
 */
package net.alvanex.lockapp.interfaces;

import java.util.List;

import net.alvanex.lockapp.pattern.PatternView;

public interface PatternCallback {

    void onPatternEntered(List<PatternView.Cell> pattern);

    void onCountChanged(int count);
}
