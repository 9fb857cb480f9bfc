/*
 * Handles the permission step before protection starts for a host activity. onPrimaryAction asks
 * AppsInfo for the usage access state. It then either starts the protection service or shows a
 * two-button dialog that explains the missing permission. The dialog's retry path hides the
 * listener's UI, opens the matching system settings screen and sets awaitingResult; its complete
 * and cancel paths show the UI again and clear the flag. isAwaitingResult and setAwaitingResult
 * let the host read and reset that flag, and the Origin picks the dialog texts and which service
 * starts.
 */
package net.alvanex.lockapp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import java.util.Arrays;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.cleaner.CleanerActivity;
import net.alvanex.lockapp.dialogs.TwoButtonDialog;
import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.interfaces.VisibilityListener;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.notifications.ProtectNotificationsActivity;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.services.PopupProtectionService;
import net.alvanex.lockapp.services.UsageAccessMonitorService;

/**
 * Helper class to show related dialogs and act accordingly to
 * enable usage access or the accessibility service
 */
public class PermissionFlow {

    private AppCompatActivity activity;
    private BearLockApplication app;
    /**
     * True from the moment a settings screen is opened until the host or a dialog callback clears
     * it.
     */
    private boolean awaitingResult = false;
    /**
     * Set from the host's class in the constructor; it stays null for any other host unless
     * setType is called.
     */
    private Origin type;
    private VisibilityListener listener;
    /**
     * Host classes that are passed to UsageAccessMonitorService as the "calling_activity" extra
     * when usage access settings are opened.
     */
    private Class[] activityClasses = new Class[]{
            CleanerActivity.class,
            ProtectNotificationsActivity.class
    };

    public PermissionFlow(AppCompatActivity context, VisibilityListener listener){
        activity = context;
        // Casts the host's Application, which throws ClassCastException unless the app's
        // Application class is BearLockApplication.
        app = (BearLockApplication) context.getApplication();
        this.listener = listener;

        if (activity instanceof NavigationActivity)
            type = Origin.TYPE_MAIN;
        else if (activity instanceof ProtectNotificationsActivity){
            type = Origin.TYPE_NOTIFICATIONS;
        }
    }


    private String getAccessibilityWarningText(){
        // TYPE_NOTIFICATIONS gets the notification-specific text; TYPE_MAIN and the default branch
        // both use the general text.
        switch (type){
            case TYPE_MAIN:
                return activity.getString(R.string.accessibility_warning_popup_text);
            case TYPE_NOTIFICATIONS:
                return activity.getString(R.string.notifications_accessibility_warning_popup_text);
            default:
                return activity.getString(R.string.accessibility_warning_popup_text);
        }
    }

    private String getUsageAccessWarningText(){
        switch (type){
            case TYPE_MAIN:
                return activity.getString(R.string.usage_access_popup_text);
            case TYPE_NOTIFICATIONS:
                return activity.getString(R.string.notifications_usage_access_popup_text);
            default:
                return activity.getString(R.string.usage_access_popup_text);
        }
    }
    
    
    private void showAccessibilityWarning(){
        TwoButtonDialog d = new TwoButtonDialog();
        Bundle args = new Bundle();
        args.putString("message", getAccessibilityWarningText());
        args.putString("positive_button", activity.getString(R.string.lets_do_it));
        args.putString("negative_button", activity.getString(R.string.cancel));
        d.setArguments(args);
        // Complete and cancel both restore the listener's UI and clear the flag; only onRetry
        // leaves the app for the accessibility settings.
        d.setActionListener(new CompletionListener() {
            @Override
            public void onComplete() {
                if (listener != null)
                    listener.onShown();
                awaitingResult = false;
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onShown();
                awaitingResult = false;
            }

            @Override
            public void onRetry() {
                if (listener != null)
                    listener.onHidden();
                // openAccessibilitySettings catches a missing settings activity itself, so the
                // next line sets the flag even when only the error toast appeared.
                openAccessibilitySettings();
                awaitingResult = true;
            }
        });

        d.show(activity.getSupportFragmentManager(), activity.getString(R.string.usage_access_warning_tag));
    }
    


    private void showUsageAccessWarning(){
        TwoButtonDialog d = new TwoButtonDialog();
        Bundle args = new Bundle();
        args.putString("message", getUsageAccessWarningText());
        args.putString("positive_button", activity.getString(R.string.lets_do_it));
        args.putString("negative_button", activity.getString(R.string.cancel));
        d.setArguments(args);
        d.setActionListener(new CompletionListener() {
            @Override
            public void onComplete() {
                if (listener != null)
                    listener.onShown();
                // The complete and cancel paths both log the value "cancel".
                AnalyticsEvents.logUsageAccessRequest(app, "cancel");
                awaitingResult = false;
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onShown();
                AnalyticsEvents.logUsageAccessRequest(app, "cancel");
                awaitingResult = false;
            }

            @Override
            public void onRetry() {
                if (listener != null)
                    listener.onHidden();
                // Logs the acceptance before opening the screen, so it is recorded even if the
                // settings activity is missing.
                AnalyticsEvents.logUsageAccessRequest(app, "lets do it");
                openUsageAccessSettings();
                awaitingResult = true;
            }
        });

        d.show(activity.getSupportFragmentManager(), activity.getString(R.string.usage_access_tag));
    }


    /**
     * Logs the call, then starts the intent; a null intent is logged but not started.
     * ActivityNotFoundException propagates to the caller.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


    public void onPrimaryAction(){
        // AppsInfo supplies the state; a value other than 0, 1 or 2 does nothing.
        int usageAccessState = AppsInfo.getUsageAccessState(activity);
        switch (usageAccessState){
            case 0: // all access granted, start the protection service
                if (type == Origin.TYPE_MAIN){
                    Intent intent = new Intent(activity, LockYourAppsService.class);
                    // From Android O a background app's startService can throw
                    // IllegalStateException, so that case falls back to startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            activity.startService(intent);
                        } catch (IllegalStateException ex){
                            activity.startForegroundService(intent);
                        }
                    } else {
                        activity.startService(intent);
                    }
                } else if (type == Origin.TYPE_NOTIFICATIONS){
                    activity.startService(new Intent(activity, PopupProtectionService.class));
                }
                break;
            case 1: // usage access missing
                showUsageAccessWarning();
                break;
            case 2: // accessibility service missing
                showAccessibilityWarning();
                break;
        }
    }


    public boolean isAwaitingResult(){
        return awaitingResult;
    }



    /**
     * Opens the system accessibility settings in a new task. awaitingResult is set only after
     * startActivity returns, so a missing settings activity leaves the flag unchanged and shows an
     * error toast instead.
     */
    public void openAccessibilitySettings(){
        Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityLogged(activity, i);
            awaitingResult = true;
        } catch (ActivityNotFoundException ex){
            Toast.makeText(activity, activity.getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the usage access settings, then starts UsageAccessMonitorService and records the
     * request in AppPreferences. All of this happens only if the settings activity was found;
     * otherwise only the error toast shows.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openUsageAccessSettings(){
        Intent i = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityLogged(activity, i);
            awaitingResult = true;

            Intent usageAccessMonitorServiceIntent = new Intent(activity, UsageAccessMonitorService.class);

            // Compares the exact runtime class, so a subclass of either listed activity gets no
            // extra.
            if (Arrays.asList(activityClasses).contains(activity.getClass())) {
                //check if this is CleanerActivity or ProtectNotificationsActivity from where we launched
                usageAccessMonitorServiceIntent.putExtra("calling_activity", activity.getClass());
            }
            activity.startService(usageAccessMonitorServiceIntent);
            AppPreferences.setUsageAccessRequested(activity, true);

        } catch (ActivityNotFoundException ex){
            Toast.makeText(activity, activity.getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Keeps the in-memory flag and the persisted UsageAccessRequested flag in step;
     * openUsageAccessSettings sets both to true, and passing false clears both.
     */
    public void setAwaitingResult(boolean value){
        awaitingResult = value;
        AppPreferences.setUsageAccessRequested(activity, value);
    }

    public void setType(Origin type){
        this.type = type;
    }


    /**
     * True only for state 1 (usage access missing); state 2 (accessibility missing) gives false.
     */
    public boolean needsUsageAccess(){
        return AppsInfo.getUsageAccessState(activity) == 1;
    }

    /**
     * Where the flow was started from: it selects the dialog texts and, in onPrimaryAction, which
     * service starts.
     */
    public enum Origin{
        TYPE_MAIN, TYPE_NOTIFICATIONS
    }
}
