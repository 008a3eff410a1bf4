/*
 * Draws one row of seven weekday labels, read from string resources through BaseContext.instance
 * when the view is built. Each label is centred inside an equal slice of the view's width. When
 * the parent gives an upper bound, the view asks for a default size of 300 by 30 dp. The labels
 * can be replaced through setWeekString.
 */
package device.ui.widget.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.welnetra.common.app.BaseContext;

import device.R;

public class WeekView extends View {
    private String backgroundColor = "#FEFEFF";
    private String textColor = "#666666";
    private int textSize = 14;
    private String[] weekDays = new String[]{
            BaseContext.instance.getString(R.string.DateActivity_text_week_07), BaseContext.instance.getString(R.string.DateActivity_text_week_01),
            BaseContext.instance.getString(R.string.DateActivity_text_week_02), BaseContext.instance.getString(R.string.DateActivity_text_week_03),
            BaseContext.instance.getString(R.string.DateActivity_text_week_04), BaseContext.instance.getString(R.string.DateActivity_text_week_05), BaseContext.instance.getString(R.string.DateActivity_text_week_06)};

    private Paint paint;
    private DisplayMetrics displayMetrics;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = this.getResources().getDisplayMetrics();
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured in pixels from dp, so a density of 2 gives 600 by 60 pixels.
        int defaultWidth = (int) (displayMetrics.density * 300);//默认控件宽度300dp
        int defaultHeight = (int) (displayMetrics.density * 30);//默认控件高度30dp
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only an AT_MOST bound is swapped for the default, even if the default is larger than the
        // bound. EXACTLY and UNSPECIFIED keep the size from the spec.
        if (specModeHeight == MeasureSpec.AT_MOST) {
            specHeight = defaultHeight;
        }
        if (specModeWidth == MeasureSpec.AT_MOST) {
            specWidth = defaultWidth;
        }
        setMeasuredDimension(specWidth, specHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.parseColor(backgroundColor));
        paint.setStyle(Paint.Style.FILL);
        // The size is in sp, so it follows the user's font scale as well as the screen density.
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
        // Integer division, so up to six pixels on the right stay empty. The row is always split
        // into sevenths, whatever the array's length.
        int cellWidth = width / 7;

        for (int i = 0; i < weekDays.length; i++) {
            String date = weekDays[i];
            // Centres the label within its cell: with a cell of 100 and text 40 wide, x is 100 * i
            // + 30.
            int x = cellWidth * i + (cellWidth - (int) paint.measureText(date)) / 2;

            // Ascent is negative, so this puts the baseline below the middle to centre the glyphs
            // vertically: with a height of 60, an ascent of -20 and a descent of 5, y is 30 + 7.5,
            // which truncates to 37.
            int y = (int) (height / 2 - (paint.ascent() + paint.descent()) / 2);
            paint.setColor(Color.parseColor(textColor));
            paint.setAntiAlias(true);
            canvas.drawText(date, x, y, paint);
        }
    }

    /**
     * Stores the array as given without copying it, and onDraw reads it on the next draw.
     */
    public void setWeekString(String[] weekDayss) {
        this.weekDays = weekDayss;
    }
}
