/*
 * Edit field that swaps the typeface set by inflation or style for the matching FontsHelper face.
 * All three constructors call configTypeface once the superclass has applied its attributes.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import utils.FontsHelper;

public class PlayFulBetEditText extends AppCompatEditText {

    public PlayFulBetEditText(Context context) {
        super(context);
        configTypeface();
    }

    public PlayFulBetEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configTypeface();

    }

    public PlayFulBetEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configTypeface();
    }

    private void configTypeface() {
        // Only the style bits of the current typeface are read. A null typeface or a NORMAL style
        // ends on the medium face, and each other listed style picks its own face.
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
