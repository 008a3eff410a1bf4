/*
 * Draws a week schedule: a row of day labels, horizontal grid lines, and a filled block for each
 * plan item, placed by day index and by start and end minutes. onLayout derives every geometry
 * value from the width and a 39dp row, so nothing is placed correctly before the first layout.
 * Touches either build up a horizontal offset kept in the Scroller's final X, or are treated as
 * taps. A tap is hit-tested against the day columns, shifted by that offset, and against the item
 * spans; the match is sent to PlanSelectListener. setPlanData replaces the map and posts a redraw.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.norbenia.projectframe.annotation.FieldName;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能： 周计划视图，顶部为周几，中间为设置的时间段色块
 */
public class PlanWeekView extends View {
    private String logTag = PlanWeekView.class.getName();   // 日志tag
    private Scroller scroller;                              // View的滑动器

    private Paint eventPaint = new Paint();                 // 事件色块画笔
    private Paint textPaint = new Paint();                  // 文本画笔
    private Paint headerTextPaint = new Paint();            // 白色文本画笔
    private Paint gridPaint = new Paint();                  // 网格画笔
    private Rect eventRect = new Rect();                    // 创建 一个矩形，用于绘制事件
    private String[] weekLabels;                            // 顶部日期(周几)

    /**
     * Set to 39dp in onLayout. It is both the header height and the spacing of the grid lines, and
     * it is added as the top offset to every item's y.
     */
    private float headerHeight;             // 头部高度
    /**
     * Derived as headerHeight/hourStep, so each 39dp row spans two hours.
     */
    private float hourHeight;               // 每小时分割的高度
    private float dayWidth;                 // 每天的宽度
    private float originX;                  // 绘制左侧起始偏移量X
    private int hourStep = 2;          // 每个时间节点跨度
    private int viewWidth;                 // 控件宽度
    /**
     * If dip2px(39) gives 117 px, then hourHeight is 58.5 and this is 0.975 px per minute, so
     * 08:00 (480 minutes) lands 468 px below the header.
     */
    private float pixelsPerMinute;          // 每分钟的像素

    /**
     * CLICK is set on ACTION_DOWN. MOVE is set once a move passes the 20 px threshold. NONE is
     * restored on ACTION_UP.
     */
    private enum TouchState{CLICK, MOVE, NONE;}  // 滑动状态
    private TouchState touchState = TouchState.NONE;// 触摸状态
    private int lastTouchX;                 // 上次触摸屏幕的X坐标
    private int lastTouchY;                 // 上次触摸屏幕的Y坐标

    /**
     * Keys are the day index as a string ("0" to "6") and are read with Integer.parseInt. Each
     * item's times are minute counts held as strings.
     */
    private Map<String, List<PlanItem>> planData = new HashMap<>();   // 所有计划时间段,key为周几，0~6
    private PlanSelectListener listener;                    // 点击某个时间段时的监听器
    /**
     * Holds the last tapped item's day and its start and end minutes. These are written before the
     * listener is checked, so they update even when no listener is set.
     */
    private int selectedDay;                                // 选择的是周几
    private int selectedStart;                              // 选择的开始时间
    private int selectedEnd;                                // 选择的结束时间

    public PlanWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        weekLabels = getResources().getStringArray(R.array.alarm_plan);
        //时间刻度颜色画笔
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.default_TextColor));
        textPaint.setTextSize(getResources().getDimension(R.dimen.s12));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 白色文本画笔
        headerTextPaint.setAntiAlias(true);
        headerTextPaint.setColor(getResources().getColor(R.color.color_white));
        headerTextPaint.setTextSize(getResources().getDimension(R.dimen.s11));
        //网格画笔
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(getResources().getColor(R.color.default_LineColor));
        //事件颜色画笔
        eventPaint.setAntiAlias(true);
        eventPaint.setColor(getResources().getColor(R.color.default_colorPrimary));
        // 滑动器
        scroller = new Scroller(context);
    }

    public PlanWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlanWeekView(Context context) {
        super(context);
        init(context);
    }

    /** 画 时间轴刻度 */
    private void drawHourGrid(Canvas canvas) {
        // 画每2小时一刻度的线
        for(int i = 0; i < 24/hourStep + 1; i++) {
            /** 画时间节点的刻度线，即 时间轴分割线 */
            canvas.drawLine(originX, headerHeight * (i + 1), originX + dayWidth * 7, headerHeight * (i + 1), gridPaint);
        }

        String hour = String.format("%02d:00", 0);
        // 得到文字的范围
        Rect bounds = new Rect();
        textPaint.getTextBounds(hour, 0, hour.length(), bounds);
        int hourHeight = bounds.height();
    }

    /** 画 头部 星期几刻度 */
    private void drawWeekLabels(Canvas canvas) {
        for(int i = 0; i < weekLabels.length; i++) {
            String weekText = weekLabels[i];
            // Subtracting half of ascent+descent (ascent is negative) centers the text vertically
            // in the header. x is the column's left edge, so each label starts at its column.
            canvas.drawText(weekText, dayWidth * i , headerHeight / 2f -
                    (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            LogUtils.debug(logTag, "星期坐标点startX=" + dayWidth * i + originX + ";;;;stopX="
                    + (headerHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2));
        }
    }

    /** 测量字体宽度 */
    public static int measureTextWidth(Paint paint, String text) {
        // Uses the same rounding as the hour column: each glyph width is rounded up before
        // summing, and null or empty text gives 0.
        if(text==null||text.length()<=0){
            return 0;
        }
        int iRet = 0;
        int len = text.length();
        float[] widths = new float[len];
        paint.getTextWidths(text, widths);
        for (int j = 0; j < len; j++) {
            iRet += (int)Math.ceil(widths[j]);
        }
        return iRet;
    }

    /**
     * 处理点击动作
     */
    private void handleClick(float touchX, float touchY) {
        // The offset is the Scroller's final X rather than its current position, so a scroll still
        // animating counts as already done.
        int scrollX = scroller.getFinalX(); // View横向滑动的距离
        // 遍历，看当前点击的是星期几
        int week = -1;
        for(int i = 0; i < weekLabels.length; i++) {
            //星期X轴坐标点
            float startX = (dayWidth * i) + originX;
            float stopX = startX + dayWidth;
            LogUtils.debug(logTag, "遍历事件坐标点startX=" + startX + ";;;;stopX=" + stopX);
            // Both ends are inclusive and the loop breaks on the first match, so a tap exactly on
            // a border goes to the left column; with dayWidth 154, x=154 selects day 0.
            if(touchX + scrollX <= stopX && touchX + scrollX >= startX) {
                week = i;
                LogUtils.debug(logTag, "week:" + week);
                break;
            }
        }
        // The method stops with no callback when the tap misses every column or when no plans are
        // loaded.
        if(-1 == week || planData.isEmpty()) return;
        // The lookup uses the column index as a string, matching the map's keys.
        if(!planData.containsKey(week + "")) return;
        // 遍历的是该周几的所有计划
        List<PlanItem> dayPlans = planData.get(week + "");
        if(null==dayPlans||dayPlans.isEmpty()) return;
        for(PlanItem item : dayPlans) {
            // The mapping is the same as in drawPlanItems, so a tap is matched against the drawn
            // block. Only x is shifted by the scroll offset; y is used as it is. parseInt throws
            // NumberFormatException on non-numeric times.
            int startY = (int)(pixelsPerMinute * Integer.parseInt(item.start_time) + headerHeight);
            int stopY = (int)(pixelsPerMinute * Integer.parseInt(item.end_time) + headerHeight);
            LogUtils.debug(logTag, "遍历事件坐标点startY=" + startY + ";;;;stopY=" + stopY);
            // Items are checked in list order and the loop breaks on the first span containing
            // touchY, so an overlapping later item is never reported.
            if(touchY <= stopY && touchY >= startY) {
                selectedDay = week;
                selectedStart = Integer.parseInt(item.start_time);
                selectedEnd = Integer.parseInt(item.end_time);
                LogUtils.debug(logTag, "星期" + week + "；时间是" + item.start_time + "-" + item.end_time);
                if(listener==null) return;
                listener.onPlanSelected(selectedDay, selectedStart, selectedEnd);
                break;
            }
        }
    }

    public void clearPlanData() {
        // A map that is already empty returns early and skips the redraw.
        if(null!=planData && planData.isEmpty()) return;
        // 清空之前
        planData.clear();
        // 刷新视图
        postInvalidate();
    }

    public void drawPlanItems(Canvas canvas) {
        if (planData.isEmpty()) return;
        int timeTextWidth = measureTextWidth(headerTextPaint, "00:00-00:00");
        for(Map.Entry<String, List<PlanItem>> set : planData.entrySet()) {
            String key = set.getKey();
            List<PlanItem> dayPlans = set.getValue();
            int itemSize = dayPlans.size();
            for (int i = 0; i < itemSize; i++) {
                PlanItem plan = dayPlans.get(i);
                int startH = Integer.parseInt(plan.start_time)/60, startM = Integer.parseInt(plan.start_time)%60;
                int endH = Integer.parseInt(plan.end_time)/60, endM = Integer.parseInt(plan.end_time)%60;
                // Column x is the day index times dayWidth; key "3" with dayWidth 154 gives 462.
                int startX = (int)(Integer.parseInt(key) * dayWidth+ originX);
                int startY = (int)(pixelsPerMinute * Integer.parseInt(plan.start_time) + headerHeight);
                int stopY = (int)(pixelsPerMinute * Integer.parseInt(plan.end_time) + headerHeight);
                // The block is inset 10 px on each side so blocks in neighbouring columns don't
                // touch; with startX 462 it spans x 472 to 606.
                eventRect.set(startX + 10, startY,(int)(startX + dayWidth) - 10, stopY);
                canvas.drawRect(eventRect, eventPaint);
                LogUtils.debug(logTag, "事件坐标点startY=" + startY + ";;;;stopY=" + stopY);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Items are drawn last, so their blocks cover the grid lines beneath them.
        super.onDraw(canvas);
        // 画 头部 星期几刻度
        drawWeekLabels(canvas);
        // 画 时间轴刻度
        drawHourGrid(canvas);
        // 画 事件时间段
        drawPlanItems(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        LogUtils.debug(logTag, ";;;;Width="+viewWidth);
        originX = 0;
        // The width is divided as an int, so seven columns fit within the view. At 1080 px a
        // column is 154 px and 2 px are left over on the right.
        dayWidth = viewWidth / 7;
        // The 39dp value matches the left hour column's row height, so the two views' rows line
        // up.
        headerHeight = ScreenUtils.dip2px(39);
        hourHeight = headerHeight / hourStep;
        pixelsPerMinute = hourHeight / 60f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 停止View的滑动动画
                if(!scroller.isFinished()) {
                    scroller.abortAnimation(); // 终止动画
                }
                lastTouchX = x;
                lastTouchY = y;
                touchState = TouchState.CLICK;
                // Returning true on down claims the gesture, so the MOVE and UP events that follow
                // reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The differences only exceed 20 when the finger has moved left or up since the
                // last point. A drag right or down never enters this branch and falls through to
                // super.
                if(lastTouchX - x > 20 || lastTouchY - y > 20) {
                    touchState = TouchState.MOVE;
                    int dx = lastTouchX - x;
                    int finalX = scroller.getFinalX();
                    int finalY = scroller.getFinalY();
                    LogUtils.debug(logTag, "finalx:" + finalX + ";;;finaly=" + finalY);
                    if(dx > 0) {
                        LogUtils.debug(logTag, "向左滑动:");
                        // While moving left, once the stored offset passes the content width minus
                        // the view width, it stops growing and the event goes to super.
                        if (finalX > (int)(dayWidth * 7 + originX - viewWidth)){
                            return super.onTouchEvent(event);
                        }
                    }
                    // startScroll begins at the current final X and adds dx, so the final X builds
                    // up across moves. Only X changes, and lastTouchY is left as the down point.
                    scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, 0);
                    lastTouchX = x;
                    postInvalidate();
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // The offset is clamped to 0 and then to dayWidth*7 - viewWidth. Both checks test
                // the value read before either clamp.
                if(TouchState.MOVE == touchState) { // 滑动
                    int finalX = scroller.getFinalX();
                  if (finalX < 0) {
                      scroller.setFinalX(0);
                  }
                    if (finalX > (int)(dayWidth * 7 - viewWidth)){
                      scroller.setFinalX((int)(dayWidth * 7 - viewWidth));
                  }
                } else { // 点击
                    LogUtils.debug(logTag, "点击事件Y=" + lastTouchY + ";;;getY=" + getY());
                    LogUtils.debug(logTag, "点击事件X=" + lastTouchX + ";;;getX=" + getX());
                    // In CLICK state lastTouchX and lastTouchY still hold the down position, so
                    // the tap is tested where the finger first landed.
                    handleClick(lastTouchX, lastTouchY);
                }
                touchState = TouchState.NONE;
                break;
            default:
                return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * The old plans are cleared first. An empty map leaves the view empty, and otherwise the
     * entries are copied in with putAll and a redraw is posted.
     */
    public void setPlanData(Map<String, List<PlanItem>> data) {
        clearPlanData();
        if(data.isEmpty()) return;
        planData.putAll(data);
        // 刷新视图
        postInvalidate();
    }

    /** 事件选择监听器 */
    public void setViewClickListerner(PlanSelectListener listener) {
        this.listener = listener;
    }

    // 定义计划时间段类
    public static class PlanItem implements Serializable {
        /**
         * Both times are minutes since midnight held as strings; drawing splits them with /60 and
         * %60, and hit-testing parses them with Integer.parseInt.
         */
        @FieldName("start_time")
        public String start_time;               // 计划开始时间
        @FieldName("end_time")
        public String end_time;                 // 计划结束时间

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }
    }

    /** 自定义 点击选择事件*/
    public interface PlanSelectListener {
        /**
         * day is the column index (0 to 6); startTime and stopTime are the item's minutes since
         * midnight.
         */
        public void onPlanSelected(int day, int startTime, int stopTime);
    }

}
