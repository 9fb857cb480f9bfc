/*
 * Builds the fixed list of selectable themes and remembers the chosen one as a Base64-serialized
 * Theme in a private file. The serialized string is cached in a static field, and
 * saveSelectedTheme updates the file and the cache together, so later reads skip the file.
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

public class ThemeManager {

    /**
     * null means not yet loaded; "" means loaded with no saved theme.
     */
    private static String selectedThemeKey = null;

    /**
     * Clears every flag first, then selects only the first theme equal to the given one; if none
     * match, all stay deselected.
     */
    public static void selectTheme(ArrayList<Theme> themes, Theme theme){
        deselectAll(themes);
        for (Theme t : themes)
            if (t.equals(theme)){
                t.setSelected(true);
                break;
            }
    }

    private static void deselectAll(ArrayList<Theme> themes){
        for (Theme t : themes)
            t.setSelected(false);
    }


    /**
     * The file is read once per process. After that, each call deserializes the cached string
     * again and returns a new object, or null when nothing is saved or the data is not a Theme.
     */
    public static Theme getSelectedTheme(Context context){
        if (selectedThemeKey == null){
            selectedThemeKey = StorageHelper.readFileText(context, "com.bear.applock.Themes.File");
            if (selectedThemeKey == null){
                selectedThemeKey = "";
            }
        }

        if (!selectedThemeKey.equalsIgnoreCase("")) {
            Object selected = StorageHelper.deserializeFromBase64(selectedThemeKey);
            if (selected instanceof Theme)
                return (Theme) selected;
        }

        return null;
    }


    public static ArrayList<Theme> getThemes(Context context){
        ArrayList<Theme> themes = new ArrayList<>();
        Theme teal = new Theme("teal", 0, true);
        themes.add(teal);
        themes.add(new RedTheme());
        themes.add(new BlueTheme());
        themes.add(new YellowTheme());
        themes.add(new BrownTheme());
        themes.add(new OrangeTheme());
        themes.add(new PurpleTheme());
        themes.add(new LightGreenTheme());
        themes.add(new BlackTheme());
        themes.add(new PinkTheme());

        // Without a saved theme no entry is changed, so each keeps whatever selection its own
        // constructor set.
        Theme selected = getSelectedTheme(context);
        if (selected != null){
            selectTheme(themes, selected);
        }

        return themes;
    }

    public static void saveSelectedTheme(Context context, Theme selectedTheme){
        String object = StorageHelper.serializeToBase64(selectedTheme);

        // A failed or empty serialization is saved as "", which later reads treat as no selection.
        if (object == null || object.equalsIgnoreCase("")) {
            StorageHelper.writeFileText(context, "", "com.bear.applock.Themes.File");
            selectedThemeKey = "";
        } else {
            StorageHelper.writeFileText(context, object, "com.bear.applock.Themes.File");
            selectedThemeKey = object;
        }
    }
}
