/*
 * Special button with the multiline cell and a subtitle. Unlike the other multiline buttons it
 * sets no background of its own, so whatever background the layout defines stays. The superclass
 * builds the base cell and each constructor here replaces it with the multiline cell, running the
 * inherited setPressedStatus again to refresh the child fields.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.galvedex.LogBZ;
import com.jalvafen.mob.R;

import utils.MasterActivity;

public class PlayFulBetSpecialJuegaSelectedButton extends PlayFulBetSpecialButton {

    /**
     * Stays null until setSubTitle has looked it up, so getSubTitle returns null before that.
     */
    PlayFulBetTextView subtitle;

    public PlayFulBetSpecialJuegaSelectedButton(Context context) {
        super(context);
        inflateCell();
    }

    public PlayFulBetSpecialJuegaSelectedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateCell();
    }

    public PlayFulBetSpecialJuegaSelectedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateCell();
    }

    boolean pressed = false;
    public boolean isPressed() {
        return pressed;
    }
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setSubTitle (String title) {
        try {
            subtitle = findViewById(R.id.subtitle);
            subtitle.setText(title);

        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }

    public PlayFulBetTextView getSubTitle() {
        return subtitle;
    }

    private void inflateCell() {
        try {
            removeAllViews();
            addView(MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.spelcialbutton_multiline_cell, null));
            setPressedStatus();
        } catch (Exception exc) {
            LogBZ.printStackTrace(exc);
        }
    }


}
