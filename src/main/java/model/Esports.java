/*
 * Gives the esports sport its resource set: each override returns the drawable, color or string id
 * that the UI uses for that sport's circle, progress bar and thumb, button, menu item, event
 * detail background, cell stroke and help text.
 */
package model;

import com.jalvafen.mob.R;

/**
 * Esports is the class that represents an Esports sport.
 *
 */
public class Esports extends Sport {
    public Esports() {
    }

    /**
     * Hands an existing Sport to the superclass constructor, giving an instance whose resource
     * getters below are the esports ones.
     */
    public Esports(Sport sport) {
        super(sport);
    }

    @Override
    public int getCircleColor() {
        return R.drawable.circle_esports_color;
    }

    @Override
    public int getDefaultColor() {
        return R.color.e_sports;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.ic_esports;
    }

    @Override
    public int getDrawableProgressBar() {
        return R.drawable.progress_esports_shape;
    }

    @Override
    public int getDrawableProgressBarBck() {
        return R.drawable.progress_bar_esports_bck;
    }

    @Override
    public int getDrawableThumbProgressBar() {
        return R.drawable.thumb_esports_progress_bar;
    }

    @Override
    public int getDrawablebuttonBck() {
        return R.drawable.button_esports_bck;
    }

    @Override
    public int getItemMenuBackground() {
        return R.drawable.purplesport;
    }

    @Override
    public int getDetalleEventoBackground() {
        return R.drawable.evento_competicion_esports_shape;
    }

    @Override
    public int getStrokeShape() {
        return R.drawable.cell_stroke_esports;
    }

    /**
     * Returns the event_help_sports string; it is the only resource here that is not named after
     * esports.
     */
    @Override
    public int getHelpText() {
        return R.string.event_help_sports;
    }
}
