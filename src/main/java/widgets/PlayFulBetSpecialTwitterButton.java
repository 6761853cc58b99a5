/*
 * Special button whose cell is the base cell layout, inflated a second time by each constructor
 * after the superclass has built it, with the twitter background drawable on its secondLayout.
 * setPressedStatus runs after both inflations, so the drawable ends up on the cell that remains.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.galvedex.LogBZ;
import com.jalvafen.mob.R;

import utils.MasterActivity;

public class PlayFulBetSpecialTwitterButton extends PlayFulBetSpecialButton {
    public PlayFulBetSpecialTwitterButton(Context context) {
        super(context);
        inflateCell();
    }

    public PlayFulBetSpecialTwitterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateCell();
    }

    public PlayFulBetSpecialTwitterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateCell();
    }

    /**
     * A failure is only logged; by then removeAllViews has already cleared the earlier cell.
     */
    private void inflateCell() {
        try {
            removeAllViews();
            addView(MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.spelcialbutton_cell, null));
            setPressedStatus();
        } catch (Exception exc) {
            LogBZ.printStackTrace(exc);
        }
    }

    protected void setPressedStatus () {
        // super finds secondLayout and rootLayout first; the twitter drawable then replaces the
        // cell's background. The repeated lookup picks up the cell inflated by inflateCell.
        super.setPressedStatus();
        secondLayout = findViewById(R.id.secondlayout);
        secondLayout.setBackgroundResource(R.drawable.specialbuttonbackgroundtwitter);
    }


}
