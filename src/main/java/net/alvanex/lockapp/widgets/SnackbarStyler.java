/*
 * Creates and shows long-duration Snackbars styled with app colors and a bundled font.
 * makeSnackbar builds the Snackbar and passes it to styleSnackbar, which recolors the root view
 * and the message TextView and sets that TextView's typeface. It then shows the Snackbar and
 * returns it so the caller can configure it further. Each color comes from
 * ThemeColors.getConfigColor by key, falling back to a color resource when that lookup returns
 * null.
 */
package net.alvanex.lockapp.widgets;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.bear.applock.R;
import com.google.android.material.snackbar.Snackbar;

import net.alvanex.lockapp.theme.ThemeColors;

/** Used to style Snackbars with custom colours and fonts. */
public class SnackbarStyler {

    private static void styleSnackbar(Snackbar snackbar) {
        View snackbarView = snackbar.getView();

        setBackgroundColor(snackbarView);

        // snackbar_text is the message view inside the Material Snackbar layout.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        setFont(textView);
        setTextColor(textView);
    }

    private static void setBackgroundColor(View snackbarView) {
        Integer color = ThemeColors.getConfigColor("white-text-color-primary");
        if(color == null){
            color = snackbarView.getContext().getResources().getColor
                    (R.color.white_text_color_primary);
        }
        snackbarView.setBackgroundColor(color);
    }

    private static void setFont(TextView textView) {
        // The font is loaded from assets again for every Snackbar; nothing is cached between
        // calls.
        Typeface tb = Typeface.createFromAsset(
                textView.getContext().getAssets(),
                "fonts/Montserrat-SemiBold.otf");
        textView.setTypeface(tb);
    }

    private static void setTextColor(TextView textView) {
        Integer color = ThemeColors.getConfigColor("black-text-color-primary");
        if(color == null){
            color = textView.getContext().getResources().getColor
                    (R.color.primary_color_dark);
        }
        textView.setTextColor(color);
    }

    /**
     * Shows a styled Snackbar.
     *
     * @param view  The view used to find a parent view from.
     * @param text  The text to show.
     * @return      a snackbar for further configuration.
     */
    public static Snackbar makeSnackbar(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        styleSnackbar(snackbar);
        // Styling is finished before show, so the Snackbar first appears already styled.
        snackbar.show();
        return snackbar;
    }
}
