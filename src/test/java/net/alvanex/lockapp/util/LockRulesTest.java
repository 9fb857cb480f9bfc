/*
 * Checks the rules that locking rests on through the static stores and SnoozeManager, using
 * Robolectric's application and its fake SystemClock. It covers when a PIN counts as set, when an
 * unlocked app must be unlocked again under each lock option, and how a snooze schedules its alarm
 * and ends with a broadcast. The calls in each test build on one another, so their order matters.
 */
package net.alvanex.lockapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The credential, lock-timing and snooze rules that locking rests on. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pinIsConfirmedOnlyWhenPromotedAndClearingKeepsThePattern() {
        // A temporary PIN alone is no credential; resetAll moves it into the password and clears
        // the temporary one.
        PasswordStore.storeTempPassword(app, "1234");
        assertFalse(PasswordStore.hasCredentials(app));
        PasswordStore.resetAll(app);
        assertEquals("1234", PasswordStore.getPassword(app));
        assertNull(PasswordStore.getTempPassword(app));

        PasswordStore.setPattern(app, "AAEC");
        // Clearing removes the PIN only, so the pattern set just before still counts as a
        // credential.
        PasswordStore.clearCredentials(app);
        assertNull(PasswordStore.getPassword(app));
        assertTrue(PasswordStore.hasCredentials(app));
    }

    @Test
    public void lockOptionsDecideWhenAnUnlockedAppLocksAgain() {
        // immediately: only the app just unlocked passes, and any other app ends that
        LockOptionStore.setLastUnlockedApp(app, "a");
        assertFalse(LockOptionStore.shouldRequireUnlock(app, 2, "a"));
        assertTrue(LockOptionStore.shouldRequireUnlock(app, 2, "b"));
        // The check for "b" ended the pass for "a", so the check itself has a side effect: the
        // same app and option now give the opposite answer.
        assertTrue(LockOptionStore.shouldRequireUnlock(app, 2, "a"));

        // 30 seconds after leaving the app
        SystemClock.setCurrentTimeMillis(100_000);
        // Option 3 relocks 30 s after exit: an exit 10 s ago still passes, one 31 s ago does not.
        LockOptionStore.setLastExitTime(app, SystemClock.elapsedRealtime() - 10_000, "a");
        assertFalse(LockOptionStore.shouldRequireUnlock(app, 3, "a"));
        LockOptionStore.setLastExitTime(app, SystemClock.elapsedRealtime() - 31_000, "a");
        assertTrue(LockOptionStore.shouldRequireUnlock(app, 3, "a"));

        // after screen off: per app, until the screen goes off again
        LockOptionStore.setScreenOffLockForApp(app, false, "a");
        assertFalse(LockOptionStore.shouldRequireUnlock(app, 1, "a"));
        LockOptionStore.resetScreenOffLock(app);
        assertTrue(LockOptionStore.shouldRequireUnlock(app, 1, "a"));

        // a requested option takes effect when applied
        LockOptionStore.requestLockOptionChange(app, 5);
        // applyRequestedLockOption returns the option it applied and clears the request.
        assertEquals(5, LockOptionStore.applyRequestedLockOption(app));
        assertEquals(5, LockOptionStore.getLockOption(app));
        assertFalse(LockOptionStore.isLockOptionChangeRequested(app));
    }

    @Test
    public void snoozeEndsAtItsAlarmOrWhenStopped() {
        SnoozeManager snooze = SnoozeManager.getInstance(app);
        // 900 000 ms is 15 minutes, which is both the alarm's offset from elapsedRealtime and the
        // label checked below.
        snooze.startSnooze(900_000);
        assertTrue(snooze.isSnoozed());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The fake clock does not move between these calls, so the trigger time must be exactly
        // now plus 900 000.
        assertEquals(SystemClock.elapsedRealtime() + 900_000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals("15 minutes", SnoozeManager.getSnoozeLabel(app, 900_000));

        snooze.stopSnooze();
        assertFalse(snooze.isSnoozed());
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since earlier ones in the list may come from
        // starting the snooze.
        assertEquals("snooze_stop", sent.get(sent.size() - 1).getAction());
    }
}
