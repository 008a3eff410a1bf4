/*
 * Draws a four-way direction pad as two concentric gradient rings with a triangle arrow pointing
 * outward at left, top, right and bottom, and highlights the quarter that is pressed. Sizes and
 * paints are fixed in the constructor. onSizeChanged then centres everything on the view and
 * builds one touch Region per quarter, indexed 0 left, 1 up, 2 right, 3 down. onTouchEvent maps an
 * ACTION_DOWN point to the first Region that contains it and stores that index; onDraw reads the
 * index to pick the arc to draw, and ACTION_UP clears the highlight. Drawing and touch handling
 * both need onSizeChanged to have run first, since center and the regions start out null.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

public class SteeringWheelView extends View {
    // region定义
    private Region leftRegion;
    /**
     * Together with leftRegion, these hold one touch area per quarter, rebuilt on every size
     * change; each covers 90 degrees of the band between the inner and outer rings.
     */
    private Region upRegion;
    private Region rightRegion;
    private Region downRegion;

    private Paint ringPaint;  // 画笔
    private Paint centerPaint;
    private Paint highlightPaint;
    private Paint arrowPaint;  // 箭头画笔
    private int whiteColor;
    private int blueColor;
    private int blueColorAlt;

    private float outerRadius;  // 大圆半径
    private float innerRadius;  // 小圆半径
    private int strokeWidth;    // 大小圆环的宽度
    private int arrowSize;

    private RectF outerRect;
    private RectF innerRect;
    private RectF arcRect;
    private Point center;

    private RadialGradient innerGradient;
    private RadialGradient outerGradient;
    private Path regionPath;
    private Path arrowPath;

    /**
     * Stays -1 until the first press lands in a region; afterwards it keeps the last index 0..3
     * even after ACTION_UP, so pressed is what decides whether a highlight is drawn.
     */
    private int pressedIndex = -1;  // 按下的区域
    private boolean pressed;

    public SteeringWheelView(Context context) {
        this(context, null);
    }

    public SteeringWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SteeringWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    // 初始化一些样式
    private void initPaints(Context context) {
        // strokeWidth is density-scaled while innerRadius below is a raw pixel count, so the ring
        // proportions change with screen density; where 32 dp is 32 px, arrowSize is 16.
        strokeWidth = ScreenUtils.dpToPx(context, 32.0F);  // 环宽度设置为32dp
        arrowSize = strokeWidth / 2;

        // 内外圆半径
        innerRadius = 90;
        // Example: with innerRadius 90 and strokeWidth 32, outerRadius = 3 * 90 + 32 = 302.
        outerRadius = 3 * innerRadius + strokeWidth;

        whiteColor = ContextCompat.getColor(context, R.color.color_white);
        blueColor = Color.parseColor("#E61EA3FF");
        blueColorAlt = Color.parseColor("#E61EA3FF");

        // 外环画笔
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(whiteColor);

        // 高亮画笔
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(whiteColor);
        // The width is arrowSize + 2, which is 18 px in the 32 px example, so the white ring drawn
        // on press is slightly wider than half an arrow's base.
        highlightPaint.setStrokeWidth(arrowSize + 2);

        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.parseColor("#d3d3d3"));
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);

        // These paths are shared and reused; drawArrows and buildRegion reset them before each
        // use, so no outline carries over between calls.
        regionPath = new Path();
        arrowPath = new Path();
    }

    /**
     * Draws left, up, right and down in turn on the single arrowPath, resetting it before each
     * triangle.
     */
    private void drawArrows(Canvas canvas) {
        // Each triangle has a base 2 * arrowSize long placed 1.5 * arrowSize inside offset, and a
        // tip 0.5 * arrowSize inside it, so it points away from the centre. Example with offset
        // 302 - 32 = 270 and arrowSize 16: the left arrow's base is at x = center.x - 246 and its
        // tip at x = center.x - 262.
        float offset = outerRadius - strokeWidth;  // 往外偏移距离

        // 画箭头1，朝左
        arrowPath.reset();
        arrowPath.moveTo(center.x - offset + 1.5f * arrowSize, center.y - arrowSize);
        arrowPath.lineTo(center.x - offset + 1.5f * arrowSize, center.y + arrowSize);
        arrowPath.lineTo(center.x - offset + 0.5f * arrowSize, center.y);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);

        // 画箭头2，向上
        arrowPath.reset();
        arrowPath.moveTo(center.x - arrowSize, center.y - offset + 1.5f * arrowSize);
        arrowPath.lineTo(center.x + arrowSize, center.y - offset + 1.5f * arrowSize);
        arrowPath.lineTo(center.x, center.y - offset + 0.5f * arrowSize);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);

        // 画箭头3，朝右
        arrowPath.reset();
        arrowPath.moveTo(center.x + offset - 1.5f * arrowSize, center.y - arrowSize);
        arrowPath.lineTo(center.x + offset - 1.5f * arrowSize, center.y + arrowSize);
        arrowPath.lineTo(center.x + offset - 0.5f * arrowSize, center.y);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);

        // 画箭头4，向下
        arrowPath.reset();
        arrowPath.moveTo(center.x - arrowSize, center.y + offset - 1.5f * arrowSize);
        arrowPath.lineTo(center.x + arrowSize, center.y + offset - 1.5f * arrowSize);
        arrowPath.lineTo(center.x, center.y + offset - 0.5f * arrowSize);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制外环
        ringPaint.setShader(outerGradient);
        // ringPaint strokes, so this ring spans outerRadius ± strokeWidth / 2, which is 286 to 318
        // in the example; 286 is exactly the outer radius of the touch regions.
        canvas.drawCircle(center.x, center.y, outerRadius, ringPaint);

        // 绘制内圈
        ringPaint.setShader(innerGradient);
        // The inner ring spans 74 to 106 in the example. The white fill of radius innerRadius + 2
        // then covers everything inside 92, leaving only the 92 to 106 band visible, and 106 is
        // the inner radius of the touch regions.
        canvas.drawCircle(center.x, center.y, innerRadius, ringPaint);
        canvas.drawCircle(center.x, center.y, innerRadius + 2, centerPaint);

        // 点击情况
        if (pressed) {
            // The pressed quarter is stroked along outerRect (radius 270 in the example) with
            // ringPaint, which still holds innerGradient from the inner ring draw. The start
            // angles match the ones buildRegion uses for the same index, and they are measured
            // clockwise from the positive x axis.
            if (2 == pressedIndex) {
                // 右侧
                canvas.drawArc(outerRect, -45, 90, false, ringPaint);
            } else if (3 == pressedIndex) {
                // 底部
                canvas.drawArc(outerRect, 45, 90, false, ringPaint);
            } else if (0 == pressedIndex) {
                // 左侧
                canvas.drawArc(outerRect, 135, 90, false, ringPaint);
            } else if (1 == pressedIndex) {
                // 上侧
                canvas.drawArc(outerRect, 225, 90, false, ringPaint);
            }

            // A full white ring is drawn on every press, with radius 302 - 32 - 8 = 262 in the
            // example and a stroke 18 px wide, covering 253 to 271. The arrows, drawn next, sit on
            // top of it.
            float ringRadius = outerRadius - strokeWidth - arrowSize / 2f;
            canvas.drawCircle(center.x, center.y, ringRadius, highlightPaint);
        }

        // 绘制箭头
        drawArrows(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new Point is created each time and centred with integer division, so an odd width such
        // as 301 puts center.x at 150.
        center = new Point();
        center.x = w / 2;
        center.y = h / 2;

        // The gradients are built here because they need the centre. CLAMP keeps the colour white
        // beyond outerRadius, while REPEAT restarts the inner white-to-blue sweep every
        // innerRadius pixels.
        outerGradient = new RadialGradient(center.x, center.y, outerRadius, blueColor, whiteColor, Shader.TileMode.CLAMP);
        innerGradient = new RadialGradient(center.x, center.y, innerRadius, whiteColor, blueColorAlt, Shader.TileMode.REPEAT);

        // 初始化大矩形
        outerRect = new RectF();
        // outerRect is the square around the circle of radius outerRadius - strokeWidth (270 in
        // the example) and is used for the pressed arc.
        outerRect.left = center.x - (outerRadius - strokeWidth);
        outerRect.top = center.y - (outerRadius - strokeWidth);
        outerRect.right = center.x + (outerRadius - strokeWidth);
        outerRect.bottom = center.y + (outerRadius - strokeWidth);

        // arcRect adds arrowSize to that radius, giving 286, the inner edge of the outer ring's
        // stroke; it is the outer boundary of every touch region.
        arcRect = new RectF();
        // 向外扩展arrowSize
        arcRect.left = outerRect.left - arrowSize;
        arcRect.top = outerRect.top - arrowSize;
        arcRect.right = outerRect.right + arrowSize;
        arcRect.bottom = outerRect.bottom + arrowSize;

        // 内环的矩形
        innerRect = new RectF();
        // innerRect has radius innerRadius + arrowSize (106 in the example), the outer edge of the
        // inner ring's stroke, and bounds the regions on the inside.
        innerRect.left = center.x - (innerRadius + arrowSize);
        innerRect.top = center.y - (innerRadius + arrowSize);
        innerRect.right = center.x + (innerRadius + arrowSize);
        innerRect.bottom = center.y + (innerRadius + arrowSize);

        // The regions must be built after the rectangles above, because buildRegion reads arcRect,
        // innerRect and center.
        leftRegion = buildRegion(0);
        upRegion = buildRegion(1);
        rightRegion = buildRegion(2);
        downRegion = buildRegion(3);
    }

    // 构建选区，利用path生成region
    private Region buildRegion(int type) {
        // Traces one quarter of the annulus as one contour: the outer arc runs 90 degrees from
        // startAngle, a line goes inward along the end diagonal, the inner arc runs back over -90
        // degrees, and lines go out along the start diagonal to where the outer arc began. Because
        // y points down, 135 to 225 degrees is the left side.
        Region region = new Region();

        // 计算起始角度
        float startAngle = 225;
        if (0 == type) {
            // left
            startAngle = 135;
        } else if (1 == type) {
            // top
            startAngle = 225;
        } else if (2 == type) {
            // right
            startAngle = -45;
        } else if (3 == type) {
            // bottom
            startAngle = 45;
        }

        regionPath.reset();

        // 1. 画出大的arc
        regionPath.addArc(arcRect, startAngle, 90);

        // 2. 连起来内环
        float innerLineOffset = getArrowOffset(innerRect);
        // Example for type 0 with innerLineOffset about 74.95: the outer arc ends at 225 degrees
        // (top-left), so the line goes to the inner top-left point (center.x - 74.95, center.y -
        // 74.95).
        float lineX = 0;
        float lineY = 0;

        if (0 == type) {
            lineX = center.x - innerLineOffset;
            lineY = center.y - innerLineOffset;
        } else if (1 == type) {
            lineX = center.x + innerLineOffset;
            lineY = center.y - innerLineOffset;
        } else if (2 == type) {
            lineX = center.x + innerLineOffset;
            lineY = center.y + innerLineOffset;
        } else if (3 == type) {
            lineX = center.x - innerLineOffset;
            lineY = center.y + innerLineOffset;
        }

        regionPath.lineTo(lineX, lineY);

        // 3. 画小arc
        regionPath.arcTo(innerRect, startAngle + 90, -90);

        // 4. 连起来
        float moveX = 0;
        float moveY = 0;
        if (0 == type) {
            moveX = center.x - innerLineOffset;
            moveY = center.y + innerLineOffset;
        } else if (1 == type) {
            moveX = center.x - innerLineOffset;
            moveY = center.y - innerLineOffset;
        } else if (2 == type) {
            moveX = center.x + innerLineOffset;
            moveY = center.y - innerLineOffset;
        } else if (3 == type) {
            moveX = center.x + innerLineOffset;
            moveY = center.y + innerLineOffset;
        }

        // Continues the same contour from the end of the inner arc, which already lies at this point.
        regionPath.lineTo(moveX, moveY);
        // outerLineOffset is 286 / sqrt(2), about 202.2, in the example. The last line returns to
        // the outer arc's start, for example (center.x - 202.2, center.y + 202.2) for the left
        // quarter at 135 degrees.
        float outerLineOffset = getArrowOffset(arcRect);

        if (0 == type) {
            lineX = center.x - outerLineOffset;
            lineY = center.y + outerLineOffset;
        } else if (1 == type) {
            lineX = center.x - outerLineOffset;
            lineY = center.y - outerLineOffset;
        } else if (2 == type) {
            lineX = center.x + outerLineOffset;
            lineY = center.y - outerLineOffset;
        } else if (3 == type) {
            lineX = center.x + outerLineOffset;
            lineY = center.y + outerLineOffset;
        }

        regionPath.lineTo(lineX, lineY);

        // 将path转化成region
        final RectF bounds = new RectF();
        // The clip is the path's own bounding box cast to int; setPath fills the contour within it
        // and closes the contour implicitly.
        regionPath.computeBounds(bounds, true);
        region.setPath(regionPath, new Region(
            (int) bounds.left,
            (int) bounds.top,
            (int) bounds.right, (int) bounds.bottom));

        return region;
    }

    // 返回圆上45°方向的点相对圆心的坐标偏移
    private float getArrowOffset(RectF rect) {
        // Example: innerRect with radius 106 gives about 74.95, the x and y distance of its
        // 45-degree points from the centre.
        float rx = center.x - rect.left;  // 因为是正方形
        // 半径(centerX到rect.left的距离)除以根号2 => sqrt(r * r / 2)
        return (float) Math.sqrt(rx * rx / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is read unmasked, so only plain ACTION_DOWN and ACTION_UP change state. Moves
        // fall through, so a finger sliding into another quarter keeps the first highlight.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                handlePress((int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_UP: {
                pressed = false;
                invalidate();
                break;
            }
        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void handlePress(int x, int y) {
        // Regions are tested left, up, right, down, so a point on a shared diagonal edge goes to
        // the earlier one. A point in no region, such as the centre or outside the band, leaves
        // pressed and pressedIndex unchanged.
        if (leftRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 0;
            invalidate();
        } else if (upRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 1;
            invalidate();
        } else if (rightRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 2;
            invalidate();
        } else if (downRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 3;
            invalidate();
        }
    }

    public void setListener(SteeringListener l) {
    }

    public interface SteeringListener {
    }
}
