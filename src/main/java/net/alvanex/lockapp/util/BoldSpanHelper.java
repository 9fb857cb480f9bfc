/*
 * Wraps a string in a Spannable and bolds the first occurrence of a substring; the text stays
 * plain when the substring is absent.
 */
package net.alvanex.lockapp.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

public class BoldSpanHelper {
    public static Spannable boldSubstring(String str, String substr) {
        StyleSpan bis = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold

        Spannable spannable = new SpannableString(str);

        int start = str.indexOf(substr);
        int end = start + substr.length();
        // Example: "Hello world" with "world" gives start 6 and end 11. A missing substring gives
        // start -1, so no span is set.
        if (start >= 0 && end <= spannable.length())
            spannable.setSpan(bis, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }
}
