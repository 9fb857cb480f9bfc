/*
 * Builds the theme named "black" by storing one fixed ARGB value for each color through the Theme
 * setters. Each value comes from Color.parseColor, which throws IllegalArgumentException on a
 * malformed string, so a bad literal fails as soon as the theme is constructed.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class BlackTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public BlackTheme() {
        // The name is the only thing Theme.equals compares, so it must stay unique among themes;
        // false leaves this theme unselected until setSelected changes it.
        super("black", 0, false);
        setPrimaryColor(Color.parseColor("#3C3E40"));
        setPrimaryDarkColor(Color.parseColor("#212223"));
        setAccentColor(Color.parseColor("#009688"));
        setOverlayColor(Color.parseColor("#B3000000"));
        setSecondaryColor(Color.parseColor("#26a69a"));
        setHintColor(Color.parseColor("#80ffffff"));
        setTextColor(Color.parseColor("#ffffff"));
        setHighlightColor(Color.parseColor("#FFF341"));
        setTintColor(Color.parseColor("#099CC6"));
        setSecondaryTextColor(Color.parseColor("#d9ffffff"));
        setRippleColor(Color.parseColor("#1AFFFFFF"));
        setPrimaryLightColor(Color.parseColor("#07c0af"));
        setPrimaryDeepColor(Color.parseColor("#004d40"));
        setBackgroundColor(Color.parseColor("#eaebeb"));
        setIconColor(Color.parseColor("#FFFFFF"));
        setWarningColor(Color.parseColor("#fbd210"));
        setWhiteColor(Color.parseColor("#FFFFFF"));
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
