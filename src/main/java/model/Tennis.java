/*
 * Supplies tennis-specific Android resource ids for Sport's per-sport look: the help text,
 * colours, and drawables for menu items, cell strokes, event detail, progress bars and buttons.
 * Each override returns a fixed R id, so changing how tennis looks means changing those resources
 * or these ids.
 */
package model;

import com.jalvafen.mob.R;

/**
 * Tennis variant of Sport. It returns the tennis help text, color, icon and drawable resources.
 */
public class Tennis extends Sport {
    /**
     * Builds a bare tennis sport. The copy constructor below is the one that turns an existing
     * Sport into this subtype.
     */
    public Tennis() {
    }

    /**
     * Builds this subtype from a generic Sport through Sport's copy constructor.
     */
    public Tennis(Sport sport) {
        super(sport);
    }

    @Override
    public int getHelpText() {
        // Returns a string resource id, not the text itself; callers resolve it through the app's
        // Resources.
        return R.string.event_help_tennis;
    }

    @Override
    public int getItemMenuBackground() {
        return R.drawable.yellowsport;
    }

    @Override
    public int getStrokeShape() {
        return R.drawable.cell_stroke_tennis;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.ic_tennis;
    }

    @Override
    public int getDefaultColor() {
        // This is a colour resource id, not a packed ARGB value, so it must be resolved before it
        // is painted.
        return R.color.tennis;
    }

    @Override
    public int getCircleColor() {
        return R.drawable.circle_tennis_color;
    }

    @Override
    public int getDetalleEventoBackground() {
        return R.drawable.evento_competicion_tenis_shape;
    }

    @Override
    public int getDrawableProgressBar() {
        return R.drawable.progress_tennis_shape;
    }

    @Override
    public int getDrawableProgressBarBck() {
        return R.drawable.progress_bar_tennis_bck;
    }

    @Override
    public int getDrawableThumbProgressBar() {
        return R.drawable.thumb_tennis_progress_bar;
    }

    @Override
    public int getDrawablebuttonBck() {
        return R.drawable.button_tennis_bck;
    }
}
