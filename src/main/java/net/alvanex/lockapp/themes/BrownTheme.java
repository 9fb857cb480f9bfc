/*
 * Builds the "brown" theme from fixed parsed colors. Only its name, primary and primary-dark
 * differ from BlackTheme and PurpleTheme; it keeps the same accent #009688, tint #099CC6 and
 * primary-light/deep pair rather than deriving them from its own primary.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class BrownTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public BrownTheme() {
        super("brown", 0, false);
        setPrimaryColor(Color.parseColor("#696758"));
        setPrimaryDarkColor(Color.parseColor("#545246"));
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
        // #BF000000 is black with alpha 0xBF (191 of 255, about 75 percent), a heavier shade than
        // the 0xB3 overlay set above.
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
