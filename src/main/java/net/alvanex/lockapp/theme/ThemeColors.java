/*
 * Resolves UI colors and a few remotely configured values for the app. Each color getter first
 * asks whether a selected theme other than "teal" is active. If so, it takes one color from that
 * theme. Otherwise it reads a color string under a fixed key from the container kept in
 * ContainerHolderStore. When the chosen source yields null, it falls back to the matching color
 * resource. The non-color getters read an integer or an on/off flag from the same container and
 * fall back to defaults. They do so when no holder has been stored yet, or when the value is
 * missing or unparseable. Nothing is cached here: the container and the selected theme are looked
 * up again on each call.
 */
package net.alvanex.lockapp.theme;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.bear.applock.R;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

public class ThemeColors {
    /**
     * Returned when no container is stored or when "rate-us-unlock-frequency" does not parse as an
     * integer.
     */
    private static final Integer DEFAULT_FREQUENCY = 10;
    //how many unlocks before "rate us" is shown
    public static Integer getRateUsUnlockFrequency() {
        Container container = getContainer();
        if (container == null) {
            return DEFAULT_FREQUENCY;
        }
        String value = container.getString("rate-us-unlock-frequency");
        Integer result = DEFAULT_FREQUENCY;
        try {
            // Integer.valueOf throws NumberFormatException for a null string as well as for
            // non-numeric text, so a missing key and "abc" both leave the default 10. "5" gives 5,
            // and "-3" passes through as -3.
            result = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            //do nothing
        } catch (NullPointerException npe) {
            //do nothing
        }
        return result;

    }

    /**
     * Returns null until ContainerHolderStore.setHolder has received a non-null holder, so every
     * config read in this class checks for a null container first.
     */
    private static Container getContainer() {
        ContainerHolder holder = ContainerHolderStore.getHolder();
        if (holder != null) {
            return holder.getContainer();
        }
        return null;
    }

    public static Integer getWhiteTextColorPrimary(Context context) {
        // A null context makes isCustomThemeActive false, so the config value is used.
        Integer color = isCustomThemeActive(context) ? themeWhiteTextColorPrimary(context) : readConfigColor("white-text-color-primary");
        // If the config also yields null and the context is null, this returns null rather than a
        // resource color, so callers can receive null here.
        return color == null && context != null ? Integer.valueOf(context.getResources().getColor(R.color.white_text_color_primary)) : color;
    }

    public static Integer getWhiteTextColorSecondary(Context context) {
        Integer color = isCustomThemeActive(context) ? themeWhiteTextColorSecondary(context) : readConfigColor("white-text-color-secondary");
        return color == null ? context.getResources().getColor(R.color.white_text_color_secondary) : color;
    }

    public static Integer getWhiteTextColorThirdLevel(Context context) {
        Integer color = isCustomThemeActive(context) ? themeWhiteTextColorThirdLevel(context) : readConfigColor("white-text-color-third-level");
        return color == null ? context.getResources().getColor(R.color.white_text_color_third_level) : color;
    }

    public static Integer getBlackTextColorPrimary(Context context) {
        Integer color = isCustomThemeActive(context) ? themeBlackTextColorPrimary(context) : readConfigColor("black-text-color-primary");
        return color != null ? color : context.getResources().getColor(R.color.black_text_color_primary);
    }

    public static Integer getPrimaryColor(Context context) {
        // The ternary picks exactly one source: when a custom theme is active but its color comes
        // back null, the resource color is used and the config key is not consulted at all. The
        // same holds for every color getter in this class.
        Integer color = isCustomThemeActive(context) ? themePrimaryColor(context) : readConfigColor("primary-color");
        return color != null ? color : context.getResources().getColor(R.color.primary_color);
    }

    public static Integer getPrimaryColorDark(Context context) {
        Integer color = isCustomThemeActive(context) ? themePrimaryColorDark(context) : readConfigColor("primary-color-dark");
        return color != null ? color : context.getResources().getColor(R.color.primary_color_dark);
    }

    public static Integer getPrimaryColorActive(Context context) {
        Integer color = isCustomThemeActive(context) ? themePrimaryColorActive(context) : readConfigColor("primary-color-active");
        return color != null ? color : context.getResources().getColor(R.color.primary_color_active);
    }

    public static Integer getSecondaryColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeSecondaryColor(context) : readConfigColor("secondary-color");
        return color != null ? color : context.getResources().getColor(R.color.secondary_color);
    }

    public static Integer getInputBackgroundColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeInputBackgroundColor(context) : readConfigColor("input-background-color");
        return color != null ? color : context.getResources().getColor(R.color.input_background_color);
    }

    //use color for error messages
    public static Integer getErrorTextColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeErrorTextColor(context) : readConfigColor("error-text-color");
        // With a null context, a missing config color ends at Color.YELLOW instead of a resource
        // lookup.
        return color != null ? color : context != null ? context.getResources().getColor(R.color.error_text_color) : Color.YELLOW;
    }

    public static Integer getFeedbackButtonTextColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeFeedbackButtonTextColor(context) : readConfigColor("feedback-button-text-color");
        return color != null ? color : context.getResources().getColor(R.color.feedback_button_text_color);
    }

    public static Integer getFeedbackRateBackgroundColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeFeedbackRateBackgroundColor(context) : readConfigColor("feedback-rate-background");
        return color != null ? color : context.getResources().getColor(R.color.feedback_rate_background);
    }

    public static Integer getFingerprintButtonColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeFingerprintButtonColor(context) : readConfigColor("fingerprint-button-color");
        return color != null ? color : context.getResources().getColor(R.color.fingerprint_button_color);
    }

    public static Integer getSwitchOffColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeSwitchOffColor(context) : readConfigColor("switch-off-color");
        return color != null ? color : context.getResources().getColor(R.color.switch_off_color);
    }

    public static Integer getSwitchOnColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeSwitchOnColor(context) : readConfigColor("switch-on-color");
        return color != null ? color : context.getResources().getColor(R.color.switch_on_color);
    }

    public static Integer getSwitchOffBackgroundColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeSwitchOffBackgroundColor(context) : readConfigColor("switch-off-background-color");
        return color != null ? color : context.getResources().getColor(R.color.switch_off_background_color);
    }

    public static Integer getSwitchOnBackgroundColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeSwitchOnBackgroundColor(context) : readConfigColor("switch-on-background-color");
        return color != null ? color : context.getResources().getColor(R.color.switch_on_background_color);
    }

    public static Integer getFeedbackBackgroundColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themeFeedbackBackgroundColor(context) : readConfigColor("feedback-background");
        return color != null ? color : context.getResources().getColor(R.color.feedback_background);
    }

    public static Integer getPopupButtonTextColor(Context context) {
        Integer color = isCustomThemeActive(context) ? themePopupButtonTextColor(context) : readConfigColor("popup-button-text-color");
        return color != null ? color : context.getResources().getColor(R.color.popup_button_text_color);
    }

    @Nullable
    public static Integer getInlineFeedbackFrequency () {
        Container container = getContainer();
        if (container == null) return null;
        String freqStr = container.getString("inline-feedback-frequency");
        Integer freq;
        try {
            freq = Integer.valueOf(freqStr);
        } catch (NumberFormatException e) {
            freq = null;
            e.printStackTrace();
        }
        return freq;
    }

    public static boolean isSubscriptionSmallPriceOn() {
        Container container = getContainer();
        // Both a missing container and a missing key count as on.
        if (container == null) return true; //use small price as default

        String value = container.getString("upgrade-subscriptions-small-price");
        if (value == null) return true;
        // Case-insensitive match, so "ON" and "On" give true, while "off", "1" or an empty string
        // give false.
        return value.equalsIgnoreCase("on");
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a fixed set of color names. For example,
     * "#FF0000" becomes 0xFFFF0000. Any exception, whether from a null string, a bad format or an
     * unknown name, is swallowed and yields null, so the caller moves on to its resource fallback.
     */
    private static Integer parseColor(String value) {
        Integer color = null;
        try {
            color = Color.parseColor(value);
        } catch (Exception e) {
            //do nothing
        }
        return color;
    }

    // Colors of the selected theme; they replace the config values
    // unless the "teal" theme is selected.

    private static boolean isCustomThemeActive(Context context) {
        // Without a context no theme can be looked up, so the getters take the config path.
        if (context == null) return false;
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // Both "no selected theme" and the theme named "teal" mean config and resource colors are
        // used. The comparison is case-sensitive.
        return theme != null && !"teal".equals(theme.getName());
    }

    /**
     * Each theme helper fetches the selected theme again and returns null when there is none. The
     * pairing of getter to theme color is not by name, so the body shows which theme color feeds
     * which getter.
     */
    private static Integer themePrimaryColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        return theme != null ? theme.getPrimaryColor() : null;
    }

    private static Integer themeWhiteTextColorPrimary(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // White primary text uses the theme's general text color.
        return theme != null ? theme.getTextColor() : null;
    }

    private static Integer themeWhiteTextColorSecondary(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        return theme != null ? theme.getSecondaryTextColor() : null;
    }

    private static Integer themeWhiteTextColorThirdLevel(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The third-level white text takes the theme's hint color.
        return theme != null ? theme.getHintColor() : null;
    }

    private static Integer themeBlackTextColorPrimary(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // Black primary text takes the theme's overlay color, not a text color.
        return theme != null ? theme.getOverlayColor() : null;
    }

    private static Integer themePrimaryColorDark(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        return theme != null ? theme.getPrimaryDarkColor() : null;
    }

    private static Integer themePrimaryColorActive(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The "active" primary color comes from the theme's accent color.
        return theme != null ? theme.getAccentColor() : null;
    }

    private static Integer themeSecondaryColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        return theme != null ? theme.getSecondaryColor() : null;
    }

    private static Integer themeInputBackgroundColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The input background comes from the theme's ripple color.
        return theme != null ? theme.getRippleColor() : null;
    }

    private static Integer themeErrorTextColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // Error text uses the theme's highlight color.
        return theme != null ? theme.getHighlightColor() : null;
    }

    private static Integer themeFeedbackButtonTextColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // Feedback button text uses the theme's scrim color.
        return theme != null ? theme.getScrimColor() : null;
    }

    private static Integer themeFeedbackRateBackgroundColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The feedback rate background uses the theme's warning color.
        return theme != null ? theme.getWarningColor() : null;
    }

    private static Integer themeFingerprintButtonColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The fingerprint button uses the theme's nav color.
        return theme != null ? theme.getNavColor() : null;
    }

    private static Integer themeSwitchOffColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The switch-off color is the theme's background color.
        return theme != null ? theme.getBackgroundColor() : null;
    }

    private static Integer themeSwitchOnColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The switch-on color is the theme's primary light color.
        return theme != null ? theme.getPrimaryLightColor() : null;
    }

    private static Integer themeSwitchOffBackgroundColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The switch-off background is the theme's icon color.
        return theme != null ? theme.getIconColor() : null;
    }

    private static Integer themeSwitchOnBackgroundColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The switch-on background is the theme's primary deep color.
        return theme != null ? theme.getPrimaryDeepColor() : null;
    }

    private static Integer themeFeedbackBackgroundColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // The feedback background uses the theme's white color.
        return theme != null ? theme.getWhiteColor() : null;
    }

    private static Integer themePopupButtonTextColor(Context context) {
        net.alvanex.lockapp.themes.Theme theme = net.alvanex.lockapp.util.ThemeManager.getSelectedTheme(context);
        // Popup button text uses the theme's tint color.
        return theme != null ? theme.getTintColor() : null;
    }

    /**
     * Public entry for reading any color key from the container. It returns null when no container
     * is stored, and when the key is missing or its value does not parse as a color.
     */
    public static Integer getConfigColor(String key) {
        Container config = getContainer();
        if (config == null) {
            return null;
        }
        String value = config.getString(key);
        return parseColor(value);
    }

    private static Integer readConfigColor(String key) {
        // Used by all the color getters, so changing config lookup here changes every
        // config-driven color at once.
        return getConfigColor(key);
    }
}
