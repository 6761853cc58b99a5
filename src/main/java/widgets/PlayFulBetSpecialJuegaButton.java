/*
 * Special button with the multiline cell, adding a subtitle, a selected look and its own pressed
 * flag. The superclass builds the base cell, then each constructor here swaps in the multiline
 * cell; both times setPressedStatus gives secondLayout the plain juega background. setSelected
 * later switches between the plain and the selected drawables.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.galvedex.LogBZ;
import com.jalvafen.mob.R;

import utils.MasterActivity;

public class PlayFulBetSpecialJuegaButton extends PlayFulBetSpecialButton {

    PlayFulBetTextView subtitle;

    public PlayFulBetSpecialJuegaButton(Context context) {
        super(context);
        inflateCell();
    }

    public PlayFulBetSpecialJuegaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateCell();
    }

    public PlayFulBetSpecialJuegaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateCell();
    }

    /**
     * Kept apart from the View's own pressed state: setPressed only stores the flag without
     * calling super, and isPressed reads it back.
     */
    boolean pressed = false;
    public boolean isPressed() {
        return pressed;
    }
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Any failure, such as a cell without a subtitle view, is logged and the text is left
     * unchanged.
     */
    public void setSubTitle (String title) {
        try {
            subtitle = findViewById(R.id.subtitle);
            subtitle.setText(title);

        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Looked up on each call so the layout of the current cell gets the drawable.
        secondLayout = findViewById(R.id.secondlayout);
      if (!selected){
          secondLayout.setBackgroundResource(R.drawable.juega_background);
      } else {
          secondLayout.setBackgroundResource(R.drawable.juega_background_selected);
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

    /**
     * Also runs from the superclass constructor against the base cell, before inflateCell here
     * swaps in the multiline cell.
     */
    protected void setPressedStatus () {
        super.setPressedStatus();
        secondLayout = findViewById(R.id.secondlayout);
          secondLayout.setBackgroundResource(R.drawable.juega_background);
    }


}
