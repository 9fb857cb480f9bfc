/*
 * Builds the "purple" theme from fixed parsed colors. Like BlackTheme and BrownTheme, it keeps
 * accent #009688, tint #099CC6 and the #07c0af/#004d40 primary-light/deep pair instead of deriving
 * them from its own primary.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class PurpleTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public PurpleTheme() {
        super("purple", 0, false);
        // Primary and primary-dark are the only values that differ from BlackTheme and BrownTheme,
        // so these two lines alone set this theme apart.
        setPrimaryColor(Color.parseColor("#556270"));
        setPrimaryDarkColor(Color.parseColor("#444e59"));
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
