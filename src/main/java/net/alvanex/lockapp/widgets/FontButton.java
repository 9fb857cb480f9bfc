/*
 * A button that sets a Montserrat weight at construction, chosen from an integer attribute read by
 * UiUtils.readIntAttribute. The asset is loaded on every construction. A later setTypeface call
 * from other code replaces it.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import net.alvanex.lockapp.util.UiUtils;

public class FontButton extends Button {
    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        //load typeface
        int type = UiUtils.readIntAttribute(context, attrs);
        Typeface typeface;
        // The mapping is: 2 is Bold, 3 is Hairline, 4 is Light and 5 is SemiBold. Values 0, 1 and
        // any other value, including whatever the helper returns when the attribute is absent, use
        // Regular. This button has no case 6.
        switch (type) {
            case 2:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.otf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Hairline.otf");
                break;
            case 4:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Light.otf");
                break;
            case 5:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-SemiBold.otf");
                break;
            case 0:
            case 1:
            default:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.otf");
                break;
        }

        setTypeface(typeface);
    }
}
