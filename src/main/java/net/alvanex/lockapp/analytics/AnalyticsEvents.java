/*
 * Sends named app-usage events to three analytics back ends: Google Analytics through the
 * application's tracker, Facebook app events, and Amplitude. Each public log method builds a small
 * string-to-string parameter map from fixed values or caller arguments. Most of them hand it to
 * trackEvent, which forwards it to all three back ends on every call. The security-screen,
 * fingerprint-alternative and hint methods go through sendScreenEvent instead, which still sends
 * to Google Analytics and Facebook every time but lets each screen key reach Amplitude at most
 * once per calendar day, using dates kept in a private SharedPreferences file. Before each
 * Amplitude event, the stored user and a snapshot of app settings are read again and pushed as
 * user properties, so the properties match the app's state when the event is sent.
 */
package net.alvanex.lockapp.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.fragments.FingerprintFactory;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.ThemeManager;
import net.alvanex.lockapp.util.UserDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only field is the shared date formatter, so callers use the class
 * without creating an instance.
 */
public class AnalyticsEvents {
  /**
   * Writes and reads back the per-screen Amplitude dates, so a stored string parses only if it was
   * written with this same pattern, which includes milliseconds and a zone offset. The locale is
   * the device default, and one instance is shared by every static caller.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());


  /**
   * The caller's security_option string is passed through unchanged as the only parameter.
   */
  public static void logIntroSecurityCodeSetup(BearLockApplication context, String security_option) {
    HashMap<String, String> params = new HashMap<>();
    params.put("security_option", security_option);
    trackEvent(context, "intro_security_code_setup", params);
  }

  /**
   * The "setting" value is fixed at "settings"; logAnimationsOff sends the matching off event with
   * the same parameter.
   */
  public static void logAnimationsOn(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("setting", "settings");
    trackEvent(context, "animations_on", params);
  }

  public static void logIntroCompleted(BearLockApplication context, String security_option, String status) {
    HashMap<String, String> params = new HashMap<>();
    params.put("security_option", security_option);
    params.put("status", status);
    trackEvent(context, "intro_completed", params);
  }

  /**
   * Shares the event name security_code_changed with logSecurityCodeChangedToPattern; only the
   * security_option value ("code" or "pattern") tells the two apart.
   */
  public static void logSecurityCodeChangedToCode(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("security_option", "code");
    trackEvent(context, "security_code_changed", params);
  }

  /**
   * Passing null rather than an empty map makes each back end use its no-parameter logging call.
   */
  public static void logIntroEmailSetup(BearLockApplication context) {
    trackEvent(context, "intro_email_setup", null);
  }

  public static void logSecurityEmailChanged(BearLockApplication context) {
    trackEvent(context, "security_email_changed", null);
  }

  public static void logIntroFingerprintConfigureScreen(BearLockApplication context, String action) {
    HashMap<String, String> params = new HashMap<>();
    params.put("action", action);
    trackEvent(context, "intro_fingerprint_configure_screen", params);
  }

  /**
   * Uses the same event name and lock_option key as logLockOptionChangedFromSecurityScreen; the
   * "setting" value ("settings" or "security screen") records where the change was made.
   */
  public static void logLockOptionChanged(BearLockApplication context, String lock_option) {
    HashMap<String, String> params = new HashMap<>();
    params.put("setting", "settings");
    params.put("lock_option", lock_option);
    trackEvent(context, "lock_option_changed", params);
  }

  public static void logIntroFingerprintEnabledScreen(BearLockApplication context, String fingerprint_setting) {
    HashMap<String, String> params = new HashMap<>();
    params.put("fingerprint_setting", fingerprint_setting);
    trackEvent(context, "intro_fingerprint_enabled_screen", params);
  }

  public static void logNameChanged(BearLockApplication context) {
    trackEvent(context, "name_changed", null);
  }

  public static void logIntroNameSetup(BearLockApplication context) {
    trackEvent(context, "intro_name_setup", null);
  }

  public static void logSecurityCodeChangedToPattern(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("security_option", "pattern");
    trackEvent(context, "security_code_changed", params);
  }

  public static void logIntroSecurityInstructions(BearLockApplication context, String action) {
    HashMap<String, String> params = new HashMap<>();
    params.put("action", action);
    trackEvent(context, "intro_security_instructions", params);
  }

  /**
   * Sends exactly the same event, security_question_saved with no parameters, as
   * logSecurityQuestionSavedAgain, so the back ends receive identical data from either method.
   */
  public static void logSecurityQuestionSaved(BearLockApplication context) {
    trackEvent(context, "security_question_saved", null);
  }

  public static void logSnapIntruderPictureShared(BearLockApplication context) {
    trackEvent(context, "snap_intruder_picture_shared", null);
  }

  public static void logSecurityQuestionSavedAgain(BearLockApplication context) {
    trackEvent(context, "security_question_saved", null);
  }

  public static void logSnapIntruderPictureTaken(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    trackEvent(context, "snap_intruder_picture_taken", params);
  }

  /**
   * The boolean is turned into "enabled" or "disabled" because every back end here receives string
   * values only.
   */
  public static void logUnlockAllAppsChanged(BearLockApplication context, boolean enabled) {
    HashMap<String, String> params = new HashMap<>();
    String status = enabled ? "enabled" : "disabled";
    params.put("status", status);
    trackEvent(context, "unlock_all_apps_changed", params);
  }

  public static void logSnapIntrudersEnabled(BearLockApplication context) {
    trackEvent(context, "snap_intruders_enabled", null);
  }

  /**
   * status is forwarded as given; describeFingerprintState uses its own strings for the Amplitude
   * user property.
   */
  public static void logFingerprintSetting(BearLockApplication context, String status) {
    HashMap<String, String> params = new HashMap<>();
    params.put("status", status);
    trackEvent(context, "fingerprint_setting", params);
  }

  public static void logInvisiblePatternEnabled(BearLockApplication context) {
    trackEvent(context, "invisible_pattern_enabled", null);
  }

  public static void logShareButton(BearLockApplication context, String button) {
    HashMap<String, String> params = new HashMap<>();
    params.put("button", button);
    trackEvent(context, "share_button", params);
  }

  public static void logAppNotificationsProtected(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    trackEvent(context, "app_notifications_protected", params);
  }

  public static void logShareScreen(BearLockApplication context) {
    trackEvent(context, "share_screen", null);
  }

  public static void logAppNotificationsProtectionRemoved(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    trackEvent(context, "app_notifications_protection_removed", params);
  }

  /**
   * time is forwarded as a string, in whatever format the caller chose.
   */
  public static void logSnoozeEnabled(BearLockApplication context, String time) {
    HashMap<String, String> params = new HashMap<>();
    params.put("time", time);
    trackEvent(context, "snooze_enabled", params);
  }

  public static void logPreventUninstallUserEligible(BearLockApplication context) {
    trackEvent(context, "prevent_uninstall_user_eligible", null);
  }

  public static void logSpecialOfferTap(BearLockApplication context) {
    trackEvent(context, "special_offer_tap", null);
  }

  /**
   * prevent_uninstall_changed is shared by three methods, which differ only in status: "disabled",
   * "enabled" or "need verification".
   */
  public static void logPreventUninstallDisabled(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("status", "disabled");
    trackEvent(context, "prevent_uninstall_changed", params);
  }

  public static void logSpecialOfferConfirmation(BearLockApplication context) {
    trackEvent(context, "special_offer_confirmation", null);
  }

  /**
   * The error text comes from the caller; logRecoveryVerificationErrorEmail likewise forwards a
   * caller error, while the security-question variant uses a fixed message.
   */
  public static void logPreventUninstallVerificationError(BearLockApplication context, String error) {
    HashMap<String, String> params = new HashMap<>();
    params.put("error", error);
    trackEvent(context, "prevent_uninstall_verification_error", params);
  }

  public static void logSpecialOfferRateUsDialog(BearLockApplication context) {
    trackEvent(context, "special_offer_rate_us_dialog", null);
  }

  public static void logPreventUninstallEmailVerified(BearLockApplication context) {
    trackEvent(context, "prevent_uninstall_email_verified", null);
  }

  public static void logSpecialOfferRateUs(BearLockApplication context) {
    trackEvent(context, "special_offer_rate_us", null);
  }

  public static void logPreventUninstallEnabled(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("status", "enabled");
    trackEvent(context, "prevent_uninstall_changed", params);
  }

  public static void logSpecialOfferUnlock(BearLockApplication context) {
    trackEvent(context, "special_offer_unlock", null);
  }

  public static void logPreventUninstallNeedsVerification(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("status", "need verification");
    trackEvent(context, "prevent_uninstall_changed", params);
  }

  /**
   * cardPosition is converted with String.valueOf, so position 3 is sent as "3".
   */
  public static void logSuccessScreenTap(BearLockApplication context, String card, int cardPosition) {
    HashMap<String, String> params = new HashMap<>();
    params.put("card", card);
    params.put("card_position", String.valueOf(cardPosition));
    trackEvent(context, "success_screen_tap", params);
  }

  public static void logRandomKeyboardEnabled(BearLockApplication context) {
    trackEvent(context, "random_keyboard_enabled", null);
  }

  public static void logSuccessScreen(BearLockApplication context) {
    trackEvent(context, "success_screen", null);
  }

  public static void logRate5StarsUnlockedApp(BearLockApplication context) {
    trackEvent(context, "rate_5_stars_unlocked_app", null);
  }

  public static void logThemesScreen(BearLockApplication context) {
    trackEvent(context, "themes_screen", null);
  }

  public static void logRate5StarsSuccessScreen(BearLockApplication context) {
    trackEvent(context, "rate_5_stars_success_screen", null);
  }

  public static void logUpgradeScreen(BearLockApplication context) {
    trackEvent(context, "upgrade_screen", null);
  }

  /**
   * Emits two events, rate_on_google_play_button and then rate_5_stars_accepted with source
   * "feedback screen", each going to all three back ends and each refreshing the Amplitude user
   * properties.
   */
  public static void logRateOnGooglePlayButton(BearLockApplication context) {
    trackEvent(context, "rate_on_google_play_button", null);
    logRate5StarsAccepted(context, "feedback screen");
  }

  public static void logUpgradeButton(BearLockApplication context, String subscription) {
    HashMap<String, String> params = new HashMap<>();
    params.put("subscription", subscription);
    trackEvent(context, "upgrade_button", params);
  }

  /**
   * Besides direct callers, it is called by logRateOnGooglePlayButton with source "feedback
   * screen" and by logFeedbackStars with source "feedback feature".
   */
  public static void logRate5StarsAccepted(BearLockApplication context, String source) {
    HashMap<String, String> params = new HashMap<>();
    params.put("source", source);
    trackEvent(context, "rate_5_stars_accepted", params);
  }

  public static void logUserDowngraded(BearLockApplication context, String subscription) {
    HashMap<String, String> params = new HashMap<>();
    params.put("subscription", subscription);
    trackEvent(context, "user_downgraded", params);
  }

  public static void logRecoveryOptionChosenEmail(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "email");
    trackEvent(context, "recovery_option_chosen", params);
  }

  public static void logUserUpgraded(BearLockApplication context, String subscription) {
    HashMap<String, String> params = new HashMap<>();
    params.put("subscription", subscription);
    trackEvent(context, "user_upgraded", params);
  }

  public static void logRecoveryOptionChosenSecurityQuestion(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "security question");
    trackEvent(context, "recovery_option_chosen", params);
  }

  public static void logUsageAccessEnabled(BearLockApplication context) {
    trackEvent(context, "usage_access_enabled", null);
  }

  /**
   * Decides whether the Amplitude send for a screen key is still due today. A missing key returns
   * true, so the first call ever is sent. A null context or an unparseable stored date returns
   * false, so sendScreenEvent then skips Amplitude and writes no new date.
   */
  private static boolean isNotRecordedToday(Context context, String key) {
    if (context == null)
      return false;

    SharedPreferences amPrefs = getAmplitudePrefs(context);
    String lastTime = amPrefs.getString(key, null);

    if (lastTime == null)
      return true;
    else {
      Date lastDate;
      try {
        // Parses with the same shared formatter that recordToday uses to write the value.
        lastDate = dateFormat.parse(lastTime);
      } catch (ParseException e) {
        e.printStackTrace();
        return false;
      }

      // The comparison uses the day of the year in the device's current calendar and time zone.
      Calendar now = Calendar.getInstance();
      int currentDay = now.get(Calendar.DAY_OF_YEAR);

      Calendar last = Calendar.getInstance();
      last.setTime(lastDate);
      // Adding one makes the stored day count as used. A record on day 40 gives 41, so a call on
      // day 40 returns false (41 <= 40 fails), while a call on day 41 or later returns true.
      int lastDay = last.get(Calendar.DAY_OF_YEAR) + 1; // next day - 1 record per day

      // a record from an earlier year is always outdated
      if (last.get(Calendar.YEAR) < now.get(Calendar.YEAR))
        return true;

      // Reached only when the stored year is not earlier than the current year, so the day numbers
      // come from comparable years.
      return lastDay <= currentDay;
    }
  }

  public static void logRecoveryCompletedEmailCode(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "email");
    params.put("security_option", "code");
    trackEvent(context, "recovery_completed", params);
  }

  public static void logUsageAccessRequest(BearLockApplication context, String answer) {
    HashMap<String, String> params = new HashMap<>();
    params.put("answer", answer);
    trackEvent(context, "usage_access_request", params);
  }

  /**
   * Holds one date string per screen key (SecurityFailure, SecuritySuccess,
   * FingerprintAlternative, LockOptionHint), written by recordToday and read by
   * isNotRecordedToday. MODE_PRIVATE keeps the file to this app.
   */
  private static SharedPreferences getAmplitudePrefs(Context context) {
    return context.getSharedPreferences("com.bear.applock.AmplitudeEvents", Context.MODE_PRIVATE);
  }

  public static void logRecoveryCompletedEmailPattern(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "email");
    params.put("security_option", "pattern");
    trackEvent(context, "recovery_completed", params);
  }

  /**
   * Sets only id, name and email on Amplitude. The next event's buildUserProperties sets these
   * same three again from UserDataHelper.readUser, together with the settings snapshot.
   */
  public static void identifyUser(User user) {
    Identify identify = new Identify();
    identify.set("id", user.id);
    identify.set("name", user.name);
    identify.set("email", user.email);
    Amplitude.getInstance().identify(identify);
  }

  /**
   * The hardware check comes first, so a device without a sensor reports "not supported" whatever
   * the saved preference says; otherwise the preference chooses "enabled" or "disabled".
   */
  private static String describeFingerprintState(Application context) {
    if (!FingerprintFactory.create(context).isHardwareDetected()) {
      return "not supported";
    }
    return AppPreferences.isFingerprintUnlockEnabled(context) ? "enabled" : "disabled";
  }

  public static void logRecoveryVerificationErrorEmail(BearLockApplication context, String error) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "email");
    params.put("error", error);
    trackEvent(context, "recovery_user_verification_error", params);
  }

  /**
   * The tracker comes from the application object; sendTrackerEvent skips Google Analytics when
   * this returns null.
   */
  private static Tracker getTracker(BearLockApplication context) {
    return context.getDefaultTracker();
  }

  public static void logRecoveryModeFromMessage(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("source", "message");
    trackEvent(context, "recovery_mode", params);
  }

  /**
   * Builds a new Identify for every Amplitude event by reading the stored user and querying each
   * settings store. Boolean settings are mapped to "on" or "off" strings, so the user properties
   * always reflect current state rather than a cached copy.
   */
  private static Identify buildUserProperties(Application context) {
    User user = UserDataHelper.readUser(context, "AnalyticsEventHelper.identifyUserAmplitude");

    Identify identify = new Identify();
    // user
    identify.set("id", user.id);
    identify.set("name", user.name);
    identify.set("email", user.email);

    // settings
    identify.set("animations", AppPreferences.isAnimationsEnabled(context) ? "on" : "off");
    identify.set("lock option", LockOptionStore.getLockOptionName(context));
    // When no theme is selected the property falls back to "teal"; getSelectedTheme is called
    // twice, once for the test and once for the name.
    identify.set("theme", ThemeManager.getSelectedTheme(context) != null ? ThemeManager.getSelectedTheme(context).getName() : "teal");
    // A stored password is reported as the code option, and anything else is reported as pattern.
    identify.set("security option", PasswordStore.hasPassword(context) ? "code" : "pattern");
    identify.set("prevent uninstall", AppPreferences.isUninstallAppsEnabled(context) ? "on" : "off");
    identify.set("locked apps", AppsInfo.getLockedAppsCountRange(context));
    identify.set("fingerprint", describeFingerprintState(context));

    // state
    identify.set("stars", AppPreferences.getRating(context));

    // The plan is "plus" whenever SubscriptionStore reports that purchases can be restored, and
    // "basic" otherwise.
    identify.set("plan", net.alvanex.lockapp.upgrade.SubscriptionStore.canRestorePurchases(context)
        ? "plus" : "basic");

    identify.set("intruder snap", net.alvanex.lockapp.intruder_snap.IntruderLogStore.isLogEnabled(context) ? "on" : "off");
    identify.set("protect notifications", net.alvanex.lockapp.notifications.NotificationUtils.isNotificationAccessEnabled(context) ? "on" : "off");
    identify.set("invisible pattern", LockOptionStore.isInvisiblePattern(context) ? "on" : "off");
    identify.set("random keyboard", LockOptionStore.isRandomKeyboard(context) ? "on" : "off");
    identify.set("secret protection", AppPreferences.isSecretProtectionEnabled(context) ? "on" : "off");

    return identify;
  }

  public static void logRecoveryModeFromTopMenu(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("source", "top menu");
    trackEvent(context, "recovery_mode", params);
  }

  public static void logRecoveryModeFromHelpButton(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("source", "help button");
    trackEvent(context, "recovery_mode", params);
  }

  /**
   * Stores the current time under the screen key using the shared pattern. sendScreenEvent calls
   * this only after the Amplitude event has been sent. apply writes asynchronously, and a null
   * context does nothing.
   */
  private static void recordToday(Context context, String key) {
    if (context == null)
      return;

    String value = dateFormat.format(new Date());
    SharedPreferences amPrefs = getAmplitudePrefs(context);
    amPrefs.edit().putString(key, value).apply();
  }

  /**
   * security_option is the caller's value; the confirmed and error variants below send the same
   * key under their own event names.
   */
  public static void logRecoveryNewCodeConfigured(BearLockApplication context, String security_option) {
    HashMap<String, String> params = new HashMap<>();
    params.put("security_option", security_option);
    trackEvent(context, "recovery_new_code_configured", params);
  }

  /**
   * The Amplitude path shared by trackEvent, sendScreenEvent and sendLabeledEvent. identify is
   * sent before logEvent so the event is attributed to the user properties current at that moment.
   */
  private static void sendEvent(Application context, String eventName, HashMap<String, String> eventProperties) {
    Identify identify = buildUserProperties(context);
    AmplitudeClient amplitude = Amplitude.getInstance();
    amplitude.identify(identify);

    // A null map uses the no-properties logEvent, while any non-null map, even an empty one,
    // becomes a JSON object.
    if (eventProperties != null) {
      JSONObject props = new JSONObject();
      try {
        // If a put throws JSONException, the loop stops and the properties collected so far are
        // still logged.
        for (Map.Entry<String, String> entry : eventProperties.entrySet()) {
          props.put(entry.getKey(), entry.getValue());
        }
      } catch (JSONException ignored) {
      }
      amplitude.logEvent(eventName, props);
    } else {
      amplitude.logEvent(eventName);
    }
  }

  public static void logRecoveryNewCodeConfirmed(BearLockApplication context, String security_option) {
    HashMap<String, String> params = new HashMap<>();
    params.put("security_option", security_option);
    trackEvent(context, "recovery_new_code_confirmed", params);
  }

  /**
   * Goes to Amplitude only, unlike trackEvent, and accepts any Application. The key is "Label"
   * with a capital L. A null label leaves the map empty, so Amplitude gets an empty JSON object
   * rather than the no-properties call.
   */
  public static void sendLabeledEvent(Application context, String eventName, String label) {
    HashMap<String, String> params = new HashMap<String, String>();
    if (label != null) {
      params.put("Label", label);
    }

    sendEvent(context, eventName, params);
  }

  /**
   * The error text is fixed here, while security_option comes from the caller.
   */
  public static void logRecoveryNewCodeError(BearLockApplication context, String security_option) {
    HashMap<String, String> params = new HashMap<>();
    params.put("security_option", security_option);
    params.put("error", "recovery code is wrong");
    trackEvent(context, "recovery_new_code_error", params);
  }

  public static void logAppProtected(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    trackEvent(context, "app_protected", params);
  }

  public static void logRecoveryCompletedSecurityQuestionCode(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "security question");
    params.put("security_option", "code");
    trackEvent(context, "recovery_completed", params);
  }

  public static void logAppProtectionRemoved(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    trackEvent(context, "app_protection_removed", params);
  }

  public static void logRecoveryCompletedSecurityQuestionPattern(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "security question");
    params.put("security_option", "pattern");
    trackEvent(context, "recovery_completed", params);
  }

  public static void logChoseTheme(BearLockApplication context, String theme) {
    HashMap<String, String> params = new HashMap<>();
    params.put("theme", theme);
    trackEvent(context, "chose_theme", params);
  }

  /**
   * Unlike the email variant, the error text is fixed and not supplied by the caller.
   */
  public static void logRecoveryVerificationErrorSecurityQuestion(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "security question");
    params.put("error", "security question wrong answer");
    trackEvent(context, "recovery_user_verification_error", params);
  }

  public static void logFeedbackButton(BearLockApplication context) {
    trackEvent(context, "feedback_button", null);
  }

  public static void logRecoveryUserVerifiedEmail(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "email");
    trackEvent(context, "recovery_user_verified", params);
  }

  /**
   * Sends to Google Analytics, then Facebook, then Amplitude on every call with no daily limit,
   * unlike sendScreenEvent. All three read the same map instance.
   */
  private static void trackEvent(BearLockApplication context, String eventName, HashMap<String, String> params) {
    sendTrackerEvent(getTracker(context), eventName, params);
    sendAnalyticsEvent(context, eventName, params);

    sendEvent(context, eventName, params);
  }

  public static void logRecoveryUserVerifiedSecurityQuestion(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("recovery_option", "security question");
    trackEvent(context, "recovery_user_verified", params);
  }

  /**
   * Creates a new logger for each event and copies each parameter into a Bundle as a string; a
   * null map uses the no-parameter logEvent.
   */
  private static void sendAnalyticsEvent(Application context, String eventName, HashMap<String, String> params) {
    AppEventsLogger logger = AppEventsLogger.newLogger(context);

    if (params != null) {
      Bundle bundle = new Bundle();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        bundle.putString(entry.getKey(), entry.getValue());
      }
      logger.logEvent(eventName, bundle);
    } else {
      logger.logEvent(eventName);
    }
  }

  public static void logSaveButtonTap(BearLockApplication context) {
    trackEvent(context, "save_button_tap", null);
  }

  public static void logFeedbackFeatureFeedbackSent(BearLockApplication context) {
    trackEvent(context, "feedback_feature_feedback_sent", null);
  }

  public static void logSecretProtectionEnabled(BearLockApplication context) {
    trackEvent(context, "secret_protection_enabled", null);
  }

  public static void logFeedbackFeatureGcuSignup(BearLockApplication context) {
    trackEvent(context, "feedback_feature_gcu_signup", null);
  }

  /**
   * Failure events for code, fingerprint and pattern all share the screen key SecurityFailure.
   * Amplitude therefore gets only the first failure of the day, whichever option it was, while
   * Google Analytics and Facebook get every one.
   */
  public static void logSecurityFailureCode(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    params.put("security_option", "code");
    sendScreenEvent(context, "SecurityFailure", "security_screen_failure", params);
  }

  public static void logPlayStoreRateDeclined(BearLockApplication context) {
    // The declined and accepted variants share feedback_feature_PlayStore_rate and differ only in
    // user_answer.
    HashMap<String, String> params = new HashMap<>();
    params.put("user_answer", "no thanks");
    trackEvent(context, "feedback_feature_PlayStore_rate", params);
  }

  public static void logSecuritySuccessCode(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    params.put("security_option", "code");
    sendScreenEvent(context, "SecuritySuccess", "security_screen_success", params);
  }

  public static void logPlayStoreRateAccepted(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("user_answer", "yes sure");
    trackEvent(context, "feedback_feature_PlayStore_rate", params);
  }

  /**
   * screen is used only as the daily Amplitude key, and eventName is what each back end receives.
   * Google Analytics and Facebook are sent before the daily check, so they never depend on it.
   */
  private static void sendScreenEvent(BearLockApplication context, String screen, String eventName, HashMap<String, String> params) {
    sendTrackerEvent(getTracker(context), eventName, params);
    sendAnalyticsEvent(context, eventName, params);
    // For example, if SecuritySuccess was recorded on day 40, later success events that day reach
    // only Google Analytics and Facebook. The first one on day 41 reaches Amplitude and overwrites
    // the stored date.
    if (isNotRecordedToday(context, screen)) {
      sendEvent(context, eventName, params);
      recordToday(context, screen);
    }
  }

  /**
   * The gcu_5stars variants share one event name and differ only in the user_answer text.
   */
  public static void logGcu5StarsDeclined(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("user_answer", "no thanks");
    trackEvent(context, "feedback_feature_gcu_5stars", params);
  }

  public static void logSecurityFailureFingerprint(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    params.put("security_option", "fingerprint");
    sendScreenEvent(context, "SecurityFailure", "security_screen_failure", params);
  }

  public static void logGcu5StarsWantMore(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("user_answer", "I want to know more");
    trackEvent(context, "feedback_feature_gcu_5stars", params);
  }

  /**
   * Passes null parameters, so every back end uses its no-parameter form; Amplitude is limited to
   * once a day under the FingerprintAlternative key.
   */
  public static void logFingerprintAlternative(BearLockApplication context) {
    sendScreenEvent(context, "FingerprintAlternative", "fingerprint_alternative", null);
  }

  public static void logFeedbackRequestDeclined(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("user_answer", "no thanks");
    trackEvent(context, "feedback_feature_feedback_request", params);
  }

  public static void logSecuritySuccessFingerprint(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    params.put("security_option", "fingerprint");
    sendScreenEvent(context, "SecuritySuccess", "security_screen_success", params);
  }

  public static void logFeedbackRequestAccepted(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("user_answer", "yes sure");
    trackEvent(context, "feedback_feature_feedback_request", params);
  }

  /**
   * The parameter key contains spaces, and the boolean becomes "checked" or "not checked";
   * Amplitude receives this at most once a day under LockOptionHint.
   */
  public static void logLockOptionHint(BearLockApplication context, boolean dontShowAgain) {
    HashMap<String, String> params = new HashMap<>();
    params.put("dont show again", dontShowAgain ? "checked" : "not checked");
    sendScreenEvent(context, "LockOptionHint", "lock_option_hint", params);
  }

  /**
   * stars is sent as a string. Only a value of exactly 5 adds a rate_5_stars_accepted event with
   * source "feedback feature", so a five-star rating produces two events in each back end.
   */
  public static void logFeedbackStars(BearLockApplication context, int stars) {
    HashMap<String, String> params = new HashMap<>();
    params.put("stars", String.valueOf(stars));
    trackEvent(context, "feedback_feature_stars", params);
    if (stars == 5) {
      logRate5StarsAccepted(context, "feedback feature");
    }
  }

  public static void logLockOptionChangedFromSecurityScreen(BearLockApplication context, String lock_option) {
    HashMap<String, String> params = new HashMap<>();
    params.put("setting", "security screen");
    params.put("lock_option", lock_option);
    trackEvent(context, "lock_option_changed", params);
  }

  public static void logFeedbackScreen(BearLockApplication context) {
    trackEvent(context, "feedback_screen", null);
  }

  public static void logSecurityFailurePattern(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    params.put("security_option", "pattern");
    sendScreenEvent(context, "SecurityFailure", "security_screen_failure", params);
  }

  public static void logFreeSpaceAppsDeleted(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    trackEvent(context, "free_space_apps_deleted", params);
  }

  public static void logSecuritySuccessPattern(BearLockApplication context, String app) {
    HashMap<String, String> params = new HashMap<>();
    params.put("app", app);
    params.put("security_option", "pattern");
    sendScreenEvent(context, "SecuritySuccess", "security_screen_success", params);
  }

  /**
   * Category and action are both set to the event name. Each parameter is added as a raw hit field
   * under its own key through set, so keys go in exactly as given. With null parameters, only the
   * category and action are sent.
   */
  private static void sendTrackerEvent(Tracker tracker, String eventName, HashMap<String, String> params) {
    if (tracker == null) {
      return;
    }
    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
        .setCategory(eventName)
        .setAction(eventName);

    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        builder.set(entry.getKey(), entry.getValue());
      }
    }

    tracker.send(builder.build());
  }

  /**
   * Counterpart of logAnimationsOn, with the same "setting" parameter and the event name
   * animations_off.
   */
  public static void logAnimationsOff(BearLockApplication context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("setting", "settings");
    trackEvent(context, "animations_off", params);
  }
}
