/*
 * Checks the themes screen opened from the main screen's drawer. Picking a theme in the grid
 * changes the toolbar and status bar colours at once, and Back finishes the screen. Reopening the
 * screen from the same main screen must show the theme still applied and its cell marked as
 * selected.
 */
package net.alvanex.lockapp.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.upgrade.UpgradeJobsTest;
import net.alvanex.lockapp.util.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The themes screen from the drawer: a picked theme recolours the app and stays picked; Back leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ThemesJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void backToTheDefaultTheme() {
        // the saved theme is also cached in a static field, which outlives this test
        ThemeManager.saveSelectedTheme(app, ThemeManager.getThemes(app).get(0));
    }

    private ThemesActivity themesFrom(NavigationActivity nav) {
        // fromDrawer returns the intent that this main screen's themes row records. Checking its
        // target before building the activity makes a wrong drawer row fail at this point.
        Intent intent = JobSteps.fromDrawer(nav, R.string.drawer_item_themes);
        assertEquals(ThemesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ThemesActivity.class, intent).setup().get();
    }

    private static int toolbarColor(ThemesActivity themes) {
        // Assumes the toolbar background is a ColorDrawable so its colour can be compared with an
        // int; any other background type throws ClassCastException.
        return ((ColorDrawable) themes.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void pickingAThemeRecoloursTheAppKeepsItAndBackLeaves() {
        // The main screen from UpgradeJobsTest has no Plus, so the ad banner container must be
        // visible.
        NavigationActivity nav = UpgradeJobsTest.mainScreen(app);
        ThemesActivity themes = themesFrom(nav);
        int red = Color.parseColor("#ff5a5f");
        assertNotEquals(red, toolbarColor(themes));
        assertEquals("the ad banner's place without Plus", View.VISIBLE, themes.findViewById(R.id.banner_ad_container).getVisibility());

        RecyclerView grid = themes.findViewById(R.id.recycler_view);
        grid.getChildAt(1).findViewById(R.id.image_view).performClick();   // red, second in the grid
        // The colours change while the screen is still open, without a restart.
        assertEquals(red, toolbarColor(themes));
        assertEquals(Color.parseColor("#c23c33"), themes.getWindow().getStatusBarColor());

        themes.findViewById(R.id.toolbar_back).performClick();
        assertTrue(themes.isFinishing());

        // A new themes screen reads the saved theme, so its toolbar is still red and the selected
        // icon sits on adapter position 1.
        ThemesActivity again = themesFrom(nav);
        assertEquals(red, toolbarColor(again));
        RecyclerView.ViewHolder redCell = ((RecyclerView) again.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1);
        assertEquals(R.drawable.themes_grid_selected_icon,
                shadowOf(((android.widget.ImageView) redCell.itemView.findViewById(R.id.theme_selected_image)).getDrawable()).getCreatedFromResId());
    }
}
