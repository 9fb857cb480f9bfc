/*
 * Popup shown for the locked package named by the "locked_app_package" extra. onCreate clears the
 * status bar tint, fills in the app's icon, label and message from AppLockUtils.getAppInfo, and
 * tints the top layout's background. finish reads shouldReturnHome to decide whether leaving also
 * starts the launcher. openApp clears the flag only after it has started the target app.
 */
package net.alvanex.lockapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.AppLockUtils;

/**
 * Popup shown for a locked app's notification. Opens the app when 'Open' is pressed;
 * otherwise returns to the home screen when it finishes.
 */
public class NotificationPopupActivity extends BaseTrackingActivity {

    /**
     * Starts true; only a successful launch in openApp sets it false before finish.
     */
    private boolean shouldReturnHome = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_popup);

        clearStatusBarTint();

        ImageView iconView = (ImageView) findViewById(R.id.app_icon);
        Drawable drawable = loadAppIcon();
        iconView.setImageDrawable(drawable);

        String appName = loadAppName();
        TextView nameView = (TextView) findViewById(R.id.app_name);
        nameView.setText(appName);

        TextView messageView = (TextView) findViewById(R.id.app_message);
        messageView.setText(getString(R.string.notification_popup_text, appName));

        // The background can be null when the layout sets none; the tint is then skipped.
        Drawable roundColor = ((LinearLayout) findViewById(R.id.top_layout)).getBackground();
        if (roundColor != null) {
            int buttonColor = resolveButtonColor();
            // SRC_IN keeps the drawable's shape and alpha and paints it with the chosen colour, so
            // a rounded background keeps its corners.
            roundColor.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        }

        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(getLockedPackage());
            }
        });
    }

    private Drawable loadAppIcon() {
        String intentPackage = getLockedPackage();
        // With no package extra, the icon and name stay null and the message is formatted with
        // null.
        if (intentPackage == null) {
            return null;
        }

        return AppLockUtils.getAppInfo((Context) this, intentPackage).icon;
    }

    private String loadAppName() {
        final String intentPackage = this.getLockedPackage();
        if (intentPackage == null) {
            return null;
        }

        return AppLockUtils.getAppInfo((Context) this, intentPackage).label;
    }

    private int resolveButtonColor() {
        final String intentPackage = this.getLockedPackage();
        if (intentPackage != null) {
            // Uses contains rather than equals, so any package name that includes one of these
            // strings picks its colour. Every other package, and a null one, gets the theme's
            // primary colour.
            if (intentPackage.contains("com.whatsapp")) {
                return ContextCompat.getColor(this, R.color.notification_popup_button_whatsapp_color);
            }
            if (intentPackage.contains("com.viber.voip")) {
                return ContextCompat.getColor(this, R.color.notification_popup_button_viber_color);
            }
        } else {
            return ThemeColors.getPrimaryColor(this);
        }
        return ThemeColors.getPrimaryColor(this);
    }

    private String getLockedPackage() {
        return getIntent().getStringExtra("locked_app_package");
    }

    @Override
    public void onBackPressed() {
        // Back always sets the home return again before the default handling closes the popup.
        shouldReturnHome = true;
        super.onBackPressed();
    }

    /**
     * Method opens selected app
     *
     * @param packageName package of the app to open
     */
    private void openApp(String packageName) {
        // The back path runs first; with the default handling it finishes the activity, and since
        // the flag is still true the home screen starts before the launch below.
        onBackPressed();

        try {
            // getLaunchIntentForPackage returns null for a package with no launcher entry.
            // addFlags then throws NullPointerException, which is caught below.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            // NEW_TASK together with CLEAR_TASK starts the app in a fresh task, replacing any task
            // it already had.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityCompat.finishAffinity(this);
            startActivity(intent);
            shouldReturnHome = false;
            finish();
        } catch (ActivityNotFoundException | NullPointerException e) {
            e.printStackTrace();
            onBackPressed();
        } catch (RuntimeException ignored) {
            onBackPressed();
        }
    }

    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The home intent starts the launcher's main activity in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Checked before super.finish, so the home intent starts while this activity is still
        // running.
        if (shouldReturnHome) {
            goHome();
        }
        super.finish();
    }

    @Override
    protected String getScreenName() {
        return "Notification Popup Screen";
    }
}
