/*
 * Tracks a drag over a 3x3 grid. Each touch point is matched to an undrawn cell centre, skipped
 * middle cells are filled in, and the ordered cells go to the listener as started, cell-added,
 * detected or cleared events. The drawn matrix mirrors the pattern list, so a cell is used at most
 * once, and clearPattern resets both together with the colour. onDraw joins the cell centres,
 * extends the line to the finger while drawing, and shows no progress in stealth mode.
 */
package net.alvanex.lockapp.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid on which the user draws a pattern. A cell is added when the finger comes near its
 * centre; a cell lying halfway on a straight line between the last cell and the new one is added
 * first. The drawn cells are reported through {@link PatternListener}.
 */
public class PatternView extends View {

  /**
   * One cell of the grid. There is one instance per cell, so cells compare by identity.
   */
  public static class Cell {
    /**
     * Built once when the class loads; every Cell in use comes from here.
     */
    private static final Cell[][] CELLS = new Cell[3][3];
    static {
      for (int row = 0; row < 3; row++) {
        for (int column = 0; column < 3; column++) {
          CELLS[row][column] = new Cell(row, column);
        }
      }
    }

    private final int row;
    private final int column;

    private Cell(int row, int column) {
      this.row = row;
      this.column = column;
    }

    public int getRow() {
      return row;
    }

    public int getColumn() {
      return column;
    }

    /**
     * Row and column must each be 0 to 2, or the array lookup throws.
     */
    public static Cell of(int row, int column) {
      return CELLS[row][column];
    }
  }

  /** How the drawn path is coloured. */
  public enum DisplayMode {
    Correct, Wrong
  }

  public interface PatternListener {
    void onPatternStarted();

    void onPatternCleared();

    void onPatternCellAdded(List<Cell> pattern);

    void onPatternDetected(List<Cell> pattern);
  }

  private static final int COLOR_DOT = Color.GRAY;
  private static final int COLOR_CORRECT = 0xFF1E88E5;
  private static final int COLOR_WRONG = 0xFFE53935;

  /**
   * Capacity 9, since a pattern holds each of the nine cells at most once.
   */
  private final ArrayList<Cell> pattern = new ArrayList<>(9);
  private final boolean[][] drawn = new boolean[3][3];
  private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();

  private PatternListener listener;
  private DisplayMode displayMode = DisplayMode.Correct;
  private boolean inStealthMode;
  private boolean inputEnabled = true;
  private boolean patternInProgress;
  /**
   * The last touch point, used to draw the trailing line while a pattern is in progress.
   */
  private float inProgressX;
  private float inProgressY;

  public PatternView(Context context) {
    this(context, null);
  }

  public PatternView(Context context, AttributeSet attrs) {
    super(context, attrs);
    pathPaint.setStyle(Paint.Style.STROKE);
    pathPaint.setStrokeCap(Paint.Cap.ROUND);
    pathPaint.setStrokeJoin(Paint.Join.ROUND);
  }

  public void setOnPatternListener(PatternListener listener) {
    this.listener = listener;
  }

  public void setInStealthMode(boolean inStealthMode) {
    this.inStealthMode = inStealthMode;
    invalidate();
  }

  /**
   * While this is off, onTouchEvent returns false, so the view ignores the gesture.
   */
  public void setInputEnabled(boolean inputEnabled) {
    this.inputEnabled = inputEnabled;
  }

  public void setDisplayMode(DisplayMode displayMode) {
    this.displayMode = displayMode;
    invalidate();
  }

  public void clearPattern() {
    pattern.clear();
    for (boolean[] row : drawn) Arrays.fill(row, false);
    patternInProgress = false;
    displayMode = DisplayMode.Correct;
    invalidate();
  }

  private float cellWidth() {
    return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
  }

  private float cellHeight() {
    return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
  }

  private float centerX(int column) {
    return getPaddingLeft() + (column + 0.5f) * cellWidth();
  }

  private float centerY(int row) {
    return getPaddingTop() + (row + 0.5f) * cellHeight();
  }

  /** Returns the undrawn cell whose centre is near (x, y), or null. */
  private Cell cellAt(float x, float y) {
    // On a 300 px square grid with no padding, cells are 100 px, centres sit at 50, 150 and 250,
    // and the hit radius is 30 px. Circles of this size never overlap, because centres are a full
    // cell apart.
    float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 3; column++) {
        if (!drawn[row][column] && Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
          return Cell.of(row, column);
        }
      }
    }
    return null;
  }

  private void addCell(Cell cell) {
    drawn[cell.getRow()][cell.getColumn()] = true;
    pattern.add(cell);
    if (listener != null) listener.onPatternCellAdded(pattern);
  }

  private void detectAndAddHit(float x, float y) {
    Cell cell = cellAt(x, y);
    if (cell == null) return;
    // The first hit, not ACTION_DOWN, starts a pattern, so a drag that begins between cells starts
    // when it reaches one.
    if (!patternInProgress) {
      patternInProgress = true;
      displayMode = DisplayMode.Correct;
      if (listener != null) listener.onPatternStarted();
    }
    if (!pattern.isEmpty()) {
      // On a 3x3 grid, a straight line passes over a cell only when both steps are even
      Cell last = pattern.get(pattern.size() - 1);
      int rowStep = cell.getRow() - last.getRow();
      int columnStep = cell.getColumn() - last.getColumn();
      if (rowStep % 2 == 0 && columnStep % 2 == 0) {
        // For example, last (0,0) and new (2,2) give steps 2 and 2 and add (1,1); (0,0) to (0,2)
        // adds (0,1); (0,0) to (1,2) has an odd step and adds nothing.
        Cell middle = Cell.of(last.getRow() + rowStep / 2, last.getColumn() + columnStep / 2);
        // A middle cell that is already drawn is not added again.
        if (!drawn[middle.getRow()][middle.getColumn()]) addCell(middle);
      }
    }
    addCell(cell);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!inputEnabled || !isEnabled()) return false;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Every touch-down starts from an empty grid.
        clearPattern();
        detectAndAddHit(event.getX(), event.getY());
        // Reports a clear when the finger lands away from every cell.
        if (!patternInProgress && listener != null) listener.onPatternCleared();
        break;
      case MotionEvent.ACTION_MOVE:
        // Batched intermediate points are checked too, so a quick swipe cannot skip a cell between
        // samples.
        for (int i = 0; i < event.getHistorySize(); i++) {
          detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        detectAndAddHit(event.getX(), event.getY());
        break;
      case MotionEvent.ACTION_UP:
        if (patternInProgress) {
          patternInProgress = false;
          // Passes the view's own list, which the next clearPattern empties, so a listener that
          // keeps the cells must copy them.
          if (listener != null) listener.onPatternDetected(pattern);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        // A cancel with nothing drawn reports nothing.
        if (patternInProgress) {
          clearPattern();
          if (listener != null) listener.onPatternCleared();
        }
        break;
    }
    inProgressX = event.getX();
    inProgressY = event.getY();
    invalidate();
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // With 100 px cells the path is 8 px wide, and dots have a radius of 12 px when drawn and 6 px
    // otherwise.
    float size = Math.min(cellWidth(), cellHeight());
    int pathColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
    // In stealth mode neither the path nor the dot highlights are drawn, so the grid looks
    // untouched.
    if (!inStealthMode && !pattern.isEmpty()) {
      path.rewind();
      for (int i = 0; i < pattern.size(); i++) {
        Cell cell = pattern.get(i);
        if (i == 0) path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
        else path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
      }
      if (patternInProgress) path.lineTo(inProgressX, inProgressY);
      pathPaint.setColor(pathColor);
      pathPaint.setStrokeWidth(size * 0.08f);
      canvas.drawPath(path, pathPaint);
    }
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 3; column++) {
        boolean shown = drawn[row][column] && !inStealthMode;
        dotPaint.setColor(shown ? pathColor : COLOR_DOT);
        canvas.drawCircle(centerX(column), centerY(row), size * (shown ? 0.12f : 0.06f), dotPaint);
      }
    }
  }
}
