/*
 * Drives the PIN keypad fragment and the lock and snooze option dialogs inside a bare
 * FragmentActivity, advancing the main Looper by hand. Each listener appends what it receives to
 * the shared reported list: a wrong-code count, "cleared", or a chosen option value. Each test
 * then asserts on the whole sequence. choose shows a dialog, taps option views by id, then taps
 * yes.
 */
package net.alvanex.lockapp.dialogs;

import static net.alvanex.lockapp.JobSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bear.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.interfaces.CountListener;
import net.alvanex.lockapp.lock.LockCodeFragment;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.LockDotsImageView;

/** The lock screen's PIN keypad, and the lock and snooze option dialogs reporting a new choice. */
@RunWith(RobolectricTestRunner.class)
public class CodeAndOptionDialogsTest {
    private FragmentActivity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void idle(long ms) {
        // Runs main-looper tasks due within ms of simulated time, which moves delayed UI updates
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean dotFull(int i) {
        LockDotsImageView dot = (LockDotsImageView) ((ViewGroup) activity.findViewById(R.id.layout_dots)).getChildAt(i);
        // A dot counts as full when its drawable shares shape_dot_full's ConstantState. The
        // Drawable objects themselves differ on every getDrawable call.
        return dot.getDrawable().getConstantState() == activity.getDrawable(R.drawable.shape_dot_full).getConstantState();
    }

    @Test
    public void pinKeypadFillsDotsAcceptsTheStoredCodeAndCountsWrongOnes() {
        // The stored code is 1234, the code that makes the keypad report "cleared" below.
        PasswordStore.storeTempPassword(activity, "1234");
        PasswordStore.resetAll(activity);
        LockCodeFragment fragment = new LockCodeFragment();
        fragment.setListener(new CountListener() {
            public void onCountChanged(int count) { reported.add(count); }
            public void onCleared() { reported.add("cleared"); }
        });
        // commitNow makes the fragment's views exist at once, so findViewById works right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // After two digits, dots 0 and 1 are full and dot 2 is still empty.
        type(activity, "56", 0);
        assertTrue(dotFull(1));
        assertFalse(dotFull(2));
        // "5678" completes a wrong four-digit code: the count reaches 1, and after 1000 ms the
        // dots are empty again.
        type(activity, "78", 1000);
        assertEquals(List.of(1), reported);
        assertFalse(dotFull(0));

        // The stored code reports onCleared and no further count.
        type(activity, "1234", 100);
        assertEquals(List.of(1, "cleared"), reported);
    }

    private void choose(DialogFragment dialog, int... options) {
        dialog.show(activity.getSupportFragmentManager(), "options");
        // Runs the show transaction, so getDialog() is no longer null when the options are tapped.
        idle(0);
        for (int option : options) {
            dialog.getDialog().findViewById(option).performClick();
        }
        // The dialog reports its result only on yes.
        dialog.getDialog().findViewById(R.id.dialog_button_yes).performClick();
        idle(0);
    }

    @Test
    public void optionDialogsReportOnlyANewChoice() {
        LockOptionStore.setLockDialog(activity, true);
        LockOptionsDialog.LockOptionListener lockListener = reported::add;
        // Tapping 30s and then screen_off ends on the starting choice 1, so nothing is reported
        // and the lock-dialog flag stays on.
        choose(LockOptionsDialog.newInstance(1, lockListener), R.id.lock_option_30s, R.id.lock_option_screen_off);
        assertTrue(reported.isEmpty());
        assertTrue(LockOptionStore.isLockDialog(activity));

        // 30s alone is a new choice: 3 is reported and the lock-dialog flag is switched off.
        choose(LockOptionsDialog.newInstance(1, lockListener), R.id.lock_option_30s);
        assertEquals(List.of(3), reported);
        assertFalse(LockOptionStore.isLockDialog(activity));

        // The snooze starts at 900000 ms (15 minutes); picking 1 h reports 3600000 ms.
        choose(SnoozeOptionsDialog.newInstance(900000L, reported::add), R.id.snooze_option_1h);
        assertEquals(List.of(3, 3600000L), reported);
    }
}
