/*
 * Follows the path from app start to the success screen. The splash screen's recorded intent gives
 * the main screen, where one listed app is selected and saved. The success screen is then built
 * from the intent that Save records. Each card's button is clicked in turn, and the intent it
 * records shows which screen it opens and with which extras.
 */
package net.alvanex.lockapp.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.activities.SplashActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.themes.ThemesActivity;
import net.alvanex.lockapp.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The success screen after Save on the main screen: its cards and where each card's button leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SuccessScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSnoozeManager() throws ReflectiveOperationException {
        JobSteps.forgetSnoozeManager();
    }

    @Test
    public void saveShowsTheCardsAndEachButtonOpensItsScreen() throws Exception {
        JobSteps.installApp("com.whatsapp", "WhatsApp", 10);
        // With the first run marked done, building the splash screen records the main screen's
        // intent, which the next line reads back.
        AppPreferences.setFirstTime(app, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The app list fills in later, so the test waits until a view with the installed app's
        // label appears, then clicks that label's parent row.
        JobSteps.await(() -> {
            main.getWindow().getDecorView().findViewsWithText(found, "WhatsApp", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
        JobSteps.frames(main);
        main.findViewById(R.id.save_button).performClick();

        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        JobSteps.frames(success);
        RecyclerView cards = success.findViewById(R.id.recycler_view);
        // The h2000dp qualifier gives a screen tall enough for the RecyclerView to lay out all
        // five cards as children, so getChildAt reaches each one.
        assertEquals(5, cards.getChildCount());
        String[] titles = new String[4];
        Intent[] opened = new Intent[4];
        for (int i = 0; i < 4; i++) {
            // The loop starts at the second child and leaves the first of the five out. Children 1
            // to 4 are the feature cards, in the order themes, prevent uninstall, lock options,
            // security question.
            View card = cards.getChildAt(i + 1);
            titles[i] = ((TextView) card.findViewById(R.id.item_title)).getText().toString();
            card.findViewById(R.id.item_button).performClick();
            opened[i] = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Arrays.asList(app.getString(R.string.themes_card_title), app.getString(R.string.prevent_uninstall_card_title),
                app.getString(R.string.lock_options_card_title), app.getString(R.string.security_question_card_title)),
                Arrays.asList(titles));
        assertEquals(ThemesActivity.class.getName(), opened[0].getComponent().getClassName());
        // Every card except the themes card opens settings. The prevent-uninstall card carries
        // neither extra, the lock options card sets lock_settings, and the security question card
        // sets security_question.
        for (int i = 1; i < 4; i++) assertEquals(SettingsActivity.class.getName(), opened[i].getComponent().getClassName());
        assertFalse(opened[1].hasExtra("lock_settings") || opened[1].hasExtra("security_question"));
        assertTrue(opened[2].getBooleanExtra("lock_settings", false));
        assertTrue(opened[3].getBooleanExtra("security_question", false));
    }
}
