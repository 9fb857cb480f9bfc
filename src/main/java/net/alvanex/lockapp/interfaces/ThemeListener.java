/*
 * Serializable callback that is told which Theme the user selected.
 */
package net.alvanex.lockapp.interfaces;

import java.io.Serializable;

import net.alvanex.lockapp.themes.Theme;

public interface ThemeListener extends Serializable {
    void onThemeSelected(Theme theme);

}
