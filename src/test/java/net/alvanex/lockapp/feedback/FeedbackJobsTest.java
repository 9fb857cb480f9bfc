/*
 * Runs the main screen's rating card through the feedback form, the gold users club and the
 * thank-you screen, against TestServer. It uses the JobSteps and Journey helpers for unlocking,
 * waiting, typing and finding the next screen. Before the class runs, the system property
 * tagmanager.container is pointed at a temporary properties file that sets
 * inline-feedback-frequency=1. The property is cleared afterwards. Before each test the open
 * counter is raised once more, so the card appears on the next open.
 */
package net.alvanex.lockapp.feedback;

import static net.alvanex.lockapp.JobSteps.*;
import static net.alvanex.lockapp.settings.Journey.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bear.applock.R;

import net.alvanex.lockapp.StoreLinks;
import net.alvanex.lockapp.TestServer;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The main screen's feedback card, the feedback form, the gold users club and the thank-you screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The remote configuration (Tag Manager's stand-in) publishes the card from the second open of the main screen on. */
    @BeforeClass
    public static void publishInlineFeedback() throws IOException {
        // The temporary file goes away when the JVM exits; the system property is what makes the
        // app read it.
        File published = File.createTempFile("container", ".properties");
        published.deleteOnExit();
        Files.write(published.toPath(), "inline-feedback-frequency=1\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("tagmanager.container", published.getPath());
    }

    @AfterClass
    public static void publishNothing() {
        // Clears the property so later test classes run without this configuration.
        System.clearProperty("tagmanager.container");
    }

    /** The main screen was opened once before, when the wizard ended (the counter starts at -1). */
    @Before
    public void openedOnce() {
        AppPreferences.incrementOpenCounter(app);
    }

    /** Gives this many stars on the card's bar with the finger and submits. */
    private static void rate(NavigationActivity main, int stars) {
        idle(100);
        View bar = main.findViewById(R.id.ratingbar);
        // Aims at the centre of star number `stars` inside the padded width. For example, width
        // 500 with no padding and 3 stars gives 500 × 2.5 / 5 = 250.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / 5;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart, at half the bar's height, count as a
        // tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        main.findViewById(R.id.btn_rating_submit).performClick();
        // Lets the main looper handle what the submit click posted before the caller looks for the
        // next view.
        idle(0);
    }

    /** Three stars, then yes to telling more: the feedback form. */
    private NewFeedbackActivity feedbackForm(String email) throws Exception {
        NavigationActivity main = unlockedMainScreen(email).get();
        rate(main, 3);
        main.findViewById(R.id.button_ok).performClick();
        return next(NewFeedbackActivity.class);
    }

    private static void fill(Activity screen, String email, String second, int buttonText) {
        setText(screen, R.id.email, email);
        // The second field is the message on the feedback form and the name on the club screen.
        setText(screen, screen instanceof NewFeedbackActivity ? R.id.message : R.id.name, second);
        tapText(screen, buttonText);
    }

    @Test
    public void feedbackIsSentTheClubJoinedAndThanked() throws Exception {
        NewFeedbackActivity form = feedbackForm("feedback@feedback.example");
        // The three stars given on the card are already stored when the form opens.
        assertEquals(3, AppPreferences.getRating(app));
        // An empty e-mail is accepted on the form, because the form finishes.
        fill(form, "", "Please add a dark theme", R.string.new_feedback_send);
        assertTrue(await(form::isFinishing));
        // The server log shows the message followed by the user id, plus the app name and version
        // below.
        assertTrue(TestServer.output().contains("Please add a dark theme | user_id" + user().id));
        assertTrue(TestServer.output().contains(", app App Lock 1.0 1"));

        GoldUsersClubActivity club = next(GoldUsersClubActivity.class);
        // Reached from the form, the club shows its feedback variant.
        assertEquals(View.VISIBLE, club.findViewById(R.id.container_mode_feedback).getVisibility());
        fill(club, "anna@feedback.example", "Anna", R.string.guc_join);
        assertTrue(await(club::isFinishing));
        assertTrue(TestServer.output().contains("gold user joined: Anna <anna@feedback.example>"));
        next(ThankYouActivity.class);
    }

    @Test
    public void invalidInputIsRefusedWithTheCodesMessages() throws Exception {
        NewFeedbackActivity form = feedbackForm("invalid@feedback.example");
        fill(form, "", "", R.string.new_feedback_send);
        assertEquals(form.getString(R.string.new_feedback_error_message), ShadowToast.getTextOfLatestToast());
        fill(form, "", "Hello", R.string.new_feedback_send);
        assertTrue(await(form::isFinishing));

        GoldUsersClubActivity club = next(GoldUsersClubActivity.class);
        Thread.sleep(3000); // the app shows at most one toast in 3 s
        fill(club, "anna@", "Anna", R.string.guc_join);
        assertEquals(club.getString(R.string.guc_error_email), ShadowToast.getTextOfLatestToast());

        // Joins this address by a direct form-encoded POST to the server (%40 is '@'), so the club
        // screen then meets an address that is already taken.
        HttpURLConnection join = (HttpURLConnection) new URL(System.getProperty("api.fallback.url") + "/gold-user/").openConnection();
        join.setRequestMethod("POST");
        join.setDoOutput(true);
        join.getOutputStream().write("email=joined%40feedback.example&name=Anna".getBytes("UTF-8"));
        assertEquals(200, join.getResponseCode());
        fill(club, "joined@feedback.example", "Anna", R.string.guc_join);
        String tag = club.getString(R.string.error_gold_users_club_tag);
        // The refusal comes as a tagged dialog, not a toast, and the screen stays open.
        assertTrue(await(() -> dialog(club, tag) != null));
        assertEquals("This e-mail address has already joined", dialogText(club, tag));
        assertFalse(club.isFinishing());
    }

    @Test
    public void fiveStarsOpenTheStorePageAndTheClub() throws Exception {
        NavigationActivity main = unlockedMainScreen("stars@feedback.example").get();
        rate(main, 5);
        main.findViewById(R.id.button_ok).performClick();
        // Five stars start a view intent whose data is the store URL, before the club opens.
        assertEquals(StoreLinks.getStoreUrl(app), shadowOf(app).getNextStartedActivity().getDataString());
        GoldUsersClubActivity club = next(GoldUsersClubActivity.class);
        // Reached this way, the club shows its store variant instead of the feedback one.
        assertEquals(View.VISIBLE, club.findViewById(R.id.container_mode_google_play).getVisibility());
        // Both flags are set, so the card is finished.
        assertTrue(AppPreferences.isInlineFeedbackGoogleYes(app));
        assertTrue(AppPreferences.isInlineFeedbackFinished(app));
    }
}
