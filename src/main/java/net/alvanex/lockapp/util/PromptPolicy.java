/*
 * Decides whether rating prompts may appear by combining counters and flags read from
 * SettingsStore with an unlock frequency from ThemeColors; each method is a stateless static
 * check.
 */
package net.alvanex.lockapp.util;

import android.content.Context;

import net.alvanex.lockapp.theme.ThemeColors;

public class PromptPolicy {

    public static boolean shouldShowRateUs(Context context) {
        // For example, with four unlocks this is false; from the fifth unlock on, the save count
        // must also be a multiple of three.
        boolean canShow = canShowPrompts(context) && SettingsStore.getAppUnlockCounter(context) >= 5;

        return canShow && shouldShowSavePrompt(context);
    }

    public static boolean shouldShowRateUsPeriodic(Context context) {
        boolean canShow = canShowPrompts(context);

        // The frequency is checked before the modulo so that a frequency of zero never divides;
        // with frequency 10 this is true on unlocks 10, 20 and 30.
        return canShow && SettingsStore.getAppUnlockCounter(context) > 0
                && ThemeColors.getRateUsUnlockFrequency() > 0 && SettingsStore.getAppUnlockCounter(context) % ThemeColors.getRateUsUnlockFrequency() == 0;
    }

    public static boolean canShowPrompts(Context context) {
        return !SettingsStore.isAppRated(context) && !isRatingBlocked(context);
    }

    public static boolean hasGivenFeedback(Context context) {
        return SettingsStore.isInlineFeedbackFinished(context) || SettingsStore.isAppRated(context);
    }

    private static boolean isRatingBlocked(Context context) {
        int rating = SettingsStore.getRating(context);
        boolean googleYes = SettingsStore.isInlineFeedbackGoogleYes(context);

        return (rating > 0 && rating < 4)
                || (rating == 5 && googleYes);
    }

    private static boolean shouldShowSavePrompt(Context context) {
        return SettingsStore.getSaveCounter(context) % 3 == 0;
    }
}
