/*
 * Builds the "light_green" theme, whose name contains an underscore. Because Theme.equals compares
 * names, that exact string is what matches this theme against a saved one. Accent and tint reuse
 * the primary value, and primary-deep repeats primary-dark.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class LightGreenTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public LightGreenTheme() {
        super("light_green", 0, false);
        setPrimaryColor(Color.parseColor("#77CCA4"));
        setPrimaryDarkColor(Color.parseColor("#5fa282"));
        setAccentColor(Color.parseColor("#77CCA4"));
        setOverlayColor(Color.parseColor("#B3000000"));
        setSecondaryColor(Color.parseColor("#26a69a"));
        setHintColor(Color.parseColor("#80ffffff"));
        setTextColor(Color.parseColor("#ffffff"));
        setHighlightColor(Color.parseColor("#FFF341"));
        setTintColor(Color.parseColor("#77CCA4"));
        setSecondaryTextColor(Color.parseColor("#d9ffffff"));
        setRippleColor(Color.parseColor("#1AFFFFFF"));
        // Primary-light is a lighter shade of the same green, giving a third step beside primary
        // and primary-dark/deep.
        setPrimaryLightColor(Color.parseColor("#9feec9"));
        setPrimaryDeepColor(Color.parseColor("#5fa282"));
        setBackgroundColor(Color.parseColor("#eaebeb"));
        setIconColor(Color.parseColor("#FFFFFF"));
        setWarningColor(Color.parseColor("#fbd210"));
        setWhiteColor(Color.parseColor("#FFFFFF"));
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
