/*
 * Image view that tints every drawable set through setImageResource. The locked icon gets the
 * active primary color, and the unlocked icon and all other resources get the primary black text
 * color. Selecting the view retints the current drawable with the active color. setImageDrawable
 * is not overridden, so drawables passed that way keep their own colors until tinted.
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

public class LockImageView extends ImageView {

    public LockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * SRC_IN keeps the drawable's shape and alpha but replaces its color. A null drawable is
     * returned untinted.
     */
    private Drawable loadDefaultDrawable(int res) {
        Drawable drawable = loadDrawable(res);

        Integer color = ThemeColors.getBlackTextColorPrimary(getContext());
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    private Drawable loadLockedDrawable(int res) {
        Drawable drawable = loadDrawable(res);

        Integer color = ThemeColors.getPrimaryColorActive(getContext());
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    private Drawable loadUnlockedDrawable(int res) {
        Drawable drawable = loadDrawable(res);

        Integer color = ThemeColors.getBlackTextColorPrimary(getContext());
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    private Drawable loadDrawable(int res) {
        // From API 22 on, resources resolve against the view's theme, so theme attributes inside
        // the drawable apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getResources().getDrawable(res, getContext().getTheme());
        } else {
            return getResources().getDrawable(res);
        }
    }

    /**
     * Applies the default tint to whatever image is showing and returns that drawable, or null
     * when no image is set.
     */
    public Drawable tintCurrentDrawable() {
        Drawable drawable = getDrawable();

        Integer color = ThemeColors.getBlackTextColorPrimary(getContext());
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public Drawable tintCurrentDrawableSelected() {
        Drawable drawable = getDrawable();

        Integer color = ThemeColors.getPrimaryColorActive(getContext());
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable;
        // Matching is by resource id, so only these two ids get special colors; any other id takes
        // the default tint.
        if (resId == R.drawable.ic_locked) {
            drawable = loadLockedDrawable(resId);
        } else if (resId == R.drawable.ic_unlocked) {
            drawable = loadUnlockedDrawable(resId);
        } else {
            drawable = loadDefaultDrawable(resId);
        }

        super.setImageDrawable(drawable);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only selection retints. Passing false leaves the active tint until tintCurrentDrawable
        // or setImageResource recolors the image.
        if (selected) {
            tintCurrentDrawableSelected();
        }
        super.setSelected(selected);
    }
}
