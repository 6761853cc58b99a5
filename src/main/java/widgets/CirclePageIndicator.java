/*
 * Shows the pages of a bound ViewPager as a row of circles. setViewPager registers the view as the
 * pager's page-change listener, and each selection updates currentPage and triggers a redraw.
 * Every pager callback is also forwarded to an optional outside listener. onDraw centres one
 * circle per adapter page in the padded width and fills the current page's circle. A pager must be
 * set before setCurrentItem, which drives the pager directly.
 */
package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page of a ViewPager, centred in a row; the current page's circle is
 * filled and the others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels: 4 dp, for example 12 px at density 3.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Color.WHITE);
        // The outline is 1 dp wide.
        paintStroke.setStrokeWidth(density);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // The indicator itself is the pager's listener. An outside listener is set through
        // setOnPageChangeListener and is called from the callbacks below. Each call to this method
        // registers the indicator with the pager again.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager set beforehand; with none set, viewPager is null and this call throws.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only a redraw is needed, because onDraw reads the page count from the adapter each time.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Only a page selection moves the filled circle; onPageScrolled just forwards the call.
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the row is as tall as a circle plus the padding.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (2 * radius + paintStroke.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
        // The width follows the parent's measure spec, using the suggested minimum width as the
        // default.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is set.
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // Circles are one diameter apart: centres are 4 radii from each other.
        float step = 4 * radius;
        // Example: width 300, no padding, 5 pages, radius 8. The step is 32 and the row spans 4*32
        // = 128, so left = (300-128)/2 = 86 and the centres fall at 86, 118, 150, 182 and 214.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * step) / 2;
        // Centres the circles vertically within the padded height.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // If currentPage falls outside 0 to count-1, every circle is drawn outlined.
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? paintFill : paintStroke);
        }
    }
}
