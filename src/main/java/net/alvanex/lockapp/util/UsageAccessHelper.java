/*
 * Sends a host activity's user to the system usage access or accessibility settings page, or
 * starts a protection service when the state is 0. handleUsageState reads a numeric state from
 * AppLockUtils and picks the path. The dialogs report to the optional VisibilityListener and set
 * accessGranted, which callers read through isAccessGranted or reset with setAccessGranted.
 * Opening usage access settings also starts UsageAccessMonitorService and marks the request in
 * SettingsStore.
 */
package net.alvanex.lockapp.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.cleaner.CleanerActivity;
import net.alvanex.lockapp.dialog.TwoButtonDialog;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.interfaces.VisibilityListener;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.notifications.ProtectNotificationsActivity;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.services.PopupProtectionService;
import net.alvanex.lockapp.services.UsageAccessMonitorService;

public class UsageAccessHelper {
    private AppCompatActivity activity;
    private BearLockApplication app;
    private VisibilityListener listener;
    /**
     * Hosts in this list pass their own class to UsageAccessMonitorService as the
     * "calling_activity" extra; other hosts start it without one.
     */
    private Class[] exemptActivities = {
            CleanerActivity.class,
            ProtectNotificationsActivity.class
    };
    /**
     * Set by the dialog callbacks and the open-settings methods without being persisted; only
     * setAccessGranted also writes it to SettingsStore.
     */
    private boolean accessGranted = false;
    /**
     * Null when the host is neither a NavigationActivity nor a ProtectNotificationsActivity,
     * unless setScreenType is called.
     */
    private HostScreenType screenType;

    public enum HostScreenType {
        TYPE_MAIN, TYPE_NOTIFICATIONS
    }

    public UsageAccessHelper(AppCompatActivity activity, VisibilityListener listener) {
        this.activity = activity;
        this.app = (BearLockApplication) activity.getApplication();
        this.listener = listener;
        // The host's class decides which service state 0 starts and which dialog texts are used.
        if (this.activity instanceof NavigationActivity) screenType = HostScreenType.TYPE_MAIN;
        else if (this.activity instanceof ProtectNotificationsActivity)
            screenType = HostScreenType.TYPE_NOTIFICATIONS;
    }

    public void handleUsageState() {
        // The state is queried afresh on each call rather than cached.
        switch (AppLockUtils.getUsageAccessState(activity)) {
            // State 0 starts LockYourAppsService on the main screen or PopupProtectionService on
            // the notifications screen; with no screen type, nothing starts.
            case 0:
                if (screenType == HostScreenType.TYPE_MAIN)
                    activity.startService(new Intent(activity, LockYourAppsService.class));
                else if (screenType == HostScreenType.TYPE_NOTIFICATIONS)
                    activity.startService(new Intent(activity, PopupProtectionService.class));
                break;
            // States 1 and 2 open the usage access and accessibility dialogs; any other value does
            // nothing.
            case 1:
                showUsageAccessDialog();
                break;
            case 2:
                showAccessibilityDialog();
                break;
        }
    }

    public boolean isUsageAccessEnabled() {
        // True only for state 0, the same value for which handleUsageState starts a service
        // instead of showing a dialog.
        return AppLockUtils.getUsageAccessState(activity) == 0;
    }

    private void showUsageAccessDialog() {
        final TwoButtonDialog usageAccessDialog = new TwoButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getUsageAccessPopupText());
        bundle.putString("positive_button", activity.getString(R.string.lets_do_it));
        bundle.putString("negative_button", activity.getString(R.string.cancel));
        usageAccessDialog.setArguments(bundle);
        // onLocked logs "lets do it" and opens the settings page; onUnlocked and onReset behave
        // alike, hiding the dialog, logging "cancel" and clearing accessGranted.
        usageAccessDialog.setListener(new LockListener() {
            @Override
            public void onLocked() {
                if (listener != null) listener.onShown();
                AnalyticsEvents.logUsageAccessRequest(app, "lets do it");
                openUsageAccessSettings();
                accessGranted = true;
            }

            @Override
            public void onUnlocked() {
                if (listener != null) listener.onHidden();
                AnalyticsEvents.logUsageAccessRequest(app, "cancel");
                accessGranted = false;
            }

            @Override
            public void onReset() {
                if (listener != null) listener.onHidden();
                AnalyticsEvents.logUsageAccessRequest(app, "cancel");
                accessGranted = false;
            }
        });
        usageAccessDialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.usage_access_tag));
    }

    /**
     * ACTION_USAGE_ACCESS_SETTINGS exists from API 21, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openUsageAccessSettings() {
        Intent usageAccessSettingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK lets the settings screen start in its own task.
        usageAccessSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(usageAccessSettingsIntent);
            // The flag, the monitor service and the SettingsStore record follow only a successful
            // startActivity; when no settings activity exists, only a toast is shown.
            accessGranted = true;
            Intent svcIntent = new Intent(activity, UsageAccessMonitorService.class);
            // Class objects are Serializable, so the host class itself travels as the extra.
            if (Arrays.asList(exemptActivities).contains(activity.getClass()))
                svcIntent.putExtra("calling_activity", activity.getClass());
            activity.startService(svcIntent);
            SettingsStore.setUsageAccessRequested(activity, true);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
        }
    }

    private void showAccessibilityDialog() {
        final TwoButtonDialog accessibilityDialog = new TwoButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getAccessibilityWarningText());
        bundle.putString("positive_button", activity.getString(R.string.lets_do_it));
        bundle.putString("negative_button", activity.getString(R.string.cancel));
        accessibilityDialog.setArguments(bundle);
        // Follows the same pattern as the usage access dialog, but without analytics logging.
        accessibilityDialog.setListener(new LockListener() {
            @Override
            public void onLocked() {
                if (listener != null) listener.onShown();
                openAccessibilitySettings();
                accessGranted = true;
            }

            @Override
            public void onUnlocked() {
                if (listener != null) listener.onHidden();
                accessGranted = false;
            }

            @Override
            public void onReset() {
                if (listener != null) listener.onHidden();
                accessGranted = false;
            }
        });
        accessibilityDialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.usage_access_warning_tag));
    }

    public void openAccessibilitySettings() {
        Intent accessibilitySettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibilitySettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(accessibilitySettingsIntent);
            // Unlike openUsageAccessSettings, this starts no monitor service and writes nothing to
            // SettingsStore.
            accessGranted = true;
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The message is chosen by screen type, and the notifications screen has its own wording.
     */
    private String getUsageAccessPopupText() {
        switch (screenType) {
            case TYPE_MAIN:
                return activity.getString(R.string.usage_access_popup_text);
            case TYPE_NOTIFICATIONS:
                return activity.getString(R.string.notifications_usage_access_popup_text);
            default:
                return activity.getString(R.string.usage_access_popup_text);
        }
    }

    private String getAccessibilityWarningText() {
        switch (screenType) {
            case TYPE_MAIN:
                return activity.getString(R.string.accessibility_warning_popup_text);
            case TYPE_NOTIFICATIONS:
                return activity.getString(R.string.notifications_accessibility_warning_popup_text);
            default:
                return activity.getString(R.string.accessibility_warning_popup_text);
        }
    }

    public boolean isAccessGranted() {
        return accessGranted;
    }

    /**
     * Unlike the dialog callbacks, this also persists the value through
     * SettingsStore.setUsageAccessRequested.
     */
    public void setAccessGranted(boolean accessGranted) {
        this.accessGranted = accessGranted;
        SettingsStore.setUsageAccessRequested(activity, accessGranted);
    }

    /**
     * Overrides the type inferred in the constructor, for hosts of other classes.
     */
    public void setScreenType(HostScreenType screenType) {
        this.screenType = screenType;
    }
}
