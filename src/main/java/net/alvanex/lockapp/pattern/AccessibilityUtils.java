/*
 * Speaks a short text through the accessibility service on behalf of a view. On Jelly Bean and
 * later the view's own announcement call does it; on older releases a notification-state event
 * carrying the text is built by hand and sent through the system AccessibilityManager.
 */
package net.alvanex.lockapp.pattern;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

class AccessibilityUtils {

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void announce(final View view, final CharSequence text) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.announceForAccessibility(text);
    } else {
      final Context context = view.getContext();
      final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
      // Nothing is sent while accessibility is off, because the manager rejects events with an
      // IllegalStateException when disabled.
      if (!accessibilityManager.isEnabled()) {
        return;
      }
      final AccessibilityEvent event = AccessibilityEvent.obtain(
          AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
      event.setSource(view);
      event.setClassName(view.getClass().getName());
      event.setPackageName(context.getPackageName());
      event.setEnabled(view.isEnabled());
      final List<CharSequence> textList = event.getText();
      textList.add(text);
      accessibilityManager.sendAccessibilityEvent(event);
    }
  }

}
