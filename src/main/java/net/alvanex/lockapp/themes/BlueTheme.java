/*
 * Builds the "blue" theme from one fixed color per Theme setter: accent and tint reuse the primary
 * value, and primary-deep repeats primary-dark. Overlay, hint, ripple and scrim carry their own
 * alpha in #AARRGGBB form.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class BlueTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public BlueTheme() {
        super("blue", 0, false);
        setPrimaryColor(Color.parseColor("#099CC6"));
        setPrimaryDarkColor(Color.parseColor("#00698f"));
        setAccentColor(Color.parseColor("#099CC6"));
        // Eight hex digits are read alpha first, so B3 makes this black overlay about 70 percent
        // opaque (0xB3 = 179 of 255).
        setOverlayColor(Color.parseColor("#B3000000"));
        setSecondaryColor(Color.parseColor("#26a69a"));
        setHintColor(Color.parseColor("#80ffffff"));
        setTextColor(Color.parseColor("#ffffff"));
        setHighlightColor(Color.parseColor("#FFF341"));
        setTintColor(Color.parseColor("#099CC6"));
        setSecondaryTextColor(Color.parseColor("#d9ffffff"));
        setRippleColor(Color.parseColor("#1AFFFFFF"));
        setPrimaryLightColor(Color.parseColor("#21bce8"));
        setPrimaryDeepColor(Color.parseColor("#00698f"));
        setBackgroundColor(Color.parseColor("#eaebeb"));
        setIconColor(Color.parseColor("#FFFFFF"));
        setWarningColor(Color.parseColor("#fbd210"));
        setWhiteColor(Color.parseColor("#FFFFFF"));
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
