/*
 * Serializable callback told which Theme was chosen, so it can be passed where a Serializable
 * value is needed.
 */
package net.alvanex.lockapp.interfaces;

import java.io.Serializable;

import net.alvanex.lockapp.themes.Theme;

public interface ThemeSelectionListener extends Serializable {

    void onThemeSelected(Theme theme);
}
