/*
 * Text view that switches to the app's custom fonts when it is built: every constructor maps the
 * typeface that the superclass set up to the matching font from the shared FontsHelper.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import utils.FontsHelper;

public class PlayFulBetTextView extends AppCompatTextView {
    public PlayFulBetTextView(Context context) {
        super(context);
        configTypeface();
    }

    public PlayFulBetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();
    }

    public PlayFulBetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configTypeface();
    }

    /**
     * Styles are compared for equality, so bold italic takes its own branch rather than the bold
     * one; a null typeface or any other style falls back to the medium font.
     */
    private void configTypeface() {
        // replace the current typeface with the custom font matching its style
        if (getTypeface() == null)
            setTypeface(FontsHelper.getInstance().getMedium());
        else if (getTypeface().getStyle() == Typeface.BOLD) {
            setTypeface(FontsHelper.getInstance().getBold());
        } else if (getTypeface().getStyle() == Typeface.ITALIC) {
            setTypeface(FontsHelper.getInstance().getItalic());
        } else if (getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
            setTypeface(FontsHelper.getInstance().getBoldItalic());
        } else
            setTypeface(FontsHelper.getInstance().getMedium());
    }
}
