/*
 * A text view in one of the Avenir weights that puts the promoted_by string in front of whatever
 * text it is given. The typeface is chosen once at construction from the integer attribute. The
 * prefix is added inside the setText override that TextView's other setText calls route through.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bear.applock.R;

import net.alvanex.lockapp.util.UiUtils;

public class AvenirTitleFontTextView extends AppCompatTextView {

    public AvenirTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public AvenirTitleFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        //load typeface
        int type = UiUtils.readIntAttribute(context, attrs);
        Typeface typeface;
        // Value 7 selects Heavy and 8 selects Black. Any other value falls back to Medium.
        switch (type) {
            case 7:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Heavy.ttf");
                break;
            case 8:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Black.ttf");
                break;
            default:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Medium.ttf");
                break;
        }

        setTypeface(typeface);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every call prepends the prefix, so passing getText() back into setText adds the prefix a
        // second time. A null text becomes the word "null" after the prefix, because of Java
        // string concatenation.
        super.setText(getContext().getString(R.string.promoted_by) + text, type);
    }
}
