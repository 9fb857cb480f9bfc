/*
 * Builds the "yellow" theme from parsed color literals. The class adds no fields of its own, so
 * everything it holds is stored in Theme, and it declares the same serialVersionUID as Theme.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class YellowTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public YellowTheme() {
        super("yellow", 0, false);
        setPrimaryColor(Color.parseColor("#F0C531"));
        // Primary-dark and primary-deep share #eebd07, and accent and tint share the primary
        // #F0C531.
        setPrimaryDarkColor(Color.parseColor("#eebd07"));
        setAccentColor(Color.parseColor("#F0C531"));
        setOverlayColor(Color.parseColor("#B3000000"));
        setSecondaryColor(Color.parseColor("#26a69a"));
        setHintColor(Color.parseColor("#80ffffff"));
        setTextColor(Color.parseColor("#ffffff"));
        setHighlightColor(Color.parseColor("#FFF341"));
        setTintColor(Color.parseColor("#F0C531"));
        setSecondaryTextColor(Color.parseColor("#d9ffffff"));
        setRippleColor(Color.parseColor("#1AFFFFFF"));
        setPrimaryLightColor(Color.parseColor("#f9da6d"));
        setPrimaryDeepColor(Color.parseColor("#eebd07"));
        setBackgroundColor(Color.parseColor("#eaebeb"));
        setIconColor(Color.parseColor("#FFFFFF"));
        setWarningColor(Color.parseColor("#fbd210"));
        setWhiteColor(Color.parseColor("#FFFFFF"));
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
