// Stand-in for the Ivory SDK's platform helper (not served here): no consent form is shown, so the
// consent process ends at once; the SDK's native core is not running, so it holds no activity and
// sends no activity events.
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PlatformHelper {
    public static final PlatformHelper Instance = new PlatformHelper();

    public interface IvoryActivityLifecycleListener {
        void OnActivityCreated(Activity activity, Bundle bundle);

        void OnActivityStarted(Activity activity);

        void OnActivityResumed(Activity activity);

        void OnActivityPaused(Activity activity);

        void OnActivityStopped(Activity activity);

        void OnActivitySaveInstanceState(Activity activity, Bundle bundle);

        void OnActivityDestroyed(Activity activity);
    }

    public void StartGDPRConsentProcess(Runnable onFinished) {
        onFinished.run();
    }

    public Activity GetActivity() {
        return null;
    }

    public void LogErrorNative(String message) {
        Log.e("Ivory", message);
    }

    public void AddIvoryActivityLifecycleListener(IvoryActivityLifecycleListener listener) {
        // the native core that would send these events is not there
    }
}
