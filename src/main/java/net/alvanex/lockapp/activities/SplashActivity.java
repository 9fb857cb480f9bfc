package net.alvanex.lockapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.applinks.AppLinkData;
import com.optimizely.d_2;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.SettingsStore;
import net.alvanex.lockapp.util.UserDataHelper;
import net.alvanex.lockapp.intro.IntroActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;

@DeepLink("applock://start")
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        d_2.c(false);
        d_2.a(60000L);
        d_2.a("YOUR_OPTIMIZELY_API_TOKEN", getApplication(), optimizelyListener);
        d_2.a(60000L);

        // Resets the flag that HelpActivity's onStart reads, so a fresh start begins with false.
        ResultStore.setResult(this, false);

        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // Null means no deferred link was found and nothing starts. Otherwise the link's
                // target URI opens as a VIEW intent in a new task.
                if (appLinkData != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(appLinkData.getTargetUri());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        routeToStart();
    }

    /**
     * Listener handed to the setup call above. Its no-argument callback reads the stored user, and
     * when that user has neither name nor email and no credentials are stored, it turns off
     * animations and sets lock option 1. The one-argument callback only calls super.
     */
    private com.optimizely.integration.a_2 optimizelyListener = new com.optimizely.integration.a_2() {

        @Override
        public void a() {
            super.a();

            final Context context = SplashActivity.this.getApplicationContext();
            User traceSpan = UserDataHelper.readUser(context, "SplashActivity.onOptimizelyStarted");

            if (traceSpan.name == null && traceSpan.email == null) {
                if (!PasswordStore.hasCredentials(context)) {
                    SettingsStore.disableAnimations(context);
                    LockOptionStore.changeLockOption(context, 1);
                }
            }
        }

        @Override
        public void a(String blockName) {
            super.a(blockName);
        }
    };

    private void routeToStart() {
        // A first run goes to the intro; any later run goes to navigation with "after_intro" set
        // to false.
        boolean isFirstTime = SettingsStore.isFirstTime(this);

        if (!isFirstTime) {
            openNavigation();
        } else {
            openIntro();
        }
    }

    private void openNavigation() {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.putExtra("after_intro", false);
        startActivity(intent);
        // finish follows startActivity, so the splash is not left on the back stack.
        finish();
    }

    private void openIntro() {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest delivered
        // intent instead of the one that created the activity.
        setIntent(intent);
    }

}
