/*
 * Wraps text in a Spannable with the first occurrence of substring in bold, or with no span when
 * it is absent.
 */
package net.alvanex.lockapp.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

public class BoldSpans {

    public static Spannable boldSubstring(String text, String substring){
        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
        SpannableString spannableString = new SpannableString(text);
        int startIndexOfLink = text.indexOf(substring);
        int endIndex = startIndexOfLink + substring.length();
        // For example, "Hello World" with "World" gives start 6 and end 11, so characters 6 to 10
        // are bolded.
        if(startIndexOfLink >= 0 && endIndex <= spannableString.length()) spannableString.setSpan(b, startIndexOfLink, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
