/*
 * Button that swaps the typeface set by inflation or style for the matching face from FontsHelper.
 * Each of the three constructors calls configTypeface after super.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import utils.FontsHelper;

public class PlayFulBetButton extends AppCompatButton {

    public PlayFulBetButton(Context context) {
        super(context);
        configTypeface();
    }

    public PlayFulBetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();

    }

    public PlayFulBetButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configTypeface();
    }

    private void configTypeface() {
        // Because this runs after super, any textStyle from XML is already applied. BOLD, ITALIC
        // and BOLD_ITALIC map to their own faces, while a null typeface or any other style falls
        // back to medium.
        if (getTypeface() == null) {
            setTypeface(FontsHelper.getInstance().getMedium());
        } else if (getTypeface().getStyle() == Typeface.BOLD) {
            setTypeface(FontsHelper.getInstance().getBold());
        } else if (getTypeface().getStyle() == Typeface.ITALIC) {
            setTypeface(FontsHelper.getInstance().getItalic());
        } else if (getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
            setTypeface(FontsHelper.getInstance().getBoldItalic());
        } else {
            setTypeface(FontsHelper.getInstance().getMedium());
        }
    }
}
