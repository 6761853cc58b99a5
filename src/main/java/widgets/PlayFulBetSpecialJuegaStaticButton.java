/*
 * Multiline special button with a fixed juega background. Its setPressedStatus skips the
 * superclass lookups, so only secondLayout is refreshed after each inflation and the title field
 * stays null until setTitle is called. The superclass builds the base cell, then each constructor
 * here replaces it with the multiline cell and applies the background again.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.galvedex.LogBZ;
import com.jalvafen.mob.R;

import utils.MasterActivity;

public class PlayFulBetSpecialJuegaStaticButton extends PlayFulBetSpecialButton {

    PlayFulBetTextView subtitle;

    public PlayFulBetSpecialJuegaStaticButton(Context context) {
        super(context);
        inflateCell();
    }

    public PlayFulBetSpecialJuegaStaticButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateCell();
    }

    public PlayFulBetSpecialJuegaStaticButton(Context context, AttributeSet attrs, int defStyle) {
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

            // setPadding takes pixels, so the bottom padding is 20 px at every screen density, and
            // the other three sides are set to zero.
            subtitle.setPadding(0,0,0,20);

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

    public void setBackGroundColor (int first, int second) {
    }

    protected void setPressedStatus () {
        secondLayout = findViewById(R.id.secondlayout);
          secondLayout.setBackgroundResource(R.drawable.juega_background);
    }


}
