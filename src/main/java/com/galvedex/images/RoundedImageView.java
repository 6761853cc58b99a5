/*
 * Draws the image through a clip path that onSizeChanged rebuilds from the view's size, either an
 * oval or a rectangle with cornerRadius corners. onDraw clips only the image and then strokes the
 * border on top. draw additionally clips the whole view, background included, when roundBackground
 * is set. The constructor reads the attributes once, so later changes need a new view.
 */
package com.galvedex.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galvedex.R;

/**
 * Internal class. An ImageView whose image is clipped to a rounded rectangle (corner_radius) or,
 * with is_oval, to an oval, with an optional border (border_width, border_color). With
 * round_background the background is clipped too. ImageView itself applies android:scaleType.
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius;
    private float borderWidth;
    private boolean oval;
    private boolean roundBackground;

    private final Path clipPath = new Path();
    private final RectF borderRect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With attrs null, as in the one-argument constructor, every read below falls back to its
        // default: no rounding, no border, black, not oval. Recycle returns the pooled array, so
        // no read may follow it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
        borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
        oval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
        roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
        a.recycle();

        // STROKE draws only the outline. A filled paint would cover the image.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // For example, w=100 and h=60 with radius 8 give a 100x60 rectangle whose corners curve
        // over 8 pixels.
        RectF bounds = new RectF(0, 0, w, h);
        if (oval)
            clipPath.addOval(bounds, Path.Direction.CW);
        else
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // The stroke is centred on its line, so the border's rectangle is inset by half its width.
        borderRect.set(borderWidth / 2, borderWidth / 2, w - borderWidth / 2, h - borderWidth / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!roundBackground) {
            super.draw(canvas);
            return;
        }
        // restoreToCount removes this clip, so it does not reach drawing done later on the same
        // canvas.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is restored before the border is stroked, so only the image is clipped. A
        // borderWidth of 4 on w=100 strokes a rectangle from 2 to 98, which fills the full 0 to
        // 100.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);

        if (borderWidth > 0) {
            if (oval)
                canvas.drawOval(borderRect, borderPaint);
            else
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
