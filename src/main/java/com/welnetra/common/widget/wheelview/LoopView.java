/*
 * Draws a vertical wheel picker of strings that either wraps around or stops at its ends,
 * rendering the visible rows as if printed on a rotating cylinder. Touch drags move totalScrollY
 * directly, while flings and releases hand the scrolling to runnables scheduled every 10 ms on a
 * single-thread executor that is shut down on detach and recreated on attach. onDraw turns
 * totalScrollY and currentIndex into a center item, fills itemsByPosition with the rows around it
 * and records the item lying between the two divider lines as the selected index. measureLayout
 * must run with a non-zero measured size before the geometry fields used by drawing and touch
 * handling hold usable values.
 */
package com.welnetra.common.widget.wheelview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LoopView extends View {
    private static final int defaultTextSize = 15;
    int arcLength;
    private Paint centerPaint;
    int centerTextColor;
    int centerY;
    private int paddingLeft;
    private int paddingRight;
    /**
     * Runs scroll and fling tasks; shut down on detach and replaced on the next attach.
     */
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private GestureDetector gestureDetector;
    int itemHeight;
    /**
     * Item shown in each visible slot, keyed from 0 (top) to itemsVisibleCount - 1 and refilled on
     * every draw.
     */
    HashMap<Integer, WheelItem> itemsByPosition;
    int textSize;
    float lineSpacing;
    /**
     * Time of the last ACTION_DOWN, used on release to tell a tap from a drag.
     */
    long lastTouchTime = 0;
    OnItemSelectedListener listener;
    private Context context;
    Handler handler;
    private float lastTouchY;
    /**
     * Pixels scrolled since currentIndex was set; positive values move toward later items. One row
     * is lineSpacing * itemHeight pixels.
     */
    int totalScrollY;
    int outerTextColor;
    private Paint outerPaint;
    private ScheduledFuture<?> scheduledFuture;
    public List<WheelItem> items;
    /**
     * Index of the item centered when totalScrollY is 0; -1 until measureLayout picks a start.
     */
    int currentIndex;
    private Paint dividerPaint;
    int dividerColor;
    /**
     * Distance in pixels that the next smooth scroll should cover.
     */
    private int scrollOffset = 0;
    /**
     * Y positions of the two divider lines that bound the center row, set in measureLayout.
     */
    int topLine;
    int bottomLine;
    int viewHeight;
    private int selectedIndex;
    int itemOffset;
    int itemsVisibleCount;

    int centerItemIndex;
    private float textScale = 1.05f;

    int viewWidth;

    boolean isLoop;

    /**
     * Only the text is kept; getValue returns it as well.
     */
    public class WheelItem {
        private String text;
        public WheelItem(int value, String text) {
            this.text = text;
        }

        public WheelItem() {
            this.text = "";
        }

        public String getText() {
            return text;
        }

        public String getValue() {
            return text;
        }
    }

    public LoopView(Context context) {
        super(context);
        init(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        // The styled attributes are read once here; later setters change the fields and paints,
        // not these values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.androidWheelView);
        textSize = typedArray.getInteger(R.styleable.androidWheelView_awv_textsize, defaultTextSize);
        // Scales the configured size by the system display density to get pixels.
        textSize = (int) (Resources.getSystem().getDisplayMetrics().density * textSize);
        lineSpacing = typedArray.getFloat(R.styleable.androidWheelView_awv_lineSpace, 2.0f);
        centerTextColor = typedArray.getInteger(R.styleable.androidWheelView_awv_centerTextColor, 0xff313131);
        outerTextColor = typedArray.getInteger(R.styleable.androidWheelView_awv_outerTextColor, 0xffafafaf);
        dividerColor = typedArray.getInteger(R.styleable.androidWheelView_awv_dividerTextColor, 0xffc5c5c5);
        itemsVisibleCount = typedArray.getInteger(R.styleable.androidWheelView_awv_itemsVisibleCount, 9);
        // An even count has no middle slot, so it falls back to 9.
        if (itemsVisibleCount % 2 == 0) itemsVisibleCount = 9;
        isLoop = typedArray.getBoolean(R.styleable.androidWheelView_awv_isLoop, true);
        typedArray.recycle();

        itemsByPosition = new HashMap<>();
        totalScrollY = 0;
        currentIndex = -1;

        initPaints();
    }

    private void initPaints() {
        outerPaint = new Paint();
        outerPaint.setColor(outerTextColor);
        outerPaint.setAntiAlias(true);
        outerPaint.setTypeface(Typeface.MONOSPACE);
        outerPaint.setTextSize(textSize);

        centerPaint = new Paint();
        centerPaint.setColor(centerTextColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setTextScaleX(textScale);
        centerPaint.setTypeface(Typeface.MONOSPACE);
        centerPaint.setTextSize(textSize);

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);
    }

    /**
     * Interrupts any running scroll or fling task and drops its reference.
     */
    public void cancelScheduled() {
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
            // A scroll cut short by the last detach snaps to the nearest item now.
            if (itemHeight > 0 && totalScrollY % (lineSpacing * itemHeight) != 0) startScrollTask(ScrollType.FLING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelScheduled();
        // Shutting down here is why startScrollTask checks isShutdown and onAttachedToWindow
        // builds a new executor.
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public List<LoopView.WheelItem> buildItems(List<String> source) {
        List<LoopView.WheelItem> itemsOri = new ArrayList<>();
        for (int i = 0; i < source.size(); i++)
            itemsOri.add(new LoopView.WheelItem(i, source.get(i)));
        return itemsOri;
    }

    /**
     * Returns the x that centers the text between the left padding and viewWidth, which
     * measureLayout already reduced by the right padding, with the text width stretched by
     * textScale.
     */
    private int measureTextX(String text, Paint paint, Rect rect) {
        paint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = (int) (rect.width() * textScale);
        return (viewWidth - paddingLeft - textWidth) / 2 + paddingLeft;
    }

    private Rect textBounds = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null || items.isEmpty()) return;
        // Whole rows scrolled; e.g. totalScrollY 200 with a 78-pixel row gives itemOffset 2, and
        // with currentIndex 5 in 10 items the center becomes 7.
        itemOffset = (int) (totalScrollY / (lineSpacing * itemHeight));
        // The modulo binds before the addition, so the offset is wrapped first and one correction
        // below is enough to bring a looping index back into range.
        centerItemIndex = currentIndex + itemOffset % items.size();

        if (!isLoop) {
            if (centerItemIndex < 0) centerItemIndex = 0;
            if (centerItemIndex > items.size() - 1) centerItemIndex = items.size() - 1;

        } else {
            if (centerItemIndex < 0) centerItemIndex = items.size() + centerItemIndex;
            if (centerItemIndex > items.size() - 1) centerItemIndex = centerItemIndex - items.size();
        }

        // Pixels the center row has moved past its rest position, e.g. 200 % 78 = 44.
        int centerItemPosition = (int) (totalScrollY % (lineSpacing * itemHeight));
        int counter = 0;
        while (counter < itemsVisibleCount) {
            // Slot counter sits counter - itemsVisibleCount / 2 rows from the center: with 9
            // slots, slot 0 shows center - 4 and slot 8 shows center + 4.
            int index = centerItemIndex - ((itemsVisibleCount / 2) - counter);

            if (isLoop) {
                while (index < 0)
                    index = index + items.size();

                while (index > items.size() - 1)
                    index = index - items.size();

                itemsByPosition.put(counter, items.get(index));
            } else if (index < 0) {
                // Without looping, slots beyond either end show a blank item.
                itemsByPosition.put(counter, new WheelItem());

            } else if (index > items.size() - 1) {
                itemsByPosition.put(counter, new WheelItem());
            } else {
                itemsByPosition.put(counter, items.get(index));
            }
            counter++;
        }

        canvas.drawLine(paddingLeft, topLine, viewWidth, topLine, dividerPaint);
        canvas.drawLine(paddingLeft, bottomLine, viewWidth, bottomLine, dividerPaint);

        counter = 0;
        while (counter < itemsVisibleCount) {
            canvas.save();
            // This local row pitch (itemHeight * lineSpacing) shadows the field; this.itemHeight
            // is the unscaled row height.
            float itemHeight = this.itemHeight * lineSpacing;
            // Maps the slot's distance along the arc to an angle on a half circle of length
            // arcLength; with a 78-pixel pitch, arcLength 628 and offset 44, slot 0 gives a
            // negative angle and is skipped, while slot 4 gives (312 - 44) * π / 628 ≈ 1.34.
            double radian = (((itemHeight * counter) - centerItemPosition) * 3.141592653589793d) / arcLength;
            if (radian >= 3.141592653589793d || radian <= 0.0d) {
                canvas.restore();
            } else {
                // Projects the angle onto the view height and squashes the row by sin(radian), so
                // rows near the top and bottom look foreshortened.
                int translateY = (int) ((centerY - (Math.cos(radian) * centerY)) - ((Math.sin(radian) * this.itemHeight) / 2.0d));
                canvas.translate(0.0f, (float) translateY);
                canvas.scale(1.0f, (float) Math.sin(radian));
                // A row crossing a divider is drawn twice under clips: outer paint on the side
                // outside the band, center paint on the side inside it.
                if (translateY <= topLine && this.itemHeight + translateY >= topLine) {
                    canvas.save();
                    canvas.clipRect(0, 0, viewWidth, topLine - translateY);
                    canvas.drawText(itemsByPosition.get(counter).text, measureTextX(itemsByPosition.get(counter).text, outerPaint, textBounds), this.itemHeight, outerPaint);
                    canvas.restore();
                    canvas.save();
                    canvas.clipRect(0, topLine - translateY, viewWidth, (int) itemHeight);
                    canvas.drawText(itemsByPosition.get(counter).text, measureTextX(itemsByPosition.get(counter).text, centerPaint, textBounds), this.itemHeight, centerPaint);
                    canvas.restore();
                } else if (translateY <= bottomLine && this.itemHeight + translateY >= bottomLine) {
                    canvas.save();
                    canvas.clipRect(0, 0, viewWidth, bottomLine - translateY);
                    canvas.drawText(itemsByPosition.get(counter).text, measureTextX(itemsByPosition.get(counter).text, centerPaint, textBounds), this.itemHeight, centerPaint);
                    canvas.restore();
                    canvas.save();
                    canvas.clipRect(0, bottomLine - translateY, viewWidth, (int) itemHeight);
                    canvas.drawText(itemsByPosition.get(counter).text, measureTextX(itemsByPosition.get(counter).text, outerPaint, textBounds), this.itemHeight, outerPaint);
                    canvas.restore();
                } else if (translateY < topLine || this.itemHeight + translateY > bottomLine) {
                    canvas.clipRect(0, 0, viewWidth, (int) itemHeight);
                    canvas.drawText(itemsByPosition.get(counter).text, measureTextX(itemsByPosition.get(counter).text, outerPaint, textBounds), this.itemHeight, outerPaint);
                } else {
                    // Rows fully between the dividers use the center paint, and the item's index
                    // in items becomes the value getSelectedItem returns.
                    canvas.clipRect(0, 0, viewWidth, (int) itemHeight);
                    canvas.drawText(itemsByPosition.get(counter).text, measureTextX(itemsByPosition.get(counter).text, centerPaint, textBounds), this.itemHeight, centerPaint);
                    this.selectedIndex = items.indexOf(itemsByPosition.get(counter));
                }
                canvas.restore();
            }
            counter++;
        }
    }

    /**
     * Rebuilds the items and measures again; measureLayout keeps a currentIndex that was already
     * chosen.
     */
    public final void setItems(List<String> value) {
        items = buildItems(value);
        measureLayout();
        invalidate();
    }

    /**
     * A negative value selects 0; a value past the last item, or any value before items are set,
     * leaves currentIndex unchanged. It neither resets totalScrollY nor redraws.
     */
    public final void setInitPosition(int value) {
        if (value < 0) {
            currentIndex = 0;
        } else {
            if (items != null && items.size() > value) {
                currentIndex = value;
            }
        }
    }

    void startScrollTask(ScrollType scrollTypeEnum) {
        // A snap posted by a fling that ended just before detach waits for the next attach.
        if (executor.isShutdown()) return;
        cancelScheduled();
        // CLICK keeps the scrollOffset prepared by onTouchEvent, while FLING and DAGGLE snap to
        // the nearest row instead.
        if (scrollTypeEnum == ScrollType.FLING || scrollTypeEnum == ScrollType.DAGGLE) {
            float itemHeight = lineSpacing * this.itemHeight;
            // Adding the pitch before the second modulo maps a negative scroll into [0, pitch);
            // e.g. with a 78-pixel pitch, -100 gives 56 and 200 gives 44.
            scrollOffset = (int) ((((totalScrollY % itemHeight) + itemHeight) % itemHeight));
            // Past half a row the wheel moves on to the next row, otherwise it moves back: 56
            // becomes +22 (ending at -78), 44 becomes +34 (ending at 234) and 34 becomes -34.
            if ((float) scrollOffset > itemHeight / 2f) {
                scrollOffset = (int) (itemHeight - (float) scrollOffset);
            } else {
                scrollOffset = -scrollOffset;
            }

        }
        scheduledFuture = executor.scheduleWithFixedDelay(new SmoothScrollRunnable(this, scrollOffset), 0, 10, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureLayout();
    }

    public enum ScrollType {
        CLICK,
        FLING,
        DAGGLE
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first, and its result decides below whether a
        // release counts as a fling.
        boolean gestureHandled = gestureDetector.onTouchEvent(event);
        float itemHeight = lineSpacing * this.itemHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchTime = System.currentTimeMillis();
                cancelScheduled();
                lastTouchY = event.getRawY();
                // Keeps parents from taking over the drag while a finger is down; this is released
                // again on the final event.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Moving the finger up gives a positive delta, which scrolls toward later items.
                float gestureTotal = lastTouchY - event.getRawY();
                lastTouchY = event.getRawY();
                totalScrollY = (int) ((float) totalScrollY + gestureTotal);
                if (!isLoop) {
                    // Without looping, scrolling is clamped so neither end passes the center: with
                    // 10 items, currentIndex 0 and a 78-pixel pitch, totalScrollY stays between 0
                    // and 702.
                    float top = (float) (-currentIndex) * itemHeight;
                    float bottom = (float) ((items.size() - 1) - currentIndex) * itemHeight;
                    if ((float) totalScrollY < top) {
                        totalScrollY = (int) top;
                    } else if ((float) totalScrollY > bottom) {
                        totalScrollY = (int) bottom;
                    }
                }
            }
            break;
            // Up, cancel and any other action end up here.
            default:
                if (!gestureHandled) {
                    float gestureTotal = event.getY();
                    // Inverts the cylinder projection to find the tapped slot: a tap at centerY
                    // gives acos(0) * centerY, e.g. 314 for centerY 200, and (314 + 39) / 78
                    // rounds down to slot 4, the middle of 9, for a zero step.
                    int steps = (int) ((((Math.acos((centerY - gestureTotal) / centerY) * centerY) + (itemHeight / 2)) / itemHeight));
                    float itemOffsetY = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
                    // Distance from the current rest position to the tapped row; the current
                    // partial offset is subtracted so the scroll lands on a row boundary.
                    scrollOffset = (int) ((((steps - (itemsVisibleCount / 2)) * itemHeight) - itemOffsetY));
                    // A press longer than 120 ms counts as a drag and snaps to the nearest row,
                    // replacing the offset just computed; a shorter one scrolls to the tapped row.
                    if (System.currentTimeMillis() - lastTouchTime > 120) {
                        startScrollTask(ScrollType.DAGGLE);
                    } else {
                        startScrollTask(ScrollType.CLICK);
                    }
                }
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        invalidate();
        // Every event is consumed.
        return true;
    }

    protected final void notifyListener() {
        // Reports only when a listener is set, 200 ms after this call.
        if (listener != null) this.postDelayed(new ItemSelectedRunnable(this), 200L);
    }

    /**
     * Index recorded by the last onDraw for the row inside the center band.
     */
    public final int getSelectedItem() {
        return selectedIndex;
    }

    public void setOuterTextColor(int value) {
        this.outerTextColor = value;
        outerPaint.setColor(this.outerTextColor);
    }

    public void setDividerColor(int value) {
        this.dividerColor = value;
        dividerPaint.setColor(this.dividerColor);
    }

    public void setCenterTextColor(int value) {
        this.centerTextColor = value;
        centerPaint.setColor(this.centerTextColor);
    }

    public final void setListener(OnItemSelectedListener cb) {
        listener = cb;
    }

    /**
     * Replaces any running task with a fling task that runs every 10 ms from the given velocity.
     */
    protected final void startFling(float velocityY) {
        cancelScheduled();
        scheduledFuture = executor.scheduleWithFixedDelay(new FlingRunnable(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Out-of-range positions and an empty list are ignored; otherwise the scroll resets so the new
     * position sits centered with no leftover offset.
     */
    public void setCurrentPosition(int position) {
        if (items == null || items.isEmpty()) {
            return;
        }

        int size = items.size();
        if (position < 0 || position >= size) {
            return;
        }

        currentIndex = position;

        totalScrollY = 0;
        scrollOffset = 0;
        invalidate();
    }

    @Override
    public void setScaleX(float scale) {
        // Stores the factor measureTextX applies to text widths; the view itself is not scaled.
        this.textScale = scale;
    }

    public final void setTextSize(float size) {
        // Non-positive sizes are ignored; the size is scaled by this context's display density.
        if (size > 0.0F) {
            textSize = (int) (this.context.getResources().getDisplayMetrics().density * size);
            outerPaint.setTextSize(textSize);
            centerPaint.setTextSize(textSize);
        }
    }

    public void setItemsVisibleCount(int count) {
        // Even counts are ignored so a middle slot always exists; a new count drops the old slot
        // map.
        if (count % 2 == 0) return;
        if (count != itemsVisibleCount) {
            itemsVisibleCount = count;
            itemsByPosition = new HashMap<>();
        }
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Values of 1 or less are ignored.
        if (lineSpacingMultiplier > 1.0F) lineSpacing = lineSpacingMultiplier;
    }

    public void setWheelStyle(int style){
        // Loads the item texts for the given style from WheelDataProvider.
        items = buildItems(WheelDataProvider.getItemsByStyle(context, style));
        if (items != null) {
            measureLayout();
            invalidate();
        } else {
            Log.i("setWheelStyle", "item is null");
        }
    }

    /**
     * 测量文本宽高
     */
    private void measureLayout() {
        // Needs items and a non-zero measured size; otherwise the geometry stays as it was.
        if (items == null) return;
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (viewWidth == 0 || viewHeight == 0) return;
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        viewWidth -= paddingRight;
        this.centerPaint.getTextBounds("星期", 0, 2, textBounds);
        itemHeight = textBounds.height();
        // The view height is treated as the wheel's diameter, so arcLength is half its
        // circumference and spans itemsVisibleCount - 1 row pitches: height 400 gives arcLength
        // 628, and with 9 slots and lineSpacing 2 the row height becomes 628 / 16 = 39.
        arcLength = (int) (viewHeight * Math.PI / 2.0D);
        float totalSpacing = arcLength / ((itemsVisibleCount - 1) * lineSpacing);
        itemHeight = (int) totalSpacing;
        centerY = viewHeight / 2;
        // The dividers sit one row pitch apart around the center: with height 400 and a 78-pixel
        // pitch, topLine is 161 and bottomLine is 239.
        topLine = (int) ((viewHeight - itemHeight * lineSpacing) / 2.0F);
        bottomLine = (int) ((viewHeight + itemHeight * lineSpacing) / 2.0F);
        // The first measure picks the start item: the middle, (size + 1) / 2, when looping (5 for
        // 10 items), otherwise the first.
        if (currentIndex == -1) {
            if (isLoop) {
                currentIndex = (items.size() + 1) / 2;
            } else {
                currentIndex = 0;
            }
        }
        centerItemIndex = currentIndex;
    }
}
