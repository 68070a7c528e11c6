/*
 * Draws one square per adapter page in a row around the view's centre, plus a square in the
 * selected colour that slides and turns as the pager scrolls. setViewPager registers this view as
 * the pager's page-change listener and as a data observer on its adapter. onPageScrolled stores
 * the page and fraction that onDraw reads, and any adapter change triggers a redraw. Colours,
 * size, spacing and a preview page count come from XML attributes, falling back to resource
 * defaults.
 */
package com.solvoza.volumeinnotification.introlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.solvoza.volumeinnotification.R;

public class SquareViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Reused for every rectangle so onDraw allocates nothing per frame.
     */
    private final RectF rect = new RectF();

    private Paint squarePaint;
    private Paint selectedPaint;

    private float squareSize;

    private float spacing;

    /**
     * Used only in the layout editor when no adapter pages exist.
     */
    private int count;

    private PagerAdapter adapter;

    /**
     * Index of the page at the left of the current scroll, paired with offset, the fraction from 0
     * toward the next page.
     */
    private int position;

    private float offset;

    public SquareViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context, attrs);
    }

    /**
     * Paints initialization
     */
    private void initPaints(Context context, AttributeSet attrs) {
        squarePaint = new Paint();
        squarePaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);

        if (attrs != null) {
            // A missing attribute falls back to the resource default, and the finally block
            // recycles the array even if reading fails.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareViewPagerIndicator);
            try {
                squarePaint.setColor(
                        a.getColor(R.styleable.SquareViewPagerIndicator_squareColor, ContextCompat.getColor(context, R.color.trans_square_color))
                );
                selectedPaint.setColor(
                        a.getColor(R.styleable.SquareViewPagerIndicator_selectedSquareColor, ContextCompat.getColor(context, R.color.trans_selected_square_color))
                );
                squareSize = a.getDimension(R.styleable.SquareViewPagerIndicator_squareSize, context.getResources().getDimension(R.dimen.trans_square_size));
                spacing = a.getDimension(R.styleable.SquareViewPagerIndicator_squareSpacing, context.getResources().getDimension(R.dimen.trans_spacing));
                // The preview count defaults to 3.
                count = a.getInteger(R.styleable.SquareViewPagerIndicator_pageCount, 3);
            } finally {
                a.recycle();
            }
        } else {
            squarePaint.setColor(ContextCompat.getColor(context, R.color.trans_square_color));
            selectedPaint.setColor(ContextCompat.getColor(context, R.color.trans_selected_square_color));
            squareSize = context.getResources().getDimension(R.dimen.trans_square_size);
            spacing = context.getResources().getDimension(R.dimen.trans_spacing);
            count = 3;
        }
    }

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // postInvalidate can be called off the UI thread and schedules a redraw that picks up
            // the new page count.
            postInvalidate();
        }
    };

    /**
     * Only valid after setViewPager has stored an adapter; clearing it makes onDraw find zero
     * pages and draw nothing.
     */
    public void unregisterObserver() {
        adapter.unregisterDataSetObserver(dataObserver);
        adapter = null;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left page and the fraction scrolled; halfway from page 1 to page 2
        // gives position 1 and offset 0.5.
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("You must set adapter to ViewPager first");
        }
        adapter.registerDataSetObserver(dataObserver);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This local shadows the field; the field is only consulted for the editor preview.
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            if (isInEditMode()) {
                // draw a fake square avoiding of initializing adapter in view preview
                count = this.count;
            } else {
                // there isn't any squares. so.. bye bye
                return;
            }
        }

        float cx;
        float cy;
        if (isInEditMode()) {
            // Shifting right by one halves the size, giving the integer centre.
            cx = getWidth() >> 1;
            cy = getHeight() >> 1;
        } else {
            cx = canvas.getWidth() >> 1;
            cy = canvas.getHeight() >> 1;
        }

        // Squares occupy even slots and gaps occupy odd ones, so n pages become 2n − 1 slots; for
        // example, 8 pages give 15.
        count = (count * 2) - 1;

        float d = squareSize / 2;
        float s = spacing / 2;

        float w = squareSize + spacing;

        // With 15 slots, count >> 1 is 7, and the odd-count step below subtracts d + s, which is
        // w/2, so xLeft = cx − 7.5w.
        float xLeft = cx - ((count >> 1) * w);
        float yTop = cy - d;
        float yBottom = cy + d;

        if (count % 2 != 0) {
            xLeft -= d + s;
        }

        // Each slot is w wide and only even slots are drawn, so square k starts at xLeft + 2k·w.
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) {
                float left = xLeft + (i * w);
                float right = left + squareSize;
                rect.set(left, yTop, right, yBottom);
                canvas.drawRect(rect, squarePaint);
            }
        }

        // draw current square
        canvas.save();
        // The selected square moves 2w per page; position 1 with offset 0.5 places it at slot 3,
        // the gap between squares 1 and 2.
        float left = xLeft + ((position * 2 + offset * 2f) * w);
        float right = left + squareSize;

        rect.set(left, yTop, right, yBottom);
        // It turns by offset × 180 degrees around its own centre, so halfway through a swipe it is
        // at 90 degrees and looks upright again at 0 and 180.
        canvas.rotate(offset * 180f, rect.centerX(), rect.centerY());
        canvas.drawRect(rect, selectedPaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves one spacing above and one below the square.
        int desiredHeight = (int) (squareSize + (2 * spacing));

        int measuredHeight;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width always takes the spec size, whatever the mode.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // measure height
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            // we were told how big to be
            measuredHeight = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            // draw no more than we need
            measuredHeight = Math.min(heightSpecSize, desiredHeight);
        } else {
            // the parent has not imposed any constraint on the child.
            measuredHeight = desiredHeight;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

    }
}
