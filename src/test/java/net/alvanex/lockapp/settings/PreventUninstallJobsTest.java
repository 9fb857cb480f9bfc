/*
 * Checks turning on prevent-uninstall from the settings: the switch first opens an e-mail
 * verification screen for result, and that screen checks a mailed code with the test server. The
 * tests cover the verified path through to the security-question setup and the switch, and the
 * error paths. These are a badly formed code, a wrong code, an expired code, sending a new code,
 * and a wrong-code answer that arrives while the screen is stopped. The fields hold the settings
 * screen, the pending result request and the verification controller that startVerification sets
 * up.
 */
package net.alvanex.lockapp.settings;

import static net.alvanex.lockapp.JobSteps.*;
import static net.alvanex.lockapp.settings.Journey.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CompoundButton;

import com.bear.applock.R;

import net.alvanex.lockapp.prevent_uninstall.PreventUninstallVerificationActivity;
import net.alvanex.lockapp.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Prevent uninstall, switched on in the settings: the e-mail check on the server comes first. */
@RunWith(RobolectricTestRunner.class)
public class PreventUninstallJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity settings;
    /**
     * The request is kept so that its result can be delivered to the settings screen by hand once
     * verification finishes.
     */
    private ShadowActivity.IntentForResult request;
    /**
     * The controller is kept so that a test can stop and resume the verification screen while an
     * answer is still pending.
     */
    private ActivityController<PreventUninstallVerificationActivity> verificationScreen;

    /** Settings from the drawer; the prevent-uninstall switch opens the verification, which mails a code. */
    private PreventUninstallVerificationActivity startVerification(String email) throws Exception {
        tapDrawerRow(unlockedMainScreen(email).get(), R.string.drawer_item_settings);
        settings = next(SettingsActivity.class);
        settings.findViewById(R.id.prevent_uninstall_on_off_button).performClick();
        request = shadowOf(settings).getNextStartedActivityForResult();
        // The switch starts the verification screen for result with request code 789.
        assertEquals(789, request.requestCode);
        verificationScreen = Robolectric.buildActivity(PreventUninstallVerificationActivity.class, request.intent).setup();
        PreventUninstallVerificationActivity verification = verificationScreen.get();
        // Waits until the verification has been started, by which time the server has mailed a
        // code.
        assertTrue(await(() -> AppPreferences.isEmailVerificationStarted(app)));
        return verification;
    }

    private static void verify(Activity verification, String code) {
        setText(verification, R.id.edit_code, code);
        verification.findViewById(R.id.verify_email_button).performClick();
    }

    private boolean preventUninstallShown() {
        // Reads the switch's checked state, which is what the user sees, rather than the stored
        // preference.
        return ((CompoundButton) settings.findViewById(R.id.prevent_uninstall_on_off_button)).isChecked();
    }

    @Test
    public void theMailedCodeVerifiesAndThenTheSettingTurnsOn() throws Exception {
        PreventUninstallVerificationActivity verification = startVerification("verify@uninstall.example");
        verify(verification, mailedCode());
        assertTrue(await(() -> AppPreferences.isEmailVerified(app)));
        // The screen finishes 700 ms after the code verifies.
        idle(700);
        assertTrue(verification.isFinishing());
        // The finished screen's result is handed to the settings screen through the shadow.
        shadowOf(settings).receiveResult(request.intent, shadowOf(verification).getResultCode(), null);

        // no security question yet: its setup comes first, then the confirmation
        setText(settings, R.id.security_question_edit, "My first pet?");
        setText(settings, R.id.security_answer_edit, "Rex");
        settings.findViewById(R.id.toolbar_button).performClick();
        assertEquals(settings.getString(R.string.prevent_uninstall_verified),
                dialogText(settings, settings.getString(R.string.prevent_uninstall_verified_tag)));
        // After the security-question setup, a confirmation dialog is shown but the switch is
        // still off until it is tapped again.
        assertFalse(preventUninstallShown());

        settings.findViewById(R.id.prevent_uninstall_on_off_button).performClick();
        assertTrue(AppPreferences.isUninstallAppsEnabled(app));
        assertTrue(preventUninstallShown());
        // Tapping the uninstall row turns the setting off again, and the switch follows.
        settings.findViewById(R.id.layout_uninstall).performClick();
        assertFalse(AppPreferences.isUninstallAppsEnabled(app));
        assertFalse(preventUninstallShown());
    }

    @Test
    public void anInvalidAWrongAndAnExpiredCodeAreToldAndANewOneCanBeSent() throws Exception {
        PreventUninstallVerificationActivity verification = startVerification("wrong@uninstall.example");
        String code = mailedCode();
        // A code containing a letter is rejected on the screen with an inline error.
        verify(verification, "12a456");
        assertEquals(View.VISIBLE, verification.findViewById(R.id.error_text_code).getVisibility());

        // Picks a six-digit code that is sure to differ from the mailed one.
        verify(verification, code.equals("000000") ? "111111" : "000000");
        String wrong = verification.getString(R.string.code_not_valid_tag);
        assertTrue(await(() -> dialog(verification, wrong) != null));
        assertEquals(verification.getString(R.string.error_code_not_verified), dialogText(verification, wrong));

        // A real 4.1 s wait, after which the same correct code is answered as expired.
        Thread.sleep(4100);
        verify(verification, code);
        String expired = verification.getString(R.string.error_expired_code_tag);
        assertTrue(await(() -> dialog(verification, expired) != null));
        assertEquals(verification.getString(R.string.code_expired), dialogText(verification, expired));
        assertFalse(AppPreferences.isEmailVerified(app));

        shadowOf(verification).clickMenuItem(R.id.item_resend_code);
        // The new-code message appears as on-screen text, so shows waits for it to become visible.
        assertTrue(await(() -> shows(verification, R.string.email_verification_new_code)));
        verify(verification, mailedCode());
        assertTrue(await(() -> AppPreferences.isEmailVerified(app)));
    }

    @Test
    public void aWrongCodeAnsweredAfterTheUserLeftIsToldOnReturn() throws Exception {
        PreventUninstallVerificationActivity verification = startVerification("away@uninstall.example");
        verify(verification, mailedCode().equals("000000") ? "111111" : "000000");
        // The screen is stopped before the server's answer arrives, and the error dialog is added
        // to it while it is stopped.
        verificationScreen.pause().stop();
        String wrong = verification.getString(R.string.code_not_valid_tag);
        assertTrue(await(() -> dialog(verification, wrong) != null));

        verificationScreen.restart().resume();
        // After the screen resumes, the dialog added while it was stopped shows the wrong-code
        // text.
        assertEquals(verification.getString(R.string.error_code_not_verified), dialogText(verification, wrong));
    }
}
