/*
 * A text span that draws and measures its range with a given Typeface object instead of a font
 * family name. When the surrounding text asked for bold or italic and the new typeface lacks that
 * style, the span fakes the missing style on the paint.
 */
package net.alvanex.lockapp.widgets;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypefaceToPaint(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceToPaint(paint, typeface);
    }

    private static void applyTypefaceToPaint(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, which is normal.
        int oldStyle = old == null ? 0 : old.getStyle();
        // The fake styles are those the old paint had that the new typeface does not provide. For
        // example, an old BOLD_ITALIC (3) paint with a BOLD (1) typeface gives 3 & ~1 = 2, so only
        // the italic skew is faked.
        int fakeStyle = oldStyle & ~tf.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A negative horizontal skew slants the glyphs to the right, which imitates italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
