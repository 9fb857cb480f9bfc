/*
 * A text view in one of the Avenir weights that can also append a styled action word to its
 * current text. The weight is picked once, at construction, from an integer attribute that
 * UiUtils.readIntAttribute reads. setActionText adds a space and the action, then underlines,
 * shrinks and bolds only the appended part.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.alvanex.lockapp.util.UiUtils;

public class AvenirTextFontTextView extends AppCompatTextView {

    public AvenirTextFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public AvenirTextFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        //load typeface
        int type = UiUtils.readIntAttribute(context, attrs);
        Typeface typeface;
        // Value 7 selects Heavy and 8 selects Black. Every other value, including whatever the
        // helper returns when the attribute is absent, falls through to Medium.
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

    public void setActionText(String action) {
        // The Black typeface is loaded from assets again on every call. The empty family string
        // only satisfies the TypefaceSpan constructor, because CustomTypefaceSpan draws with the
        // Typeface object instead.
        Typeface black = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Black.ttf");
        CustomTypefaceSpan blackSpan = new CustomTypefaceSpan("", black);
        // Styling only happens when the current text is a plain String. If the text is any other
        // CharSequence, such as styled text already set on the view, the call leaves the text
        // unchanged.
        if (getText() instanceof String) {
            String currentText = (String) getText();
            currentText += " " + action;
            SpannableStringBuilder builder = new SpannableStringBuilder(currentText);
            // The three spans cover exactly the appended action. For current text "Tap" and action
            // "here", the result is "Tap here" (length 8), so each span runs from 8 - 4 = 4 to 8
            // and covers "here" but not the space. A RelativeSizeSpan of 0.875 draws that part at
            // 87.5% of the normal size.
            builder.setSpan(new UnderlineSpan(), currentText.length() - action.length(), currentText.length(), 0);
            builder.setSpan(new RelativeSizeSpan(0.875f), currentText.length() - action.length(), currentText.length(), 0);
            builder.setSpan(blackSpan, currentText.length() - action.length(), currentText.length(), 0);

            super.setText(builder);
        }

    }

}
