/*
 * Draws one month as a grid of seven columns with one cell per day. Today gets a filled circle and
 * the selected day gets a ring; days from the caller's list are underlined, and days from the
 * caller's map get a small badge with their value. setDate fixes the shown year and 0-based month
 * and the row count. onDraw then sizes the cells from the view size, rebuilds dayGrid and paints
 * each day. A tap passes from onTouchEvent to handleTap, which looks the cell up in dayGrid,
 * selects that day of the shown month, redraws and calls the listener, while prevMonth and
 * nextMonth move the shown month and redraw.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.DateUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MonthDateView extends View {

    /**
     * Optional label outside this view; onDraw writes the shown year and 1-based month into it.
     */
    private TextView titleView;
    /** 字体画笔 */
    private Paint textPaint;
    /** 背景画笔 */
    private Paint bgPaint;
    /** 行高 */
    private int cellHeight;
    /** 列宽 */
    private int cellWidth;

    /**
     * 当前选中日期
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * 当前显示的年月
     */
    private int year;
    /**
     * Shown month, 0 to 11 as in Calendar.MONTH; prevMonth and nextMonth wrap it across years.
     */
    private int month;
    private int day;

    /**
     * Point of the last ACTION_DOWN, kept so ACTION_UP can tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;

    /** 当月周数（行数） */
    private static int dayCount = 6;
    /**
     * Serves both today's filled circle and the selected day's ring; onDraw sets its colour and
     * style before each use.
     */
    private Paint circlePaint;
    /** 今天日期 */
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    /**
     * Badge values keyed by date text in the form yyyy-MM-dd as built in onDraw; a matching day
     * shows the value's string form when markType is CIRCLE.
     */
    private Map<String, Object> markedValues;
    /**
     * Day number per [row][column] of the shown month, 0 for empty cells; rebuilt on every onDraw
     * and read by handleTap.
     */
    private int[][] dayGrid;
    private Paint linePaint;

    /**
     * Dates in the form yyyy-MM-dd to underline when markType is LINE.
     */
    private List<String> markedDays;
    /**
     * Today's midnight in millis, made by formatting now to yyyy-MM-dd and parsing it back, so it
     * equals onDraw's parse of today's date text.
     */
    private long todayMillis;
    private Paint smallTextPaint;
    /**
     * LINE by default; setMarks and setDaysHasThingList switch it.
     */
    private MarkType markType = MarkType.LINE;

    /**
     * 日期实例
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Called after a tap selects a day; null means no callback.
     */
    private OnDateClickListener dateClickListener;

    public void setDateClick(OnDateClickListener dateClick){
        this.dateClickListener = dateClick;
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int mWeekLineColor = Color.parseColor("#ff0000");//周的颜色
        // 初始化字体画笔
        textPaint = new Paint();
        textPaint.setTextSize(ScreenUtils.sp2px(13));
        // 抗锯齿
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.default_TextColor));

        smallTextPaint = new Paint();
        smallTextPaint.setTextSize(ScreenUtils.sp2px(9));
        // 抗锯齿
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setColor(getResources().getColor(R.color.color_white));

        // 初始化背景画笔
        circlePaint = new Paint();
        circlePaint.setStrokeWidth(3);
        circlePaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(getResources().getColor(R.color.default_colorPrimary));

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // Fill for the CIRCLE badges.
        bgPaint.setColor(getResources().getColor(R.color.default_DeleteColor));

        // 获取当前时间
        selectedYear = todayYear = calendar.get(Calendar.YEAR);
        selectedMonth = todayMonth = calendar.get(Calendar.MONTH);
        selectedDay = todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        todayMillis = DateUtil.parseTime(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
        // Shows today's month; setDate itself does not redraw, and the first draw comes after
        // construction.
        setDate(todayYear, todayMonth, todayDay);

    }

    /**
     * @Description： 处理点击坐标选中日期
     */
    private void handleTap(int x_down, int y_down) {
        // cellHeight and cellWidth are set only in onDraw, so before the first draw this returns
        // before dayGrid, which is also built there, would be read.
        if (cellHeight == 0) {
            return;
        }
        // Worked: with cellHeight 100 and cellWidth 80, a tap at (250, 130) gives row 1, column 3.
        int row = y_down / cellHeight;
        int column = x_down / cellWidth;
        // 点在格子区域之外时忽略
        if (row < 0 || row >= dayGrid.length || column < 0 || column >= dayGrid[row].length || dayGrid[row][column] == 0) {
            return;
        }
        // The day is taken in the shown month, so the selection moves to the shown year and month
        // too.
        setSelected(year, month, dayGrid[row][column]);
        invalidate();
        if (dateClickListener != null) {
            dateClickListener.onDateClick();
        }
    }

    /**
     * @Description： 更新列宽和行高
     */
    private void updateCellSize() {
        // Integer division; leftover pixels past seven columns or dayCount rows stay blank.
        cellWidth = getWidth() / 7;
        // dayCount comes from the last setDate, so row height fits the weeks the shown month
        // spans.
        cellHeight = getHeight() / dayCount;
        LogUtils.d("mRowSize:"+cellHeight+"mColumnSize:"+cellWidth);
    }

    /**
     * @Description： 上个月
     */
    public void prevMonth() {
        int y = year;
        int m = month;
        int d = day;
        // January wraps to December of the previous year, e.g. month 0 of 2024 becomes month 11 of
        // 2023.
        if (month == 0) {
            y = year - 1;
            m = 11;
        } else if (DateUtils.getDaysOfMonth(y, m) == d) {
            m = m - 1;
            d = DateUtils.getDaysOfMonth(y, m);
        } else {
            m = m - 1;
        }
        // The new grid appears with the invalidate that follows.
        setDate(y, m, d);
        invalidate();
    }

    /**
     * @Description： 下个月
     */
    public void nextMonth() {
        int y = year;
        int m = month;
        int d = day;
        // December wraps to January of the next year, e.g. month 11 of 2024 becomes month 0 of
        // 2025.
        if (month == 11) {
            y = year + 1;
            m = 0;
        } else if (DateUtils.getDaysOfMonth(y, m) == d) {
            m = m + 1;
            d = DateUtils.getDaysOfMonth(y, m);
        } else {
            m = m + 1;
        }
        setDate(y, m, d);
        invalidate();
    }

    /**
     * @Description： 更新日期
     */
    public void setDate(int yy, int mm, int dd) {
        // Only year and month are stored; dd is not used.
        year = yy;
        month = mm;
        // DAY_OF_MONTH is set to 1 first so that YEAR and MONTH do not roll into another month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yy);
        calendar.set(Calendar.MONTH, month);
        // Number of week rows the month touches under the calendar's week rules; updateCellSize
        // divides the height by it. dayCount is static, so every MonthDateView shares the value
        // from the latest setDate.
        dayCount = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        LogUtils.d("当月周"+dayCount+"---mCurrShowYear:" + year + ";mCurrShowMonth:" + month);
    }


    /**
     * 设置统计参数
     * @param markType
     * @param data
     */
    public void setMarks(MarkType markType, Map<String, Object> data){
        // Keys must match the yyyy-MM-dd text onDraw builds; the map is held by reference, not
        // copied.
        this.markType = markType;
        this.markedValues = data;
        invalidate();
    }

    /**
     * @Description： 设置选中日期
     */
    public void setSelected(int yy, int mm, int dd) {
        // Only stores the date; callers other than handleTap must invalidate to show the new ring.
        selectedYear = yy;
        selectedMonth = mm;
        selectedDay = dd;
    }

    /**
     * @Description： 获取选中日期的天
     */
    public int getmSelDay() {
        return selectedDay;
    }

    /**
     * @Description： 获取当前显示的月
     */
    public int getmSelMonth() {
        // Returns the shown month (0-based), not the selected one; getmSelYear likewise returns
        // the shown year.
        return month;
    }

    /**
     * @Description： 获取当前显示的年
     */
    public int getmSelYear() {
        return year;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Cell size follows the current view size on every draw.
        updateCellSize();
        // Six rows suffice: for weekfirst up to 7, day 31 falls in row (31 + 7 − 2) / 7 = 5.
        dayGrid = new int[6][7];//等于整月日期按行列记录在2维数组中

        int days = DateUtils.getDaysOfMonth(year, month);//月的总天数
        // A weekfirst of 1 places day 1 in column 0; each step higher moves it one column right.
        int weekfirst = DateUtils.getWeekdayOfFirstDay(year, month);//获取月的第一天所在周的中索引
        Log.d("DateView", "DateView:" + month + "月1号周" + weekfirst);

        int xGap;
        int i = 0;
        while (i < days) {//依次绘制日期
            i++;
            // Worked: weekfirst 3 puts day 1 at column 2, day 5 at column 6 and day 6 at column 0
            // of row 1.
            int x = (i + weekfirst - 2) % 7;  //列（依据星期）
            int y = (i + weekfirst - 2) / 7;  //行
            dayGrid[y][x] = i;

            //文字起始位置。y轴基于绘制区域0点，要按基线距离设定，文字是以基线的左下角开始绘制文字。xGap是水平距离起始点距离。
            xGap = (int) (cellWidth * x + (cellWidth - textPaint.measureText("" + i)) / 2);

            // ascent is negative and descent positive, so subtracting half their sum from the
            // cell's middle puts the baseline where the glyphs sit vertically centred.
            int yGap = (int) (cellHeight * y + cellHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2);

            // The int argument only sets the buffer's capacity; the text starts with the appended
            // year, giving e.g. 2024-03-07 for month index 2 and day 7, the key form markedDays,
            // markedValues and parseTime use.
            StringBuffer buffer = new StringBuffer(year);
            buffer.append(year);
            buffer.append("-");
            buffer.append(month + 1 > 9 ? month + 1 : "0" + (month + 1));
            buffer.append("-");
            buffer.append(i > 9 ? i : "0" + i);

            // Today's filled circle is drawn before the selected ring and before the number, so
            // both show on top of it.
            if (todayYear == year && todayMonth == month && todayDay == i) {
                circlePaint.setColor(getResources().getColor(R.color.time_view_circle_Bg));
                circlePaint.setStyle(Paint.Style.FILL);
//            画圈就要设置与格子匹配的焦点位置来画圆，x与y作为圆心；
                float x1 = cellWidth * x + (cellWidth / 2);
                float y1 = cellHeight * y + (cellHeight / 2);

                float radius = ScreenUtils.dp2px(12);

                canvas.drawCircle(x1, y1, radius, circlePaint);
            }

            // The ring appears only while the shown month is the selected one.
            if (year == selectedYear && month == selectedMonth && i == selectedDay) {
                circlePaint.setColor(getResources().getColor(R.color.default_colorPrimary));
                circlePaint.setStyle(Paint.Style.STROKE);

                //圆心坐标就是格子中心的坐标
                float x1 = cellWidth * x + (cellWidth / 2);
                float y1 = cellHeight * y + (cellHeight / 2);

                float radius = ScreenUtils.dp2px(12);

                canvas.drawCircle(x1, y1, radius, circlePaint);
            }
            // The underline spans the number's width at baseline minus (ascent + descent), below
            // the glyphs; with ascent −12 and descent 3 it sits 9 px under the baseline.
            if (markedDays != null && markedDays.size() > 0 && markedDays.contains(buffer.toString()) && markType == MarkType.LINE) {
                canvas.drawLine(xGap, yGap - (textPaint.ascent() + textPaint.descent()), xGap + textPaint.measureText("" + i), yGap - (textPaint.ascent() + textPaint.descent()), linePaint);
            }

            // Every entry is compared with this day's key, so each day costs one pass over the
            // map.
            if(null!=markedValues && markedValues.size()>0){
                for (Map.Entry<String,Object> entry:markedValues.entrySet()){
                    if (entry.getKey().equals(buffer.toString()) && markType == MarkType.CIRCLE) {
                        //绘制圆角矩形
                        float left = cellWidth * x + (cellWidth-ScreenUtils.dp2px(24))/2;
                        float right = cellWidth * x + (cellWidth-ScreenUtils.dp2px(24))/2 + ScreenUtils.dp2px(24);
                        float top = yGap - (textPaint.ascent() + textPaint.descent());
                        float bottom = yGap - (textPaint.ascent() + textPaint.descent()) + ScreenUtils.dp2px(12);

                        RectF oval1 = new RectF(left, top, right, bottom);//设置个新的长方形，扫描测量
                        canvas.drawRoundRect(oval1, 18, 18, bgPaint);//第二个参数是x半径，第三个参数是y半径
                        //绘制文字
                        float xSmall = cellWidth * x + (cellWidth - smallTextPaint.measureText(""+entry.getValue()))/2;
                        float ySmall = yGap - (textPaint.ascent() + textPaint.descent()) + (ScreenUtils.dp2px(12) - (smallTextPaint.ascent()+smallTextPaint.descent()))/2;

                        canvas.drawText(""+entry.getValue(), xSmall, ySmall, smallTextPaint);
                    }
                }
            }

            // Past days, today and future days get different text colours by comparing this day's
            // parsed midnight with todayMillis; it is set every time because textPaint keeps the
            // last colour.
            long selectedTimes = DateUtil.parseTime(buffer.toString(), "yyyy-MM-dd");
            if(selectedTimes > todayMillis){
                textPaint.setColor(getResources().getColor(R.color.tips_text_color));
            }else if(selectedTimes == todayMillis){
                textPaint.setColor(getResources().getColor(R.color.default_TextColor_White));
            }else if(selectedTimes < todayMillis){
                textPaint.setColor(getResources().getColor(R.color.default_TextColor));
            }

            canvas.drawText("" + i, xGap, yGap, textPaint);
            // Runs for every day of the loop, each pass writing the same year and month.
            if (null != titleView) {
                String txt = getResources().getString(R.string.canlder_title, year, (month + 1));
                titleView.setText(Html.fromHtml(txt));
            }

        }
    }

    /**
     *  设置显示当前年月标题的控件
     *  @param view 标题控件
     */
    public void setTextView(TextView view){
        titleView = view;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 空实现
     *
     * @param mCirColor
     */
    public void setmCircleColor(int mCirColor) {
    }


    /**
     * 空实现
     *
     * @param mCirRadius
     */
    public void setmCircleRadius(int mCirRadius) {
    }

    /**
     * 点击日期的回调
     */
    public interface OnDateClickListener {
        void onDateClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int upX = 0;
        int upY = 0;
        // Every event returns true below, which keeps the gesture so ACTION_UP reaches this view
        // after its ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                upX = (int) event.getX();
                upY = (int) event.getY();
                downX = upX;
                downY = upY;
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                // A tap moves under 10 px on both axes; the midpoint of down and up picks the
                // cell.
                if(Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10){
                    // Standard click handling (click listeners, accessibility) runs before the day
                    // is selected.
                    performClick();
                    handleTap((upX+downX)/2, (upY + downY)/2);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 为某天底部添加一条表示添加事物的线
     * @param list
     */
    public void setDaysHasThingList(List<String> list){
        // Switches to underlines but does not redraw, so the list shows on the next draw.
        this.markType = MarkType.LINE;
        this.markedDays = list;
    }

    /**
     * 日历标记类型枚举
     */
    public enum MarkType{
        /**
         * LINE underlines days from setDaysHasThingList; CIRCLE draws badges from setMarks.
         */
        LINE, CIRCLE
    }
}
