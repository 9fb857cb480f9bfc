/*
 * Checks that the theme grid adapter marks exactly one theme and passes tapped themes to its
 * listener. markedPosition binds every position into a new holder under a two-column RecyclerView,
 * finds which holder's selected icon was loaded from the selected-icon drawable, and clicks the
 * image at position 2 so the listener adds that theme to picked.
 */
package net.alvanex.lockapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import net.alvanex.lockapp.interfaces.ThemeListener;
import net.alvanex.lockapp.themes.Theme;
import net.alvanex.lockapp.util.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The themes grid marks the chosen theme and hands a tapped one to the screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both markedPosition calls share this list, so the tap at position 2 is recorded once per
     * call, and index 0 holds the tap from the first call.
     */
    private final ArrayList<Theme> picked = new ArrayList<>();

    private int markedPosition(ArrayList<Theme> themes) {
        ThemeListAdapter adapter = new ThemeListAdapter(app, themes, (ThemeListener) picked::add);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new GridLayoutManager(app, 2));
        int marked = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder for each position means every bind starts from a fresh view, so an icon
            // left over from an earlier bind cannot be counted.
            ThemeListAdapter.ThemeViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            // getCreatedFromResId names the resource the drawable was loaded from, so only a
            // holder showing the selected icon matches.
            if (shadowOf(holder.selectedIcon.getDrawable()).getCreatedFromResId() == R.drawable.themes_grid_selected_icon) {
                // Fails if a second position is also marked.
                assertEquals("only one theme is marked", -1, marked);
                marked = i;
            }
            if (i == 2) holder.image.performClick();
        }
        return marked;
    }

    @Test
    public void marksOnlyTheSelectedThemeAndReportsTaps() {
        ArrayList<Theme> themes = ThemeManager.getThemes(app);
        assertEquals("teal by default", 0, markedPosition(themes));

        // selectTheme moves the mark to index 4, and the second call must find it there.
        ThemeManager.selectTheme(themes, themes.get(4));
        assertEquals(4, markedPosition(themes));
        assertEquals(themes.get(2), picked.get(0));
    }
}
