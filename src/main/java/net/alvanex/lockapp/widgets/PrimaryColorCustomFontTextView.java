/*
 * AppCompat text view whose text color is replaced by the primary color during construction,
 * overriding any XML text color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorCustomFontTextView extends AppCompatTextView {

    public PrimaryColorCustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public PrimaryColorCustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextColor(context);
    }

    private void applyTextColor(Context context) {
        setTextColor(ThemeColors.getPrimaryColor(context));
    }

}
