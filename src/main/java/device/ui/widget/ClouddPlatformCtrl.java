/*
 * Draws a filled blue quarter-circle wedge inside a fixed square. init prepares one anti-aliased
 * paint and the bounds. onDraw sweeps 90 degrees clockwise from the three o'clock position,
 * joining the arc to the centre. Touch events go straight to the base View.
 */
package device.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClouddPlatformCtrl extends View {

    private Context context;
    private Paint paint;
    private RectF rect;

    public ClouddPlatformCtrl(Context context) {
        super(context);
        init(context);
    }

    public ClouddPlatformCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClouddPlatformCtrl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(300);
        paint.setColor(Color.BLUE);
        // The bounds are raw pixels from 100 to 600 on both axes, so the arc's oval is a 500 by
        // 500 circle whatever the view size or screen density.
        rect = new RectF(100,100,600,600);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rect,0,90,true,paint);
        canvas.drawArc(rect,0,90,true,paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
