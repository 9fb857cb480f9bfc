/*
 * Decides when ads may be shown or skipped, using rating, feedback and counters from
 * AppPreferences plus a frequency from ThemeColors. Each public check except shouldSkipAds
 * requires an unrated app and isWithinLimit false.
 */
package net.alvanex.lockapp.util;

import android.content.Context;

import net.alvanex.lockapp.theme.ThemeColors;

public class LockPolicy 
{	
	public static boolean shouldSkipAds(Context context)
	{
		return AppPreferences.isInlineFeedbackFinished(context) || AppPreferences.isAppRated(context);
	}
	
	/**
	 * Ratings 1 to 3 give true and 4 gives false. A rating of 5 gives true only with the positive
	 * feedback flag, and any other value, including 0, gives false.
	 */
	private static boolean isWithinLimit(Context context)
	{
		int rating = AppPreferences.getRating(context);
		boolean positiveFeedback = AppPreferences.isInlineFeedbackGoogleYes(context);
		
		if (rating > 0 && rating < 4)
		{
			return true;
		}
		else if (rating == 4)
		{
			return false;
		}
		else if (rating == 5)
		{
			if (positiveFeedback)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * A save counter of 0 also counts, since 0 % 3 is 0.
	 */
	private static boolean isThirdCycle(Context context)
	{
		return (AppPreferences.getSaveCounter(context) % 3 == 0);
	}
	
	/**
	 * The frequency is checked for zero before the modulo, and && short-circuits, so no division
	 * by zero occurs. For example, frequency 10 with 20 unlocks gives true and with 25 gives
	 * false.
	 */
	public static boolean shouldShowIntervalAd(Context context)
	{
		return (!AppPreferences.isAppRated(context) && 
				(!isWithinLimit(context)) &&
				(AppPreferences.getAppUnlockCounter(context) > 0) && 
				(ThemeColors.getRateUsUnlockFrequency() > 0) && 
				(AppPreferences.getAppUnlockCounter(context) % ThemeColors.getRateUsUnlockFrequency() == 0));
	}
	
	public static boolean shouldShowAfterFiveUses(Context context)
	{
		return (!AppPreferences.isAppRated(context) &&
				!isWithinLimit(context) &&
				AppPreferences.getAppUnlockCounter(context) >= 5 && 
				isThirdCycle(context));
	}
	
	public static boolean canShowAd(Context context)
	{
		return (!AppPreferences.isAppRated(context) &&
				!isWithinLimit(context));
	}
}
