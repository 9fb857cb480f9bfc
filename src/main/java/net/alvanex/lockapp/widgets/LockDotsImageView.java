/*
 * Dot indicator image that shows the empty dot once constructed and switches between empty and
 * full dot shapes, both tinted with the primary white text color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bear.applock.R;

import net.alvanex.lockapp.theme.ThemeColors;

public class LockDotsImageView extends ImageView {

    public LockDotsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEmptyDot();
    }

    public LockDotsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEmptyDot();
    }

    private Drawable loadDotDrawable(int res) {
        // From API 22 on, the drawable is resolved against this view's theme; older versions use
        // the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getResources().getDrawable(res, getContext().getTheme());
        } else {
            return getResources().getDrawable(res);
        }
    }

    public void setEmptyDot() {
        Drawable drawable = loadDotDrawable(R.drawable.shape_dot_empty);

        Integer color = ThemeColors.getWhiteTextColorPrimary(getContext());
        // SRC_ATOP paints the color only where the dot already has pixels. If loading returns
        // null, the current image stays.
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            setImageDrawable(drawable);
        }
    }

    public void setFullDot() {
        Drawable drawable = loadDotDrawable(R.drawable.shape_dot_full);

        Integer color = ThemeColors.getWhiteTextColorPrimary(getContext());
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            setImageDrawable(drawable);
        }
    }
}
