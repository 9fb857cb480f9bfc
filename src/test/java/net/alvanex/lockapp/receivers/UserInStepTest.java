/*
 * Checks that NetworkConnectionReceiver brings the locally stored user in step with the test
 * server each time a connectivity broadcast reports the network is back. The network is toggled by
 * setting or clearing the shadow's active network and sending CONNECTIVITY_ACTION. Being in step
 * means the user is marked notified and carries a selected security question. The second test
 * counts the server's logged requests to show that registration needs one broadcast and the
 * security question a second one.
 */
package net.alvanex.lockapp.receivers;

import static net.alvanex.lockapp.JobSteps.*;
import static net.alvanex.lockapp.settings.Journey.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bear.applock.R;

import net.alvanex.lockapp.TestServer;
import net.alvanex.lockapp.appinfo.SecurityQuestion;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.UserDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the network comes back, NetworkConnectionReceiver brings the user on the server in step. */
@RunWith(RobolectricTestRunner.class)
public class UserInStepTest {
    /**
     * The network is captured before any test clears it, so networkComesBack puts back the same
     * default active network.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    private void networkComesBack() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling with no delay runs the receiver the broadcast queued on the main looper.
        idle(0);
    }

    private void networkGoes() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    private static boolean inStep() {
        User user = user();
        // Both parts are needed because either one can be set without the other: the notified flag
        // comes from the user update and selected comes from the question upload.
        return user.notified && user.secretQuestions != null && user.secretQuestions.selected;
    }

    /** How often the server has answered this request. */
    private static int served(String request) {
        try {
            // The request string is used as a regex separator, and the limit of -1 keeps trailing
            // empty pieces, so the piece count is one more than the occurrences even when the log
            // ends with the request: "a R b R" gives 3 pieces, so 2.
            return TestServer.output().split(request, -1).length - 1;
        } catch (Exception e) {
            // Turns a checked failure into a test failure, so served can be called inside await
            // lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void anEmailAndAQuestionSetOfflineReachTheServerWhenTheNetworkComesBack() throws Exception {
        NavigationActivity main = unlockedMainScreen("offline@receiver.example").get();
        networkComesBack();
        // The first broadcast registers the user, and waiting for notified makes sure the changes
        // below start from a user that is already in step.
        assertTrue(await(() -> user().notified));
        tapDrawerRow(main, R.string.drawer_item_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        // The network is taken away before the edits so that the settings screen can only save
        // them locally.
        networkGoes();
        settings.findViewById(R.id.layout_security_email).performClick();
        setText(settings, R.id.edit_email, "moved@receiver.example");
        settings.findViewById(R.id.toolbar_button).performClick();
        settings.findViewById(R.id.layout_security_question).performClick();
        setText(settings, R.id.security_question_edit, "My first pet?");
        setText(settings, R.id.security_answer_edit, "Rex");
        settings.findViewById(R.id.toolbar_button).performClick();
        // Saving the e-mail while offline clears notified, which is what later broadcasts act on.
        assertFalse(user().notified);

        // each broadcast sends what is not yet in step (an update answered late can undo the question's mark)
        for (int i = 0; i < 3 && !inStep(); i++) {
            networkComesBack();
            await(UserInStepTest::inStep);
        }
        assertTrue(inStep());
        // A 409 when another user registers the new address shows the server now holds it for this
        // user.
        assertEquals(409, registerElsewhere("moved@receiver.example"));
    }

    @Test
    public void aUserOfAnOfflineWizardNeedsTwoBroadcastsAndNoneWhileOffline() throws Exception {
        TestServer.start();
        // A user saved directly, with a question but no question id or token, is what the wizard
        // leaves behind when it finishes offline.
        AppPreferences.setFirstTime(app, false);
        User user = user();
        user.name = "Anna";
        user.email = "wizard@receiver.example";
        user.secretQuestions = new SecurityQuestion();
        user.secretQuestions.question = "My first pet?";
        user.secretQuestionAnswer = "Rex";
        UserDataHelper.saveUser(app, user);
        // The counts are taken as baselines so that only the requests made during this test are
        // compared.
        int creations = served("POST /api/user_rest -> ");
        int refused = served("POST /api/secret_questions -> 401");

        // The broadcast that reports no network must send nothing; all of the work comes from the
        // single one after it.
        networkGoes();
        networkComesBack();
        // registered and updated; the question, sent before there was a token, is refused
        assertTrue(await(() -> user().gold && user().notified && served("POST /api/secret_questions -> 401") > refused));
        // Exactly one registration, so the broadcast while offline created no user.
        assertEquals(creations + 1, served("POST /api/user_rest -> "));
        assertFalse(inStep());

        networkComesBack();
        assertTrue(await(UserInStepTest::inStep));
        // After the second broadcast the question's server id is also stored on the user.
        assertEquals(user().secretQuestions.id, user().secretQuestionId);
    }
}
