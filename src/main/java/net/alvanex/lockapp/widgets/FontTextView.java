/*
 * A text view that sets a Montserrat weight at construction, chosen from the integer attribute
 * that UiUtils.readIntAttribute reads. Several of the colored text views extend it and set their
 * colors only after this typeface is applied. It has the widest weight range of the Montserrat
 * widgets, and it is the only one with ExtraBold.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.alvanex.lockapp.util.UiUtils;

public class FontTextView extends TextView {
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    public FontTextView(Context context) {
        super(context);
        // The code-only constructor passes null attributes, so the weight depends on what the
        // helper returns for null. Unless that result is between 2 and 6, Regular is used.
        applyTypeface(context, null);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        //load typeface
        int type = UiUtils.readIntAttribute(context, attrs);
        Typeface typeface;
        // The mapping is: 2 is Bold, 3 is Hairline, 4 is Light, 5 is SemiBold and 6 is ExtraBold.
        // Values 0, 1 and any other value fall back to Regular.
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
            case 6:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-ExtraBold.otf");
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
