/*
 * Polls every 400 ms on the handler's thread and reacts to the usage-access state. It shows the
 * locking warning once while AppsInfo reports access missing. When access has been granted after a
 * request, it clears the request flag and reopens NavigationActivity, followed by the activity
 * class from the "calling_activity" extra. onStartCommand records that class and starts or stops
 * the poll depending on hasAnyUsageAccess.
 */
package net.alvanex.lockapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.activities.LockingWarningActivity;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.navigation.NavigationActivity;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UsageAccessMonitorService extends IntentService {

	private final Handler handler = new Handler();
	private Class callingActivity;
	/**
	 * Set after the warning is launched so the next 400 ms poll does not launch it again; cleared
	 * once isUsageAccessActive turns false.
	 */
	private boolean warningShown = false;
	/**
	 * Unlike the poll in PopupProtectionService, this one never stops itself; only the else branch
	 * of startMonitoring and onDestroy remove it.
	 */
	private final Runnable monitorTask = new Runnable() {
		@Override
		public void run() {
			pollUsageState();
			handler.postDelayed(monitorTask, 400);
		}
	};

	public UsageAccessMonitorService() {
		super("UsageAccessMonitorService");
	}

	private void startMonitoring() {
		if (hasAnyUsageAccess()) {
			stopMonitoring();
			runMonitorTask();
		} else {
			stopMonitoring();
		}
	}

	private void pollUsageState() {
		if (shouldShowLockingWarning()) {
			showLockingWarning();
			warningShown = true;
		} else if (!isUsageAccessActive()) {
			warningShown = false;
		}
		// Clearing the requested flag first makes needsUsageAccessSetup false on the next poll, so
		// the screens open once per request.
		if (needsUsageAccessSetup()) {
			AppPreferences.setUsageAccessRequested(this, false);
			openAfterIntroScreens();
		}
	}

	private void updateMonitoringState() {
		if (!isUsageAccessActive()) {
			warningShown = false;
		}
	}

	private void openAfterIntroScreens() {
		final Intent navIntent = new Intent(this, NavigationActivity.class);
		navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		navIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		navIntent.putExtra("after_intro", true);
		safedkStartActivity(this, navIntent);
		// Started after NavigationActivity so it ends up on top; skipped when no class was given
		// or when it is NavigationActivity itself.
		if (callingActivity != null && callingActivity != NavigationActivity.class) {
			Intent activityIntent = new Intent(this, callingActivity);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			safedkStartActivity(this, activityIntent);
		}
	}

	private boolean isUsageAccessActive() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppsInfo.isUsageAccessMissing(this) && hasAnyUsageAccess());
	}

	private boolean needsUsageAccessSetup() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppsInfo.isUsageAccessMissing(this) && AppPreferences.isUsageAccessRequested(this);
	}

	private boolean shouldShowLockingWarning() {
		return isUsageAccessActive() && !warningShown && !AppPreferences.isUsageAccessRequested(this);
	}

	private boolean hasAnyUsageAccess() {
		return AppPreferences.isUsageAccessRequested(this) || AppsInfo.hasLockedApps(this) || AppsInfo.hasWhatsAppOrViber(this);
	}

	private void runMonitorTask() {
		monitorTask.run();
	}

	private void showLockingWarning() {
		final Intent intent = new Intent(getBaseContext(), LockingWarningActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("locking_action", 1);
		safedkStartActivity(this, intent);
	}

	private void stopMonitoring() {
		handler.removeCallbacks(monitorTask);
	}

	public static void safedkStartActivity(IntentService service, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/IntentService;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		service.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		stopMonitoring();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			try {
				// Same parsing as in onStartCommand.
				callingActivity = (Class) intent.getSerializableExtra("calling_activity");
			} catch (Exception ignore) {}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			try {
				// A missing extra sets null; a value that is not a Class throws, and the exception
				// is ignored, keeping the previous value.
				callingActivity = (Class) intent.getSerializableExtra("calling_activity");
			} catch (Exception ignore) {}
		}
		startMonitoring();
		// Resets warningShown at once when access is no longer reported missing, without waiting
		// for the next poll.
		updateMonitoringState();
		return START_STICKY;
	}
}
