/*
 * Builds the "orange" theme by calling each Theme setter once with a parsed color. The setters
 * only store the boxed value, so the calls can run in any order, and a second call for the same
 * color would overwrite the first.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Color;

public class OrangeTheme extends Theme {

    static final long serialVersionUID = -4804206421856396427L;

    public OrangeTheme() {
        super("orange", 0, false);
        setPrimaryColor(Color.parseColor("#F88F79"));
        setPrimaryDarkColor(Color.parseColor("#c77260"));
        // Accent and tint both reuse #F88F79, the primary value, and primary-deep repeats
        // primary-dark #c77260.
        setAccentColor(Color.parseColor("#F88F79"));
        setOverlayColor(Color.parseColor("#B3000000"));
        setSecondaryColor(Color.parseColor("#26a69a"));
        setHintColor(Color.parseColor("#80ffffff"));
        setTextColor(Color.parseColor("#ffffff"));
        setHighlightColor(Color.parseColor("#FFF341"));
        setTintColor(Color.parseColor("#F88F79"));
        setSecondaryTextColor(Color.parseColor("#d9ffffff"));
        setRippleColor(Color.parseColor("#1AFFFFFF"));
        setPrimaryLightColor(Color.parseColor("#f7b4a6"));
        setPrimaryDeepColor(Color.parseColor("#c77260"));
        setBackgroundColor(Color.parseColor("#eaebeb"));
        setIconColor(Color.parseColor("#FFFFFF"));
        setWarningColor(Color.parseColor("#fbd210"));
        setWhiteColor(Color.parseColor("#FFFFFF"));
        setScrimColor(Color.parseColor("#BF000000"));
    }
}
