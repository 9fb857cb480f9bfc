/*
 * Keeps the app's locking service alive through two loops. A ping loop broadcasts
 * "WatchServicePing"; each time a "WatchServicePingResponse" broadcast comes back, it pings again
 * after 1400 ms and starts LockYourAppsService if that service is not among the running ones. A
 * self-restart loop, active while the screen is on, keeps pushing an exact alarm 5 seconds into
 * the future. The alarm therefore fires only after the loop stops, restarting this service with
 * the "SelfRestart" action. On Android O and later, onStartCommand also puts the service in the
 * foreground with notification 1001.
 */
package net.alvanex.lockapp.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bear.applock.R;

import java.util.Calendar;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.navigation.NavigationActivity;

public class WatchService extends Service
{
    private Handler mPingHandler = new Handler();
    private Handler mRestartHandler = new Handler();
    private BroadcastReceiver mScreenReceiver;
    private BroadcastReceiver mPingResponseReceiver;
    /**
     * Static, so it counts setExact calls across service instances for the life of the process and
     * is never reset; only the Samsung API 28 check reads it.
     */
    private static int scheduleCount = 0;
    private BearLockApplication app;

    @Nullable
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        log("----------- onConfigurationChanged");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        log("----------- onCreate");

        app = (BearLockApplication) getApplication();

        // Screen off stops the restart loop and screen on starts it, the latter without consulting
        // shouldScheduleSelfRestart.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    log("SCREEN OFFFFFFFFFFFFFFFF");
                    stopSelfRestartLoop();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    log("SCREEN ONNNNNNNNNNN");
                    startSelfRestartLoop();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);

        // Each response replaces any pending ping, so at most one next ping is queued; pings
        // continue only while responses keep arriving.
        mPingResponseReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                log("----------- onReceive onReceive onReceive mPingResponseReceiver");
                // schedule the next ping
                mPingHandler.removeCallbacksAndMessages(null);
                mPingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendPingRequest();
                    }
                }, 1400);
                ensureLockServiceRunning();
            }
        };
        if (mPingResponseReceiver != null)
        {
            IntentFilter pingResponseFilter = new IntentFilter("WatchServicePingResponse");
            registerReceiver(mPingResponseReceiver, pingResponseFilter);
        }

        // At creation the restart loop starts only when the application allows it; otherwise the
        // first screen-on broadcast starts it.
        if (app.shouldScheduleSelfRestart()) {
            startSelfRestartLoop();
        }
    }

    @Override
    public void onDestroy()
    {
        unregisterReceivers();
        super.onDestroy();

        log("----------- onDestroy");
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        log("----------- onLowMemory");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = "";
        if (intent != null) // intent may be null
        {
            action = intent.getAction();
        }
        log("----------- onStartCommand action = " + action + "");
        // Every start, including alarm restarts, sends a ping that restarts the ping loop.
        sendPingRequest();
        // The foreground notification is posted only when the first active notification is not
        // already 1001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !hasForegroundNotification()) {
            CharSequence contentTitle = getString(R.string.app_name);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, NavigationActivity.class), PendingIntent.FLAG_IMMUTABLE);
            String id = "watcher";
            createNotificationChannel();
            // setChannelId("main") replaces the "watcher" id given to the builder, so the
            // notification goes to the channel created just above.
            Notification newMessageNotification = new NotificationCompat.Builder(this, id)
                .setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.ic_bear_head)
                .setContentIntent(contentIntent)
                .setChannelId("main")
                .build();
            startForeground(1001, newMessageNotification);
        }
        // START_REDELIVER_INTENT has the system restart the service with the last intent if it is
        // killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);

        log("----------- onTaskRemoved");
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        log("----------- onTrimMemory");
    }

    /**
     * Each run cancels the pending alarm, sets a new one 5 seconds ahead and reposts itself after
     * 30 * 60 = 1800 ms. Because 1.8 s is less than 5 s, the alarm is moved forward before it can
     * fire. It therefore goes off about 5 seconds after the loop stops, for example when the
     * screen turns off.
     */
    private Runnable selfRestartTask = new Runnable() {
        @Override
        public void run() {
            log("*********** Scheduling self restart alarm ***************");
            cancelSelfRestartAlarm(getApplication());
            scheduleSelfRestart(getApplication(), getNextRestartTime());
            mRestartHandler.postDelayed(selfRestartTask, 30 * 60);
        }
    };

    /**
     * The PendingIntent must match the one in scheduleSelfRestart (same component, "SelfRestart"
     * action, request code 333) for cancel to find the alarm.
     */
    public static void cancelSelfRestartAlarm(Context context) {
        Intent restartServiceIntent = createSelfRestartIntent(context);
        PendingIntent pi = PendingIntent.getService(context, 333, restartServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManagerTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManagerTimer.cancel(pi);
    }

    /**
     * repeat is an absolute ELAPSED_REALTIME time, not an interval; from API 19, where set is
     * inexact, setExact is used instead.
     */
    public static void scheduleSelfRestart(Context context, long repeat) {
        AlarmManager alarmManagerTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent restartServiceIntent = createSelfRestartIntent(context);
        PendingIntent pi = PendingIntent.getService(context, 333, restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= 19) {
            // on Samsung devices with API 28 the exact alarm is no longer scheduled after 450 times
            if (Build.MANUFACTURER.contains("samsung") && Build.VERSION.SDK_INT == 28 && scheduleCount >= 450) {
                Log.d("WatchService", "Skipping alarm due to a Samsung specific issue");
            } else {
                alarmManagerTimer.setExact(AlarmManager.ELAPSED_REALTIME, repeat, pi);
                // At one call per 1800 ms from the restart loop, the 450-call limit is reached
                // after 810 s, about 13.5 minutes of screen-on time.
                scheduleCount++;
            }
        } else {
            alarmManagerTimer.set(AlarmManager.ELAPSED_REALTIME, repeat, pi);
        }
    }

    private static Intent createSelfRestartIntent(Context context) {
        Intent restartServiceIntent = new Intent(context, WatchService.class);
        restartServiceIntent.setAction("SelfRestart");
        return restartServiceIntent;
    }

    private void unregisterReceivers() {
        // Pending pings and restart runs are removed first so none runs after destruction; the
        // receivers are then unregistered.
        mRestartHandler.removeCallbacksAndMessages(null);
        mPingHandler.removeCallbacksAndMessages(null);
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        if (mPingResponseReceiver != null) {
            unregisterReceiver(mPingResponseReceiver);
        }
    }

    private void sendPingRequest() {
        sendPing();
    }

    private void sendPing() {
        log("Sending ping");
        Intent intent = new Intent();
        intent.setAction("WatchServicePing");
        sendBroadcast(intent);
    }

    private void startSelfRestartLoop() {
        stopSelfRestartLoop();
        mRestartHandler.postDelayed(selfRestartTask, 30 * 60);
    }

    private void stopSelfRestartLoop() {
        mRestartHandler.removeCallbacks(selfRestartTask);
    }

    private void ensureLockServiceRunning() {
        //noinspection ConstantConditions
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean isRunning = false;
        // Looks for LockYourAppsService by class name among at most 10 entries returned by
        // getRunningServices.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(10)) {
            if (LockYourAppsService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        if (!isRunning) {
            Intent startingIntent = new Intent(WatchService.this, LockYourAppsService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, startService can throw IllegalStateException for a background
                // app, so startForegroundService is the fallback.
                try {
                    startService(startingIntent);
                } catch (IllegalStateException e) {
                    startForegroundService(startingIntent);
                }
            } else {
                startService(startingIntent);
            }
        }
    }

    /**
     * Discards its message, so every log call in this class produces no output; only the Samsung
     * branch writes to Log.
     */
    private void log(String s) {
    }

    @TargetApi(26)
    private void createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel with an existing id does not add a second channel, so this runs on
        // each qualifying start without piling up channels.
        String name = getString(R.string.sensitive);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel("main", name, importance);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * @return whether the first active notification is this service's
     * foreground notification
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean hasForegroundNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] sbns = nm.getActiveNotifications();
        // Only sbns[0] is compared, so the result is false when no notification is active or
        // another one comes first.
        return (sbns.length > 0 && sbns[0].getId() == 1001);
    }

    /**
     * Returns the elapsed-realtime timestamp five seconds from now
     */
    public long getNextRestartTime() {
        // Calendar.add(SECOND, 5) on elapsed milliseconds just adds 5000; for example, 120000 ms
        // since boot gives 125000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SystemClock.elapsedRealtime());
        calendar.add(Calendar.SECOND, 5);
        return calendar.getTimeInMillis();
    }
}
