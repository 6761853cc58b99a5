/*
 * Gives Sport its football variant. Each overridden getter returns a fixed string, drawable or
 * color resource ID, so code that asks a Sport for its text or look gets the football set. Besides
 * the no-argument constructor, one constructor takes an existing Sport and passes it to Sport's
 * own constructor, so a plain Sport can be rebuilt as this subtype.
 */
package model;

import com.jalvafen.mob.R;

public class Football extends Sport {
    public Football() {
    }

    public Football(Sport sport) {
        super(sport);
    }

    @Override
    public int getHelpText() {
        return R.string.event_help_football;
    }

    @Override
    public int getItemMenuBackground() {
        return R.drawable.greensport;
    }

    @Override
    public int getStrokeShape() {
        return R.drawable.cell_stroke_football;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.ic_football;
    }

    @Override
    public int getDefaultColor() {
        return R.color.football;
    }

    @Override
    public int getCircleColor() {
        return R.drawable.circle_football_color;
    }

    @Override
    public int getDetalleEventoBackground() {
        return R.drawable.evento_competicion_futbol_shape;
    }

    @Override
    public int getDrawableProgressBar() {
        return R.drawable.progress_football_shape;
    }

    @Override
    public int getDrawableProgressBarBck() {
        return R.drawable.progress_bar_football_bck;
    }

    @Override
    public int getDrawableThumbProgressBar() {
        return R.drawable.thumb_football_progress_bar;
    }

    @Override
    public int getDrawablebuttonBck() {
        return R.drawable.button_football_bck;
    }
}
