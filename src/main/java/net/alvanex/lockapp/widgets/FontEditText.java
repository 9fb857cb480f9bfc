/*
 * An edit text that applies a Montserrat weight, tints its text-selection handles, and sets a
 * highlight color when constructed. Both constructors run the steps in the same order: typeface,
 * handles, highlight. The handles are tinted with the text color current at that moment, so a text
 * color changed later by a subclass or a caller does not reach them. The handle step reaches into
 * TextView's private editor object by reflection. Any failure there is silently ignored, which
 * leaves the platform's own handles in place.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.bear.applock.R;

import java.lang.reflect.Field;

import net.alvanex.lockapp.util.UiUtils;

public class FontEditText extends EditText {
    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
        setCustomHandlersColor(context);
        applyHighlightColor();
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
        setCustomHandlersColor(context);
        applyHighlightColor();
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        //load typeface
        int type = UiUtils.readIntAttribute(context, attrs);
        Typeface typeface;
        // The mapping is: 2 is Bold, 3 is Hairline, 4 is Light and 5 is SemiBold. Values 0, 1 and
        // any other value use Regular.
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

    private void applyHighlightColor() {
        Resources r = getResources();
        @SuppressWarnings("deprecation")
        int hightlighColor = r.getColor(R.color.marshmallow_blue_button);
        setHighlightColor(hightlighColor);
    }

    private void setCustomHandlersColor(Context context) {
        // This is the text color value at construction time, not a resource id, and it becomes the
        // handle tint.
        Integer colorId = getCurrentTextColor();
        try {
            // TextView keeps its editing helper in the private field mEditor. Once that field is
            // made accessible, its value is the object whose handle fields are replaced below.
            Field mEditorFiled = TextView.class.getDeclaredField("mEditor");
            mEditorFiled.setAccessible(true);
            Object mEditorObj = mEditorFiled.get(this);

            //noinspection rawtypes
            Class mEditorClass = mEditorObj.getClass();
            // If any of the three handle fields cannot be found, the exception jumps to the catch,
            // and no handle is replaced.
            Field mSelectHandleLeftField = mEditorClass.getDeclaredField("mSelectHandleLeft");
            Field mSelectHandleRightField = mEditorClass.getDeclaredField("mSelectHandleRight");
            Field mSelectHandleCenterField = mEditorClass.getDeclaredField("mSelectHandleCenter");

            mSelectHandleLeftField.setAccessible(true);
            mSelectHandleRightField.setAccessible(true);
            mSelectHandleCenterField.setAccessible(true);

            Resources resources = context.getResources();

            // left side
            Drawable drawableLeftHandle = resources.getDrawable(R.drawable.text_select_handle_left_mtrl_alpha);
            if (drawableLeftHandle != null) {
                drawableLeftHandle.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            }
            Drawable drawableRightHandle = resources.getDrawable(R.drawable.text_select_handle_right_mtrl_alpha);
            if (drawableRightHandle != null) {
                drawableRightHandle.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            }
            Drawable drawableMiddleHandle = resources.getDrawable(R.drawable.text_select_handle_middle_mtrl_alpha);
            if (drawableMiddleHandle != null) {
                drawableMiddleHandle.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            }

            // Writing the tinted drawables into the editor's fields is what makes the editor show
            // them for the left, right and middle handles.
            mSelectHandleLeftField.set(mEditorObj, drawableLeftHandle);
            mSelectHandleRightField.set(mEditorObj, drawableRightHandle);
            mSelectHandleCenterField.set(mEditorObj, drawableMiddleHandle);

        } catch (Exception ignored) {

        }
    }
}
