/*
 * Horizontal bar that inflates a two-text layout into itself and exposes setters for the text1 and
 * text2 views found there.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bear.applock.R;

public class InfoBar extends LinearLayout {

    private TextView text1View;
    private TextView text2View;

    public InfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public InfoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }


    private void initViews() {
        setOrientation(HORIZONTAL);
        // The views are inflated directly into this bar, so the two findViewById lookups below
        // must run after it, or the fields stay null.
        LinearLayout.inflate(getContext(), R.layout.view_info_bar, this);

        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
    }

    public void setText1(CharSequence text) {
        text1View.setText(text);
    }

    public void setText2(CharSequence text) {
        text2View.setText(text);
    }

}
