/*
 * Base for the special buttons: a RelativeLayout that inflates a cell layout from the current
 * MasterActivity and keeps references to the cell's child views. Each inflation clears the old
 * children and then calls setPressedStatus, which subclasses override to set their own background
 * after or instead of the lookups done here, so the child fields can follow the newest cell.
 * Clicks go through the special click listener, which is registered as the view's ordinary click
 * listener.
 */
package widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galvedex.LogBZ;

import com.jalvafen.mob.R;

import utils.MasterActivity;

public class PlayFulBetSpecialButton extends RelativeLayout {

    RelativeLayout rootLayout;
    /**
     * Null until setPressedStatus or setTitle finds a title view; setTitleTextColor and
     * setTitleTextSize use it without a null check.
     */
    PlayFulBetTextView title;
    private SpecialButtonClickListener onSpecialClickListener;

    RelativeLayout secondLayout;

    public RelativeLayout getSecondLayout() {
        return secondLayout;
    }

    int action_down_x = 0;
    int action_up_x = 0;
    int difference = 0;

    Handler handler = new Handler();

    public PlayFulBetSpecialButton(Context context) {
        super(context);
        inflateCell();
    }

    public PlayFulBetSpecialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            inflateCell();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public PlayFulBetSpecialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateCell();
    }

    /**
     * Looks the title view up again rather than trusting the field, and ignores a null text or a
     * cell without a title view.
     */
    public void setTitle(String title) {
        try {
            this.title = findViewById(R.id.title);
            if (this.title != null && title != null) {
                this.title.setText(title);
            }
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }

    public void setTitleTextColor(int color) {
        this.title.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        this.title.setTextSize(size);
    }

    public PlayFulBetTextView getTitle() {
        return this.title;
    }

    public void setBackGroundColor(int color) {
        secondLayout = findViewById(com.jalvafen.mob.R.id.secondlayout);

        secondLayout.setBackgroundResource(color);
    }

    /**
     * When MasterActivity has no activity, nothing is inflated and the child fields stay null; an
     * inflation failure is logged and finishes the activity.
     */
    private void inflateCell() {
        try {
            removeAllViews();
            if (MasterActivity.getActivity() != null) {
                addView(MasterActivity.getActivity().getLayoutInflater().inflate(com.jalvafen.mob.R.layout.spelcialbutton_cell, null));

                setPressedStatus();
            }
        } catch (Exception exc) {
            LogBZ.printStackTrace(exc);
            MasterActivity.getActivity().finish();
        }
    }

    protected void setPressedStatus() {
        secondLayout = findViewById(com.jalvafen.mob.R.id.secondlayout);

        rootLayout = findViewById(com.jalvafen.mob.R.id.rootLayout);
        title = findViewById(R.id.title);

    }

    public SpecialButtonClickListener getOnSpecialClickListener() {
        return onSpecialClickListener;
    }

    /**
     * The same object becomes the click listener, so a later setOnClickListener call replaces it
     * while the getter still returns it.
     */
    public void setOnSpecialClickListener(SpecialButtonClickListener onSpecialClickListener) {
        this.onSpecialClickListener = onSpecialClickListener;
        setOnClickListener(this.onSpecialClickListener);
    }

}
