/*
 * Builds the "red" theme. Each Color.parseColor call returns a packed ARGB int, and six-digit
 * literals such as #ff5a5f get full alpha, so only the colors written with eight digits are
 * translucent.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class RedTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public RedTheme() {
        super("red", 0, false);
        setPrimaryColor(Color.parseColor("#ff5a5f"));
        setPrimaryDarkColor(Color.parseColor("#c23c33"));
        setAccentColor(Color.parseColor("#ff5a5f"));
        setOverlayColor(Color.parseColor("#B3000000"));
        setSecondaryColor(Color.parseColor("#26a69a"));
        setHintColor(Color.parseColor("#80ffffff"));
        setTextColor(Color.parseColor("#ffffff"));
        setHighlightColor(Color.parseColor("#FFF341"));
        // Tint equals primary and primary-deep equals primary-dark, following the single-hue
        // themes rather than the fixed #099CC6 tint.
        setTintColor(Color.parseColor("#ff5a5f"));
        setSecondaryTextColor(Color.parseColor("#d9ffffff"));
        setRippleColor(Color.parseColor("#1AFFFFFF"));
        setPrimaryLightColor(Color.parseColor("#fa9c9f"));
        setPrimaryDeepColor(Color.parseColor("#c23c33"));
        setBackgroundColor(Color.parseColor("#eaebeb"));
        setIconColor(Color.parseColor("#FFFFFF"));
        setWarningColor(Color.parseColor("#fbd210"));
        setWhiteColor(Color.parseColor("#FFFFFF"));
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
