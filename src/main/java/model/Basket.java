/*
 * Gives the basketball sport its resource set: each override returns the drawable, color or string
 * id that the UI uses for that sport's circle, progress bar and thumb, button, menu item, event
 * detail background, cell stroke and help text.
 */
package model;

import com.jalvafen.mob.R;

/**
 * Basket is the class that represents a Basket sport.
 *
 */
public class Basket extends Sport {
    public Basket() {
    }

    /**
     * Hands an existing Sport to the superclass constructor, giving an instance whose resource
     * getters below are the basketball ones.
     */
    public Basket(Sport sport) {
        super(sport);
    }

    @Override
    public int getCircleColor() {
        return R.drawable.circle_basket_color;
    }

    @Override
    public int getDefaultColor() {
        return R.color.basketball;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.ic_basketball;
    }

    @Override
    public int getDrawableProgressBar() {
        return R.drawable.progress_basket_shape;
    }

    @Override
    public int getDrawableProgressBarBck() {
        return R.drawable.progress_bar_basket_bck;
    }

    @Override
    public int getDrawableThumbProgressBar() {
        return R.drawable.thumb_basket_progress_bar;
    }

    @Override
    public int getDrawablebuttonBck() {
        return R.drawable.button_basket_bck;
    }

    @Override
    public int getItemMenuBackground() {
        // The menu item uses the shared red sport drawable rather than one named after basketball.
        return R.drawable.redsport;
    }

    @Override
    public int getDetalleEventoBackground() {
        return R.drawable.evento_competicion_basquet_shape;
    }

    @Override
    public int getStrokeShape() {
        return R.drawable.cell_stroke_basket;
    }

    @Override
    public int getHelpText() {
        return R.string.event_help_basket;
    }
}
