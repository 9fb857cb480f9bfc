/*
 * Exercises the settings screen reached from the main screen's drawer. It covers changing the
 * unlock code, switching between PIN and pattern, lock options and fingerprint unlock. It also
 * covers the account's name, e-mail and security question, and the policy pages. Every test opens
 * the screen through openSettings, which keeps the screen's ActivityController so that later
 * lifecycle calls can simulate leaving and coming back. Results are checked in the stores the app
 * reads (password store, lock options, preferences, saved user) and on the test server where a
 * change is sent there. Unlock changes are also checked by building a fresh lock screen and trying
 * the input.
 */
package net.alvanex.lockapp.settings;

import static net.alvanex.lockapp.JobSteps.*;
import static net.alvanex.lockapp.settings.Journey.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import com.bear.applock.R;

import net.alvanex.lockapp.activities.PrivacyPolicyActivity;
import net.alvanex.lockapp.dialog.FingerprintNotSupportedDialog;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.upgrade.UpgradeActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Settings, opened from the main screen's drawer behind the lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openSettings on every call and used by the tests that pause and resume the screen.
     */
    private ActivityController<SettingsActivity> controller;

    private SettingsActivity openSettings(String email) throws Exception {
        // Tapping the drawer row records the settings intent, and launch then yields a controller
        // for the settings screen built from it.
        NavigationActivity main = unlockedMainScreen(email).get();
        tapDrawerRow(main, R.string.drawer_item_settings);
        controller = launch(SettingsActivity.class);
        return controller.get();
    }

    private static void tap(SettingsActivity settings, int id) {
        settings.findViewById(id).performClick();
        // The zero-length idle lets work posted by the click run, so the screen has updated before
        // the next assertion.
        idle(0);
    }

    private static boolean checked(SettingsActivity settings, int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    /** The lock screen as the app shows it when started; true if this input opens it. */
    private boolean unlocks(String code, int... pattern) {
        // The app_started extra gives the lock screen shown at app start, which finishes once the
        // right input is given. Finishing within 2.5 seconds of idle time counts as success. When
        // code is not null the pattern is ignored, so unlocks(null, 0, 1, 2, 5) tries the pattern
        // through cells 0, 1, 2 and 5.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(app, LockScreenActivity.class).putExtra("app_started", true)).setup().get();
        if (code != null) {
            type(lock, code, 0);
        } else {
            drawPattern(lock, pattern);
        }
        idle(2500);
        return lock.isFinishing();
    }

    private static ShadowFingerprintManager fingerprints(Application app) {
        // The shadow controls what the framework reports about fingerprint hardware and enrolled
        // fingers. Tests set it before opening settings whenever the screen must see the change.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    @Test
    public void aNewCodeUnlocksAndTheOldOneNoLonger() throws Exception {
        SettingsActivity settings = openSettings("code@settings.example");
        tap(settings, R.id.layout_lock_settings);
        tap(settings, R.id.layout_security_code);
        // Each typed string ending in '>' is one entry: first the current code CODE, then the new
        // code 5678 and its confirmation. After saving, the old code no longer opens a fresh lock
        // screen and the new one does.
        type(settings, CODE + ">", 0);
        type(settings, "5678>", 0);
        type(settings, "5678>", 0);

        assertTrue(shows(settings, R.string.code_saved));
        assertFalse(unlocks(CODE));
        assertTrue(unlocks("5678"));
    }

    @Test
    public void theLockTypeSwitchesToPatternAndBackToPin() throws Exception {
        SettingsActivity settings = openSettings("type@settings.example");
        tap(settings, R.id.layout_lock_settings);
        tap(settings, R.id.layout_security_code);
        type(settings, CODE + ">", 0);
        // Once the current code is accepted, change_text switches the input from code to pattern,
        // and the pattern is drawn twice as entry and confirmation. Saving a pattern clears the
        // stored password, so the two are never stored together.
        tap(settings, R.id.change_text);
        drawPattern(settings, 0, 1, 2, 5);
        drawPattern(settings, 0, 1, 2, 5);
        assertTrue(shows(settings, R.string.pattern_saved));
        assertNull(PasswordStore.getPassword(app));
        assertTrue(unlocks(null, 0, 1, 2, 5));

        // Changing the lock again needs the current unlock, which is now the pattern. Switching
        // back to a code and saving 2468 clears the stored pattern in turn.
        tap(settings, R.id.layout_security_code);
        drawPattern(settings, 0, 1, 2, 5);
        tap(settings, R.id.change_text);
        type(settings, "2468>", 0);
        type(settings, "2468>", 0);
        assertNull(PasswordStore.getPattern(app));
        assertTrue(unlocks("2468"));
    }

    @Test
    public void codeChangeRefusesAWrongCurrentCodeAndAMismatchedConfirmation() throws Exception {
        SettingsActivity settings = openSettings("codeerrors@settings.example");
        tap(settings, R.id.layout_lock_settings);
        tap(settings, R.id.layout_security_code);
        // A wrong current code (9999 instead of CODE) shows the enter-code error and keeps asking.
        // The label switches to new_code only after the right code is typed.
        type(settings, "9999>", 0);
        assertEquals(settings.getString(R.string.error_enter_code), text(settings, R.id.error_code));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.error_code).getVisibility());
        type(settings, CODE + ">", 0);
        assertEquals(settings.getString(R.string.new_code), text(settings, R.id.label_text));
        type(settings, "5678>", 0);
        // A confirmation that differs from the new code (5678, then 8765) shows the confirm error,
        // and the stored code is still CODE.
        type(settings, "8765>", 0);
        assertEquals(settings.getString(R.string.error_confirm_code), text(settings, R.id.error_code));
        assertEquals(CODE, PasswordStore.getPassword(app));
    }

    @Test
    public void lockOptionsSetTheRelockTimeAndUnlockAll() throws Exception {
        SettingsActivity settings = openSettings("options@settings.example");
        tap(settings, R.id.layout_lock_settings);
        tap(settings, R.id.layout_lock_options);
        // The lock options dialog is found by its tag. Choosing the 30-second row and confirming
        // stores 3 and shows that option's label on the screen.
        DialogFragment dialog = dialog(settings, settings.getString(R.string.lock_options_tag));
        dialog.getDialog().findViewById(R.id.lock_option_30s).performClick();
        dialog.getDialog().findViewById(R.id.dialog_button_yes).performClick();
        idle(0);
        assertEquals(3, LockOptionStore.getLockOption(app));
        assertEquals(settings.getString(R.string.lock_option_30s), text(settings, R.id.active_lock_option));

        assertFalse(checked(settings, R.id.unlock_all_on_off_button));
        // Tapping the whole row flips the unlock-all switch, and with it on, apps are no longer
        // locked independently.
        tap(settings, R.id.layout_unlock_all);
        assertTrue(checked(settings, R.id.unlock_all_on_off_button));
        assertFalse(LockOptionStore.isLockAppsIndependently(app));

        // a Plus option: without Plus, the upgrade screen
        tap(settings, R.id.layout_random_keyboard);
        // nextIntent requires the upgrade screen to be the next started activity, and the
        // random-keyboard option stays off.
        nextIntent(UpgradeActivity.class);
        assertFalse(LockOptionStore.isRandomKeyboard(app));
    }

    @Test
    public void fingerprintUnlockTurnsOnAndOff() throws Exception {
        fingerprints(app).setIsHardwareDetected(true);
        fingerprints(app).setHasEnrolledFingerprints(true);
        SettingsActivity settings = openSettings("fingerprint@settings.example");
        tap(settings, R.id.layout_lock_settings);
        // Both the switch and its surrounding row toggle the preference: tapping the switch turns
        // it on, and tapping the row turns it off and unchecks the switch.
        tap(settings, R.id.fingerprint_on_off_button);
        assertTrue(AppPreferences.isFingerprintUnlockEnabled(app));
        tap(settings, R.id.layout_fingerprint_on_off);
        assertFalse(AppPreferences.isFingerprintUnlockEnabled(app));
        assertFalse(checked(settings, R.id.fingerprint_on_off_button));
    }

    @Test
    public void fingerprintNeedsHardwareAndAnEnrolledFinger() throws Exception {
        SettingsActivity settings = openSettings("nofingerprint@settings.example");
        tap(settings, R.id.layout_lock_settings);
        // With no hardware reported, the not-supported dialog appears and the preference stays
        // off.
        tap(settings, R.id.layout_fingerprint_on_off);
        assertNotNull(dialog(settings, FingerprintNotSupportedDialog.TAG));
        assertFalse(AppPreferences.isFingerprintUnlockEnabled(app));

        // Back leaves the lock settings page so it can be opened again. The preference is forced
        // on first to show that having no enrolled finger turns it off again. The add-finger
        // message then appears in a dialog whose tag is empty.
        settings.onBackPressed();
        fingerprints(app).setIsHardwareDetected(true);
        AppPreferences.setFingerprintUnlockEnabled(app, true);
        tap(settings, R.id.layout_lock_settings);
        tap(settings, R.id.layout_fingerprint_on_off);
        assertEquals(settings.getString(R.string.fingerprint_add_finger), dialogText(settings, ""));
        assertFalse(AppPreferences.isFingerprintUnlockEnabled(app));
    }

    @Test
    public void aValidNameIsSavedAndSentAnInvalidOneKeepsSaveOff() throws Exception {
        SettingsActivity settings = openSettings("name@settings.example");
        tap(settings, R.id.layout_name);
        assertEquals("Anna", text(settings, R.id.edit_name));
        // The padded one-letter name is rejected: save stays disabled and the error text shows. A
        // valid name is stored at once, but the user's notified flag is set only after the server
        // has the change, which is why the test awaits it.
        setText(settings, R.id.edit_name, " A ");
        assertFalse(settings.findViewById(R.id.toolbar_button).isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.error_text).getVisibility());
        setText(settings, R.id.edit_name, "Bea");
        tap(settings, R.id.toolbar_button);

        assertEquals("Bea", user().name);
        assertTrue(shows(settings, R.string.name_saved));
        assertTrue(await(() -> user().notified));
    }

    @Test
    public void anEmailIsSavedAndSentATakenOneIsRevertedAndTold() throws Exception {
        // registerElsewhere returns an HTTP status: 200 for a free address and 409 for one already
        // held. So the later 409 for the new address proves the server now has it.
        assertEquals(200, registerElsewhere("taken@settings.example"));
        SettingsActivity settings = openSettings("email@settings.example");
        tap(settings, R.id.layout_security_email);
        // Text that is not an address keeps save disabled.
        setText(settings, R.id.edit_email, "not an address");
        assertFalse(settings.findViewById(R.id.toolbar_button).isEnabled());
        setText(settings, R.id.edit_email, "new@settings.example");
        tap(settings, R.id.toolbar_button);
        assertEquals("new@settings.example", user().email);
        assertTrue(await(() -> user().notified));
        assertTrue(shows(settings, R.string.email_saved));
        assertEquals(409, registerElsewhere("new@settings.example"));

        tap(settings, R.id.layout_security_email);
        // Saving an address held by another account brings up the taken-address dialog, and the
        // stored user keeps its previous address.
        setText(settings, R.id.edit_email, "taken@settings.example");
        tap(settings, R.id.toolbar_button);
        String tag = settings.getString(R.string.error_email_taken_tag);
        assertTrue(await(() -> dialog(settings, tag) != null));
        assertEquals(settings.getString(R.string.error_email_taken), dialogText(settings, tag));
        assertEquals("new@settings.example", user().email);
    }

    @Test
    public void aSecurityQuestionIsCreatedOnTheServerAndLinked() throws Exception {
        SettingsActivity settings = openSettings("question@settings.example");
        tap(settings, R.id.layout_security_question);
        setText(settings, R.id.security_question_edit, "My first pet?");
        // A two-letter answer keeps save disabled, while three letters are accepted. After saving,
        // the question and answer are stored at once. Once the server has created the question it
        // is marked selected, the user is notified, and the user's question id matches the created
        // question's id.
        setText(settings, R.id.security_answer_edit, "Re");
        assertFalse(settings.findViewById(R.id.toolbar_button).isEnabled());
        setText(settings, R.id.security_answer_edit, "Rex");
        tap(settings, R.id.toolbar_button);

        assertEquals("My first pet?", user().secretQuestions.question);
        assertEquals("Rex", user().secretQuestionAnswer);
        assertTrue(await(() -> user().secretQuestions.selected && user().notified));
        assertEquals(user().secretQuestions.id, user().secretQuestionId);
        assertTrue(shows(settings, R.string.question_saved));
    }

    @Test
    public void privacyPolicyAndTermsOpenWithoutLockingOnReturn() throws Exception {
        SettingsActivity settings = openSettings("privacy@settings.example");
        tap(settings, R.id.layout_privacy_policy);
        PrivacyPolicyActivity page = next(PrivacyPolicyActivity.class);
        // The page is a WebView, and its last loaded URL is read through its shadow. Its back
        // button finishes the page. The test then requires that taking the settings screen through
        // pause, stop, restart and resume starts no lock screen.
        assertEquals("https://publisher.example/privacy", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.findViewById(R.id.toolbar_back).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(settings, R.id.layout_terms_of_service);
        // The terms row opens the same activity with the terms address.
        page = next(PrivacyPolicyActivity.class);
        assertEquals("https://publisher.example/terms-of-service", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void returningFromOutsideTheAppShowsTheLock() throws Exception {
        openSettings("outside@settings.example");
        // The same lifecycle sequence, with no in-app page visited before it, counts as a return
        // from outside: the lock screen is started with app_started set.
        controller.pause().stop().restart().resume();
        assertTrue(nextIntent(LockScreenActivity.class).getBooleanExtra("app_started", false));
    }
}
