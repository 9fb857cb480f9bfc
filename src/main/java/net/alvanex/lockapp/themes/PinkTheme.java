/*
 * Builds the "pink" theme: each setter call parses one color literal into an ARGB int and stores
 * it boxed. The shared values (overlay, secondary, hint, text, highlight, ripple, background,
 * icon, warning, white, scrim) are the same in every theme here; only the primary family, accent
 * and tint change.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class PinkTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public PinkTheme() {
        super("pink", 0, false);
        setPrimaryColor(Color.parseColor("#FF8C94"));
        setPrimaryDarkColor(Color.parseColor("#d07279"));
        setAccentColor(Color.parseColor("#FF8C94"));
        setOverlayColor(Color.parseColor("#B3000000"));
        setSecondaryColor(Color.parseColor("#26a69a"));
        setHintColor(Color.parseColor("#80ffffff"));
        setTextColor(Color.parseColor("#ffffff"));
        setHighlightColor(Color.parseColor("#FFF341"));
        // Tint equals primary here, unlike the themes that keep the fixed #099CC6 tint.
        setTintColor(Color.parseColor("#FF8C94"));
        setSecondaryTextColor(Color.parseColor("#d9ffffff"));
        setRippleColor(Color.parseColor("#1AFFFFFF"));
        setPrimaryLightColor(Color.parseColor("#fab6bb"));
        setPrimaryDeepColor(Color.parseColor("#d07279"));
        setBackgroundColor(Color.parseColor("#eaebeb"));
        setIconColor(Color.parseColor("#FFFFFF"));
        setWarningColor(Color.parseColor("#fbd210"));
        setWhiteColor(Color.parseColor("#FFFFFF"));
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
