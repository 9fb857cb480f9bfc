/*
 * Drives the lock screen's "forgot code" flow from start to finish under Robolectric. It starts at
 * an unlocked main screen, fails the unlock three times, reaches the recovery choice screen, and
 * then follows either the mailed-code route or the security-question route into the new-code
 * setup. Robolectric only records the activities that get started. So each step reads the recorded
 * intent with next or nextIntent and builds the following screen itself, which means the helpers
 * must be called in flow order. The stored user, the test server's mail output and the password
 * store are the shared state the assertions check.
 */
package net.alvanex.lockapp.settings;

import static net.alvanex.lockapp.JobSteps.*;
import static net.alvanex.lockapp.settings.Journey.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bear.applock.R;

import net.alvanex.lockapp.TestServer;
import net.alvanex.lockapp.appinfo.SecurityQuestion;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.recovery.RecoveryChoiceActivity;
import net.alvanex.lockapp.recovery.RecoveryEmailSimpleActivity;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.UserDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Code recovery from the lock screen's "forgot" path: by a code mailed by the server, or by the security question. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The user comes back to the app, fails the code three times and asks for help. */
    private RecoveryChoiceActivity forgotCode(ActivityController<NavigationActivity> main) {
        LockScreenActivity lock = reopen(main);
        // Three wrong entries of 0000 are typed, with two seconds of idle time after each, before
        // the help button is tapped.
        for (int i = 0; i < 3; i++) {
            type(lock, "0000", 0);
            idle(2000);
        }
        // The help button must lead to the choice screen, and that screen's help text must end
        // with the support contact line.
        lock.findViewById(R.id.help_button).performClick();
        RecoveryChoiceActivity choice = next(RecoveryChoiceActivity.class);
        assertTrue(text(choice, R.id.recovery_help_text).endsWith("Write to support@help.example"));
        return choice;
    }

    private void giveQuestion(String question, String answer) {
        // Writes the question and its answer straight into the stored user. A choice screen built
        // before this call does not show the question, so the tests call it before forgotCode.
        User user = user();
        user.secretQuestions = new SecurityQuestion();
        user.secretQuestions.question = question;
        user.secretQuestionAnswer = answer;
        UserDataHelper.saveUser(app, user);
    }

    /** Asks the server for a code by e-mail; the code-entry screen follows. */
    private RecoveryEmailSimpleActivity requestCode(RecoveryChoiceActivity choice) throws Exception {
        // The e-mail button asks the test server to send a code. The test waits for the choice
        // screen to finish before reading the next started activity, so the code-entry screen is
        // not looked up before the request is done.
        choice.findViewById(R.id.email_button).performClick();
        assertTrue(await(choice::isFinishing));
        return next(RecoveryEmailSimpleActivity.class);
    }

    private static void enterCode(Activity screen, String code) {
        // Fills the code field and taps the control labelled with the reset_code string. The
        // outcome, either a verification message or an error dialog, can arrive later, so callers
        // await it.
        setText(screen, R.id.edit_code, code);
        tapText(screen, R.string.reset_code);
    }

    /** In the new-code setup that recovery opens: a new code, confirmed. */
    private static void setNewCode(String code) {
        // The 700 ms idle lets the recovery screen start the settings screen before it is looked
        // up. The two typed strings are the new code and its confirmation, and the last idle comes
        // before callers read the password store.
        idle(700);
        SettingsActivity settings = next(SettingsActivity.class);
        type(settings, code + ">", 0);
        type(settings, code + ">", 0);
        idle(700);
    }

    @Test
    public void theCodeMailedByTheServerLeadsToANewCode() throws Exception {
        RecoveryEmailSimpleActivity entry = requestCode(forgotCode(unlockedMainScreen("mail@recovery.example")));
        // mailedCode supplies the code the test server issued for this account.
        enterCode(entry, mailedCode());
        assertTrue(await(() -> shows(entry, R.string.recovery_code_verified)));
        setNewCode("2222");
        assertEquals("2222", PasswordStore.getPassword(app));

        // Once the new code is saved, the settings screen sends the user back to the code-entry
        // screen with recovery_new_code_set. Building that screen from the recorded intent replays
        // the return. That must finish it, make the server report the reset, and finish the choice
        // screen as well.
        Intent confirm = nextIntent(RecoveryEmailSimpleActivity.class);
        assertTrue(confirm.getBooleanExtra("recovery_new_code_set", false));
        RecoveryEmailSimpleActivity last = Robolectric.buildActivity(RecoveryEmailSimpleActivity.class, confirm).setup().get();
        assertTrue(await(last::isFinishing));
        assertTrue(TestServer.output().contains("Your code was reset"));
        assertTrue(next(RecoveryChoiceActivity.class).isFinishing());
    }

    @Test
    public void anInvalidAWrongAndAnExpiredCodeAreTold() throws Exception {
        RecoveryEmailSimpleActivity entry = requestCode(forgotCode(unlockedMainScreen("wrong@recovery.example")));
        String code = mailedCode();
        // A five-digit code is refused without waiting on the server: the error label is checked
        // at once, with no await.
        enterCode(entry, "12345");
        assertEquals(View.VISIBLE, entry.findViewById(R.id.error_text_code).getVisibility());

        // Picks a six-digit code that surely differs from the mailed one. If the mail carried
        // 000000 the test sends 111111, and otherwise it sends 000000, so the server answers
        // not-verified.
        enterCode(entry, code.equals("000000") ? "111111" : "000000");
        String wrong = entry.getString(R.string.code_not_valid_tag);
        assertTrue(await(() -> dialog(entry, wrong) != null));
        assertEquals(entry.getString(R.string.error_code_not_verified), dialogText(entry, wrong));

        // Sleeping just over four seconds lets the mailed code expire before the correct code is
        // sent again. The test depends on the code's lifetime on the test server being shorter
        // than this wait.
        Thread.sleep(4100);
        enterCode(entry, code);
        String expired = entry.getString(R.string.error_expired_code_tag);
        assertTrue(await(() -> dialog(entry, expired) != null));
        assertEquals(entry.getString(R.string.code_expired), dialogText(entry, expired));
        // Accepting the expired-code dialog asks for a fresh code: the mailed code changes while
        // the entry screen stays open.
        dialog(entry, expired).getDialog().findViewById(R.id.dialog_button_yes).performClick();
        assertTrue(await(() -> !code.equals(mailedCode())));
        assertFalse(entry.isFinishing());
    }

    @Test
    public void theSecurityQuestionLeadsToANewCode() throws Exception {
        ActivityController<NavigationActivity> main = unlockedMainScreen("question@recovery.example");
        giveQuestion("My first pet?", "Rex");
        RecoveryChoiceActivity choice = forgotCode(main);
        choice.findViewById(R.id.security_question_button).performClick();
        SettingsActivity help = next(SettingsActivity.class);
        assertEquals("My first pet?", text(help, R.id.security_question_edit));
        // The stored answer is "Rex" and the answer "rex" is accepted, so the answer check has to
        // ignore letter case.
        setText(help, R.id.security_answer_edit, "rex");
        // The toolbar button submits the answer. After 700 ms the choice screen is finishing,
        // which marks the answer as verified, and the new-code setup follows as in the mail route.
        help.findViewById(R.id.toolbar_button).performClick();
        idle(700);
        RecoveryChoiceActivity verified = next(RecoveryChoiceActivity.class);
        assertTrue(verified.isFinishing());

        setNewCode("3333");
        assertEquals("3333", PasswordStore.getPassword(app));
        // Here the confirmation intent returns to the choice screen instead of the code-entry
        // screen.
        assertTrue(nextIntent(RecoveryChoiceActivity.class).getBooleanExtra("recovery_new_code_set", false));
    }

    @Test
    public void theQuestionRouteNeedsAQuestionAndTheRightAnswer() throws Exception {
        ActivityController<NavigationActivity> main = unlockedMainScreen("noquestion@recovery.example");
        RecoveryChoiceActivity choice = forgotCode(main);
        // With no stored question the button is disabled, and its label is the security_question
        // string, a space, then not_defined.
        assertFalse(choice.findViewById(R.id.security_question_button).isEnabled());
        assertEquals(choice.getString(R.string.security_question) + " " + choice.getString(R.string.not_defined),
                text(choice, R.id.security_question_button));

        giveQuestion("My first pet?", "Rex");
        // A second pass through the lock screen is needed so that a fresh choice screen reads the
        // question just saved.
        choice = forgotCode(main);
        assertTrue(choice.findViewById(R.id.security_question_button).isEnabled());
        choice.findViewById(R.id.security_question_button).performClick();
        SettingsActivity help = next(SettingsActivity.class);
        setText(help, R.id.security_answer_edit, "Max");
        help.findViewById(R.id.toolbar_button).performClick();
        // A wrong answer shows the incorrect-answer dialog with no await, and even after 700 ms no
        // further screen has been started.
        assertEquals(help.getString(R.string.error_incorrect_answer), dialogText(help, help.getString(R.string.incorrect_answer_tag)));
        idle(700);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
