/*
 * Persists the chosen theme as a serialized string in a file through StorageUtils, and rebuilds
 * the fixed theme list with that choice marked. getAllThemes creates fresh Theme objects on each
 * call, then loads the saved theme and lets selectTheme flag the matching entry by Theme.equals.
 */
package net.alvanex.lockapp.util;

import android.content.Context;

import java.util.ArrayList;

import net.alvanex.lockapp.themes.BlackTheme;
import net.alvanex.lockapp.themes.BlueTheme;
import net.alvanex.lockapp.themes.BrownTheme;
import net.alvanex.lockapp.themes.LightGreenTheme;
import net.alvanex.lockapp.themes.OrangeTheme;
import net.alvanex.lockapp.themes.PinkTheme;
import net.alvanex.lockapp.themes.PurpleTheme;
import net.alvanex.lockapp.themes.RedTheme;
import net.alvanex.lockapp.themes.Theme;
import net.alvanex.lockapp.themes.YellowTheme;

public class ThemeStore {
    public static void saveTheme(Context context, Theme theme) {
        String data = StorageUtils.serialize(theme);
        // A null or empty serialization still writes an empty string, so an earlier saved theme is
        // overwritten rather than kept.
        if(data != null && ! data.equalsIgnoreCase("")) {
            StorageUtils.writeFile(context, data, "com.bear.applock.Themes.File");
        }else{
            StorageUtils.writeFile(context, "", "com.bear.applock.Themes.File");
        }
    }

    public static Theme loadTheme(Context context) {
        String data = StorageUtils.readFile(context, "com.bear.applock.Themes.File");
        if (data != null && !data.equalsIgnoreCase("")) {
            Object object = StorageUtils.deserialize(data);
            // A null or empty file, or an object of another type, yields null, which getAllThemes
            // treats as no saved choice.
            if(object instanceof Theme) {
                return (Theme) object;
            }
        }
        return null;
    }

    //Returns all Themes
    public static ArrayList<Theme> getAllThemes(Context context) {
        ArrayList<Theme> themes = new ArrayList<>();
        themes.add(new Theme("teal", 0, true));
        themes.add(new RedTheme());
        themes.add(new BlueTheme());
        themes.add(new YellowTheme());
        themes.add(new BrownTheme());
        themes.add(new OrangeTheme());
        themes.add(new PurpleTheme());
        themes.add(new LightGreenTheme());
        themes.add(new BlackTheme());
        themes.add(new PinkTheme());

        Theme selectedTheme = loadTheme(context);
        // Without a saved theme, the list keeps the selection flags that each constructor set.
        if(selectedTheme != null) selectTheme(themes,selectedTheme);
        return themes;
    }

    public static void selectTheme(ArrayList<Theme> themes, Theme selection) {
        // Clearing every flag first leaves at most one theme selected afterwards, and none when
        // nothing equals selection.
        deselectAllThemes(themes);
        for(Theme theme : themes) {
            if(theme.equals(selection)) {
                theme.setSelected(true);
                break;
            }
        }
    }

    private static void deselectAllThemes(ArrayList<Theme> themes) {
        for(Theme theme : themes) {
            theme.setSelected(false);
        }
    }
}
