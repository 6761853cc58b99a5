/*
 * Special button shown with the action bar cell and the action bar background. Its
 * setPressedStatus runs after every inflation, including the base cell's during the superclass
 * constructor, and sets the background after the inherited child lookups. If inflating the action
 * bar cell throws, the failure is logged and one retry is posted on a Handler 500 ms later.
 */
package widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.galvedex.LogBZ;
import com.jalvafen.mob.R;

import utils.MasterActivity;

/**
 * Construction inflates the base cell first; inflateCell here then replaces it with the action
 * bar cell.
 */
public class PlayFulBetSpecialActionbarButton extends PlayFulBetSpecialButton {
	/**
	 * Set false only after the delayed retry returns, so a retry that fails again posts one more
	 * runnable, which then sees false and does nothing.
	 */
	boolean allowReload = true;
	public PlayFulBetSpecialActionbarButton(Context context) {
        super(context);
        inflateCell();
    }
	
    public PlayFulBetSpecialActionbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            inflateCell();
        } catch (Exception ex){ }
    }

    public PlayFulBetSpecialActionbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateCell();
    }

    private void inflateCell() {
        // inflate the action bar layout; on failure retry once after a short delay
        try {
        	removeAllViews();
            addView(MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.spelcialbutton_actionbar_cell, null));  
            setPressedStatus();
        } catch (Exception ex) {
        	new Handler().postDelayed(new Runnable() {
				public void run() {
					if (allowReload) {
						inflateCell();
						allowReload = false;
					}
				}
        	}, 500);
        	LogBZ.printStackTrace(ex);
        }
    }
    
    protected void setPressedStatus () {
    	super.setPressedStatus();
    	setBackgroundResource(R.drawable.specialbuttonbackgroundactionbar);
    }


}
