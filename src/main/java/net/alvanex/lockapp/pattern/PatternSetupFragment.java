/*
 * Runs a two-round pattern setup: the user draws a pattern of at least minPatternSize cells, then
 * draws it again to confirm, after which its hash is stored and the host is told. PatternView
 * reports each finished drawing to onPatternDetected, which picks the next Stage, and setStage
 * applies that stage's button states, input lock and any delayed wipe. The current stage and the
 * first drawing live in fields and survive recreation through the saved-instance bundle. Callbacks
 * are optional, since every use is null-checked.
 */
package net.alvanex.lockapp.pattern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.PatternCallbacks;
import net.alvanex.lockapp.util.PasswordStore;

/**
 * Implements the pattern setup UI that an activity can present to users to
 * setup a new pattern
 */
public class PatternSetupFragment extends PatternBaseFragment implements PatternView.PatternListener {
  private PatternCallbacks callback;
  
  public void setCallbacks(PatternCallbacks callback) {
    this.callback = callback;
  }

  public PatternSetupFragment() { }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Must run first: the base class binds patternView and the buttons used below.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    
    minPatternSize = getMinPatternSize();
    patternView.setOnPatternListener(this);
    leftButton.setVisibility(View.GONE);
    rightButton.setVisibility(View.GONE);

    if (savedInstanceState == null) {
      setStage(Stage.Draw);
    } else {
      final String inputPattern = savedInstanceState.getString(KEY_PATTERN);
      if (inputPattern != null) {
        pattern = PatternUtils.stringToPattern(inputPattern);
      }
      // The stage was saved by its ordinal, so reordering the Stage constants would restore the
      // wrong stage from an older bundle.
      setStage(Stage.values()[savedInstanceState.getInt(KEY_STAGE)]);
    }
    
    return view;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_STAGE, stage.ordinal());
    // No pattern exists before the first valid drawing, which is why restoring null-checks the
    // key.
    if (pattern != null) {
      outState.putString(KEY_PATTERN, PatternUtils.patternToString(pattern));
    }
  }

  private static final String KEY_STAGE = "stage";
  private static final String KEY_PATTERN = "pattern";

  private enum ForwardButtonState {
    Continue(R.string.pl_continue, true),
    ContinueDisabled(R.string.pl_continue, false),
    Confirm(R.string.pl_confirm, true),
    ConfirmDisabled(R.string.pl_confirm, false);

    public final int labelRes;
    public final boolean enabled;

    ForwardButtonState(int labelRes, boolean enabled) {
      this.labelRes = labelRes;
      this.enabled = enabled;
    }
  }

  private enum LeftButtonState {
    Cancel(R.string.pl_cancel, true),
    CancelDisabled(R.string.pl_cancel, false),
    Redraw(R.string.pl_redraw, true),
    RedrawDisabled(R.string.pl_redraw, false);

    public final int labelRes;
    public final boolean enabled;

    LeftButtonState(int labelRes, boolean enabled) {
      this.labelRes = labelRes;
      this.enabled = enabled;
    }
  }

  /**
   * Each stage fixes the prompt, both button states and whether the grid takes input; DrawValid
   * and ConfirmCorrect lock input so the recorded or confirmed drawing stays put.
   */
  private enum Stage {    
    Draw(
        R.string.pl_draw_pattern,
        LeftButtonState.Cancel,
        ForwardButtonState.ContinueDisabled,
        true),
    
    DrawTooShort(
        R.string.pl_pattern_too_short,
        LeftButtonState.Redraw,
        ForwardButtonState.ContinueDisabled,
        true),

    DrawValid(
        R.string.pl_pattern_recorded,
        LeftButtonState.Redraw,
        ForwardButtonState.Continue,
        false),

    Confirm(
        R.string.intro_confirm_pattern_snackbar_text,
        LeftButtonState.Cancel,
        ForwardButtonState.ConfirmDisabled,
        true),
    
    ConfirmWrong(
        R.string.pl_wrong_pattern,
        LeftButtonState.Cancel,
        ForwardButtonState.ConfirmDisabled,
        true),
    
    ConfirmCorrect(
        R.string.pl_pattern_confirmed,
        LeftButtonState.Cancel,
        ForwardButtonState.Confirm,
        false);

    public final int labelRes;
    public final LeftButtonState leftButton;
    public final ForwardButtonState rightButton;
    public final boolean inputEnabled;

    Stage(int labelRes, LeftButtonState leftButton, ForwardButtonState rightButton, boolean inputEnabled) {
      this.labelRes = labelRes;
      this.leftButton = leftButton;
      this.rightButton = rightButton;
      this.inputEnabled = inputEnabled;
    }
  }
  
  private Stage stage;
  private List<PatternView.Cell> pattern;
  private int minPatternSize;
  
  /**
   * The fixed fields are applied before the switch, so buttons and input lock always match the new
   * stage even when no extra step follows.
   */
  private void setStage(Stage stage) {
    Stage previousStage = this.stage;
    this.stage = stage;
    leftButton.setText(this.stage.leftButton.labelRes);
    leftButton.setEnabled(this.stage.leftButton.enabled);
    rightButton.setText(this.stage.rightButton.labelRes);
    rightButton.setEnabled(this.stage.rightButton.enabled);
    patternView.setInputEnabled(this.stage.inputEnabled);

    // Stages that ask for a drawing schedule a wipe a second later, and the two error stages first
    // paint the drawing as wrong; DrawValid and ConfirmCorrect get no case, leaving the pattern
    // visible.
    switch (this.stage) {
      case Draw:
        clearPatternDelayed();
        break;

      case DrawTooShort:
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        clearPatternDelayed();
        break;

      case Confirm:
        clearPatternDelayed();
        break;

      case ConfirmWrong:
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        clearPatternDelayed();
        break;
    }
  }
  
  /**
   * Protected so a subclass can change the minimum; with 4, a three-cell drawing goes to
   * DrawTooShort.
   */
  protected int getMinPatternSize() {
    return 4;
  }

  /**
   * Saves the hash of the pattern.
   */
  protected void savePattern(List<PatternView.Cell> pattern) {
    // Only the Base64 SHA-1 hash is stored, never the cell sequence; getActivity() is used
    // unchecked, so the fragment must be attached.
    String savedPattern = PatternUtils.hashPatternString(pattern);

    PasswordStore.setPattern(getActivity(), savedPattern);

    AnalyticsEvents.logIntroSecurityCodeSetup((BearLockApplication) getActivity().getApplication(), "pattern");
  }

  // Handlers for PatternView events

  @Override
  public void onPatternStarted() {
    // Do not clear the pattern view upon new pattern. Clear it when at the next event.
    clearPattern();
    // Resets the Wrong colour left by DrawTooShort or ConfirmWrong so the new stroke draws
    // normally.
    patternView.setDisplayMode(PatternView.DisplayMode.Correct);

    // Disable the buttons
    leftButton.setEnabled(false);
    // Both stay disabled while drawing; the next setStage call restores them from the stage.
    rightButton.setEnabled(false);
  }

  @Override
  public void onPatternCleared() {
    clearPattern();
  }

  @Override
  public void onPatternCellAdded(List<PatternView.Cell> pattern) {

  }

  @Override
  public void onPatternDetected(List<PatternView.Cell> pattern) {
    // Example: in Draw a 3-cell drawing moves to DrawTooShort, a 5-cell one is stored and moves to
    // Confirm. In Confirm, List.equals compares cell by cell in order, so the same cells drawn in
    // another order go to ConfirmWrong.
    switch (stage) {
      case Draw:
      case DrawTooShort:
        if (pattern.size() < minPatternSize) {
          setStage(Stage.DrawTooShort);
        } else {
          // Copied so later changes to the passed list cannot alter the stored first drawing.
          this.pattern = new ArrayList<>(pattern);
          setStage(Stage.Confirm);
          if (callback != null) callback.onPatternStart();
        }
        break;

      case Confirm:
      case ConfirmWrong:
        if (pattern.equals(this.pattern)) {
          setStage(Stage.ConfirmCorrect);
          onPatternConfirmed();
        } else {
          setStage(Stage.ConfirmWrong);
          if (callback != null) callback.onPatternCleared();
        }
        break;

      default:
        // DrawValid and ConfirmCorrect disable input, so a detection there is an unexpected state.
        throw new IllegalStateException("Unexpected stage " + stage + " when entering the pattern.");
    }
    // Runs after the switch so one check covers both error stages the switch may have just set.
    if (callback != null && (stage == Stage.DrawTooShort || stage == Stage.ConfirmWrong)) callback.onPatternError();
  }

  private void onPatternConfirmed() {
    savePattern(pattern);
    if (callback != null) callback.onPatternComplete(pattern);
  }
}
