/*
 * Tests PatternView touch handling on a 300 by 300 layout, where the three by three cells sit 100
 * px apart, and also the PatternUtils string and hash forms of the result. A listener records each
 * callback in order, so tests can check both the cells and the sequence of events.
 */
package net.alvanex.lockapp.pattern;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternViewTest {
  private PatternView view;
  private final List<String> events = new ArrayList<>();
  /**
   * Copied in onPatternDetected, so later changes to the view's own list do not affect the
   * assertions.
   */
  private List<PatternView.Cell> detected;

  @Before
  public void setUp() {
    view = new PatternView(RuntimeEnvironment.getApplication());
    int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
    view.measure(size, size);
    view.layout(0, 0, 300, 300); // cell centres at 50, 150, 250
    view.setOnPatternListener(new PatternView.PatternListener() {
      @Override public void onPatternStarted() { events.add("started"); }
      @Override public void onPatternCleared() { events.add("cleared"); }
      @Override public void onPatternCellAdded(List<PatternView.Cell> pattern) { events.add("added"); }
      @Override public void onPatternDetected(List<PatternView.Cell> pattern) {
        events.add("detected");
        detected = new ArrayList<>(pattern);
      }
    });
  }

  /**
   * Takes x,y pairs: the first becomes DOWN and the rest MOVE, and an UP is sent at the last
   * point; event times step by the array index, so they keep increasing.
   */
  private void draw(float... xy) {
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < xy.length; i += 2) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP,
        xy[xy.length - 2], xy[xy.length - 1], 0));
  }

  @Test
  public void drawnPathGivesCellsWithPassedOverOnes_andItsStoredHash() {
    // (0,0) down to (2,0) (the last one off centre), a point between cells, then jumps to (2,2)
    // and (0,2): the cells passed over, (2,1) and (1,2), are added in order
    draw(50, 50, 50, 150, 60, 240, 100, 200, 250, 250, 250, 50);

    // Cell.of takes row then column, as the point at x 50, y 150 giving of(1, 0) shows; seven
    // cells mean seven added events between started and detected.
    List<PatternView.Cell> expected = Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 0),
        PatternView.Cell.of(2, 0), PatternView.Cell.of(2, 1), PatternView.Cell.of(2, 2),
        PatternView.Cell.of(1, 2), PatternView.Cell.of(0, 2));
    assertEquals(expected, detected);
    assertEquals(Arrays.asList("started", "added", "added", "added", "added", "added", "added", "added",
        "detected"), events);

    // The stored form must turn back into the same cells, and the hash is compared with a fixed
    // value, so any change to either encoding shows up here.
    String stored = PatternUtils.patternToString(detected);
    assertEquals("AAMGBwgFAg==", stored);
    assertEquals(detected, PatternUtils.stringToPattern(stored));
    assertEquals("YYtYmqmN/udD5xIJE6BmWkpegxc=", PatternUtils.hashPatternString(detected));
  }

  @Test
  public void inputDisabledIgnoresTouches() {
    // With input off, no listener callback fires at all, not even started.
    view.setInputEnabled(false);
    draw(50, 50, 150, 50, 250, 50, 250, 150);
    assertEquals(Arrays.asList(), events);
  }
}
