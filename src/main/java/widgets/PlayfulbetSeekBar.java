/*
 * Seek bar with six positions, 0 to 5, that draws a small grey dot on the track for each of the
 * four inner steps the progress has not reached. init sets range, step and padding in every
 * constructor, and dpToPx turns its dp sizes into pixels.
 */
package widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatSeekBar;

public class PlayfulbetSeekBar extends AppCompatSeekBar {

    public PlayfulbetSeekBar(Context context) {
        super(context);
        init();
    }

    public PlayfulbetSeekBar(Context context, AttributeSet set){
        super(context, set);
        init();
    }

    public PlayfulbetSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setProgress(0);
        setKeyProgressIncrement(1);
        setMax(5);
        setPadding(dpToPx(8),dpToPx(8),dpToPx(8),dpToPx(8));
        setThumbOffset(dpToPx(4));
    }

    public int dpToPx(int tamanho){
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses the display density: at 320 dpi (density 2), 8 dp is 16 px.
        float px = tamanho * metrics.density;
        return Math.round(px);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Worked example at density 2 and width 1000 px: w = 964 and z = 192; with progress 2 the
        // dots go at i = 3 and 4, at x = 600 and 792 px, y = 32 px, radius 4 px. When z is 0, no
        // dot is drawn.
        int w = getMeasuredWidth()-dpToPx(18);
        int z = w/5;
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#989684"));
        // draw a dot for each step not yet reached by the progress
        for(int i=1;i<5;i++) {
            if(getProgress() * z < i * z) {
                canvas.drawCircle(i*z+dpToPx(12), dpToPx(16), dpToPx(2), paint);
            }
        }
    }
}
