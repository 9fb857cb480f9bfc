/*
 * Inflates the shared pattern screen and binds the grid and its two buttons into fields that
 * subclasses use once super.onCreateView has returned. It turns on stealth drawing only inside the
 * lock screen with the invisible-pattern option set, and offers a cancellable one-second delayed
 * wipe of the drawn pattern.
 */
package net.alvanex.lockapp.pattern;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.util.LockOptionStore;

/**
 * Base class for pattern lock and setup fragments. Manages common UI elements
 * between the two.
 */
public class PatternBaseFragment extends Fragment {
  protected PatternView patternView;
  
  protected LinearLayout buttonContainer;
  
  protected Button leftButton;
  protected Button rightButton;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_pattern_base, container, false);
    
    patternView = (PatternView) view.findViewById(R.id.pl_pattern);
    
    buttonContainer = (LinearLayout) view.findViewById(R.id.pl_button_container);
    
    leftButton = (Button) view.findViewById(R.id.pl_left_button);
    rightButton = (Button) view.findViewById(R.id.pl_right_button);

    boolean stealthModeOn = isStealthMode();
    patternView.setInStealthMode(stealthModeOn);

    return view;
  }

  /**
   * Only cancels a pending delayed wipe; the cells already drawn stay on the grid.
   */
  protected void clearPattern() {
    patternView.removeCallbacks(clearRunnable);
  }

  /**
   * Cancelling first keeps at most one wipe pending, so each call restarts the full 1000 ms delay.
   */
  protected void clearPatternDelayed() {
    clearPattern();
    patternView.postDelayed(clearRunnable, 1000);
  }

  private final Runnable clearRunnable = new Runnable() {
    @Override public void run() {
      patternView.clearPattern();
    }
  };

  /**
   * False when detached (no activity) or hosted by any activity other than LockScreenActivity, so
   * stealth mode then stays off whatever the stored option says.
   */
  protected boolean isStealthMode() {
    FragmentActivity container = getActivity();
    return container != null && container instanceof LockScreenActivity && LockOptionStore.isInvisiblePattern(container);
  }

}
