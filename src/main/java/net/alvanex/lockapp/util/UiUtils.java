/*
 * Small UI helpers: hiding the soft keyboard, converting dp to pixels, reading one styled
 * attribute, measuring the default display and throttling toasts.
 */
package net.alvanex.lockapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import net.alvanex.lockapp.AppStyleable;

public class UiUtils {
    private static long lastToastTime;

    public static void hideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void hideKeyboardFor(Context ctx, EditText txt){
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
    }

    public static float dpToPx(Context ctx, int dp) {
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by display density; for example, 16 dp at density 2.0 gives 32.0 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    public static int readIntAttribute(Context ctx, AttributeSet attrs){
        int attributeValue = 0;

        if (attrs == null) return 0;

        // Reads index 0 of AppStyleable.attributes with 0 as the default; recycle runs in finally,
        // so the TypedArray is returned even if reading throws.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, AppStyleable.attributes, 0, 0);
        try {
            attributeValue = ta.getInt(0,0);
        } finally {
            ta.recycle();
        }
        return attributeValue;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static boolean isSmallScreen(Point screenSize){
        // Tests the x value, which from getScreenSize is a width in pixels, not dp.
        return screenSize.x <= 320;
    }

    public static void showToast(Context ctx, CharSequence message) {
        showToastThrottled(ctx, message, Toast.LENGTH_SHORT);
    }


    public static void showToastThrottled(Context ctx, CharSequence message, int duration) {
        // lastToastTime is static, so the three-second window is shared by every caller. For
        // example, after a toast at 10000 ms, a call at 12000 is dropped and one at 13000 shows;
        // dropped messages are not queued.
        if (ctx != null && System.currentTimeMillis() - lastToastTime >= 3000) {  //limit repeated toast frequency
            Toast.makeText(ctx, message, duration).show();
            lastToastTime = System.currentTimeMillis();
        }
    }
}
