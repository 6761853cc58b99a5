/*
 * Sport variant for the "others" type. It supplies drawable, colour and string resource ids for
 * the UI, and can be built from a plain Sport through the copying constructor.
 */
package model;

import com.jalvafen.mob.R;

/**
 * Otros
 */
public class Others extends Sport {

    public Others(){}

    public Others(Sport s)
    {
        super(s);
    }

    public int getItemMenuBackground(){
        return R.drawable.bluesport;
    }

    /**
     * This and getDefaultIcon are the only two getters whose value differs from the base Sport.
     * The other getters return the same resource ids as the base.
     */
    public int getCircleColor(){
        return R.drawable.circle_others_color;
    }

    public int getDefaultColor(){
        return R.color.others;
    }

    public int getDefaultIcon(){
        return R.drawable.ic_others;
    }

    public int getDetalleEventoBackground(){
        return R.drawable.evento_competicion_otros_shape;
    }

    public int getDrawableProgressBar(){
        return R.drawable.progress_others_shape;
    }

    public int getDrawableProgressBarBck(){
        return R.drawable.progress_bar_others_bck;
    }

    public int getDrawableThumbProgressBar(){
        return R.drawable.thumb_others_progress_bar;
    }

    public int getDrawablebuttonBck(){
        return R.drawable.button_others_bck;
    }

    public int getHelpText(){
        return R.string.event_help_others;
    }

    public int getStrokeShape(){
        return R.drawable.cell_stroke_others;
    }
}
