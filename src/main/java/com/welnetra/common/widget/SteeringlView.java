/*
 * Shows a direction pad made of five bitmaps, one resting image and one per pressed direction,
 * drawn centred on the view, and reports the touched quarter to the OnTouchListener given to
 * setListener. onSizeChanged builds four quarter-annulus Regions, indexed 0 left, 1 up, 2 right, 3
 * down, whose radii come from the resting bitmap's width. Touch handling finds the Region under
 * ACTION_DOWN and ACTION_UP, stores its index, puts it in the view's tag and passes the raw event
 * to the listener. onDraw picks the bitmap from pressed and pressedIndex, and the bitmaps are
 * recycled on detach and decoded again on the next attach.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

public class SteeringlView extends View {
    // region定义
    private Region leftRegion;
    private Region upRegion;
    private Region rightRegion;
    private Region downRegion;

    // 传递事件的监听器
    private OnTouchListener touchListener;

    /**
     * All five images are placed using halfSize from normalBitmap alone, so the pressed images
     * line up with the resting one only if they are the same size.
     */
    private Bitmap leftBitmap;
    private Bitmap downBitmap;
    private Bitmap rightBitmap;
    private Bitmap upBitmap;
    private Bitmap normalBitmap;

    private Paint paint;

    /**
     * Both radii are measured from the bitmap centre: outerOffset bounds the touch band on the
     * outside and innerOffset on the inside.
     */
    private float outerOffset;  // 外圈半径
    private float innerOffset;  // 内圈半径
    private float halfSize;
    private Point center;

    private Path path;

    /**
     * Keeps its last value 0..3 after release. Listeners read it from the tag, and ACTION_UP and
     * ACTION_CANCEL report it even when the finger has left every region.
     */
    private int pressedIndex = -1;  // 按下的区域
    private boolean pressed;

    public SteeringlView(Context context) {
        this(context, null);
    }

    public SteeringlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SteeringlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    // 初始化一些样式
    private void initResources(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        path = new Path();

        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_n);
        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_left);
        upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_up);
        rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_right);
        downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_down);

        // Only normalBitmap's width sets halfSize, and halfSize is used for both axes. Example: a
        // 400 px wide image where 1 dp is 1 px gives halfSize 200, outerOffset 185 and innerOffset
        // 138, so the touch band is 47 px wide.
        halfSize = normalBitmap.getWidth() / 2f;

        outerOffset = halfSize - ScreenUtils.dpToPx(context, 15.0F);
        innerOffset = halfSize - ScreenUtils.dpToPx(context, 62.0F);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are decoded again in onAttachedToWindow when this instance is attached again.
        normalBitmap.recycle();
        leftBitmap.recycle();
        upBitmap.recycle();
        rightBitmap.recycle();
        downBitmap.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // normalBitmap's recycled flag stands for all five bitmaps; on the first attach it is not
        // recycled, so nothing is decoded twice.
        if (normalBitmap.isRecycled()) {
            normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_n);
            leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_left);
            upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_up);
            rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_right);
            downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_control_down);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 点击情况
        if (pressed) {
            if (2 == pressedIndex) {
                // Each image is drawn at center minus halfSize on both axes, which centres it
                // vertically only if it is as tall as it is wide.
                canvas.drawBitmap(rightBitmap, center.x - halfSize, center.y - halfSize, paint);
            } else if (3 == pressedIndex) {
                canvas.drawBitmap(downBitmap, center.x - halfSize, center.y - halfSize, paint);
            } else if (0 == pressedIndex) {
                canvas.drawBitmap(leftBitmap, center.x - halfSize, center.y - halfSize, paint);
            } else if (1 == pressedIndex) {
                canvas.drawBitmap(upBitmap, center.x - halfSize, center.y - halfSize, paint);
            }
        } else {
            canvas.drawBitmap(normalBitmap, center.x - halfSize, center.y - halfSize, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the default measuring runs and the bitmap size is never requested, so the layout
        // must give the view enough room for the image.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // center stays null until this runs, and onDraw and touch handling both depend on it.
        center = new Point();
        center.x = w / 2;
        center.y = h / 2;

        // The regions follow the bitmap's radii, not the view size; only the centre moves with w
        // and h.
        leftRegion = buildRegion(0);
        upRegion = buildRegion(1);
        rightRegion = buildRegion(2);
        downRegion = buildRegion(3);
    }

    // 构建选区，利用path生成region
    private Region buildRegion(int type) {
        // Builds one quarter of the annulus between innerOffset and outerOffset. The outer arc
        // runs 90 degrees from startAngle, a line goes in along the end diagonal, the inner arc
        // runs back over -90 degrees, and lines go out along the start diagonal. Angles grow
        // clockwise because y points down.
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

        path.reset();

        // 1. 画出大的arc
        path.addArc(center.x - outerOffset, center.y - outerOffset,
                center.x + outerOffset, center.y + outerOffset,
                startAngle, 90);

        // 2. 连起来内环
        float innerLineOffset = getArrowOffset(innerOffset);
        // Example for type 1 with innerOffset 138: innerLineOffset is about 97.6, and the outer
        // arc ends at 315 degrees, so the line goes to the inner top-right point (center.x + 97.6,
        // center.y - 97.6).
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

        path.lineTo(lineX, lineY);

        // 3. 画小arc
        path.arcTo(center.x - innerOffset, center.y - innerOffset,
                center.x + innerOffset, center.y + innerOffset,
                startAngle + 90, -90, false);

        // 4. 连起来
        float moveX = 0;
        // Second radial edge at startAngle, continuing the same contour from the inner circle to
        // the outer one.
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

        path.lineTo(moveX, moveY);
        // The closing line returns to the outer arc's start; for the top quarter at 225 degrees
        // with outerOffset 185, that is about (center.x - 130.8, center.y - 130.8).
        float outerLineOffset = getArrowOffset(outerOffset);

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

        path.lineTo(lineX, lineY);

        // 将path转化成region
        final RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // The clip is the path bounds truncated to int; setPath fills the contour within it and
        // closes it implicitly.
        region.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));

        return region;
    }

    // 返回圆上45°方向的点相对圆心的坐标偏移
    private float getArrowOffset(float radiu) {
        // 半径除以根号2 => sqrt(r * r / 2)
        return (float) Math.sqrt(radiu * radiu / 2);
    }

    /**
     * With no listener set, dispatchTouch returns at once, so the view never enters the pressed
     * state or changes its image.
     */
    public void setListener(OnTouchListener l) {
        this.touchListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is read unmasked, so only DOWN, UP and CANCEL are handled. Moves are consumed
        // without retesting regions, so the pressed image stays on the quarter first touched.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // DOWN and UP both go through dispatchTouch; an UP outside every region is reported
                // with the pressed direction.
                dispatchTouch(event, (int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Trace: DOWN in the left quarter sets index 0. If UP lands in the top quarter,
                // dispatchTouch sets pressed again and reports index 1, so the check below fails.
                // If UP lands in no quarter, pressed stays false and the listener gets the UP
                // event with tag 0.
                boolean wasPressed = pressed;
                pressed = false;
                dispatchTouch(event, (int) event.getX(), (int) event.getY());
                if (wasPressed && !pressed && null != touchListener) {
                    setTag(pressedIndex);
                    touchListener.onTouch(this, event);
                }
                // Cleared again because dispatchTouch may have set it while handling UP.
                pressed = false;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture is reported with the last index only if a press was in
                // progress.
                if (pressed && null != touchListener) {
                    setTag(pressedIndex);
                    touchListener.onTouch(this, event);
                }
                pressed = false;
                invalidate();
                break;
            }
        }
        // Returning true claims the whole gesture, so ACTION_UP and ACTION_CANCEL arrive after
        // DOWN.
        return true;
    }

    private void dispatchTouch(MotionEvent event, int x, int y) {
        if (null == touchListener) {
            return;
        }

        // Regions are tried left, up, right, down, so a point on a shared diagonal goes to the
        // first match. Each hit sets the tag before calling the listener, which can read the
        // direction as an Integer from getTag.
        if (leftRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 0;
            invalidate();

            if (touchListener != null) {
                setTag(pressedIndex);
                touchListener.onTouch(this, event);
            }
        } else if (upRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 1;
            invalidate();

            if (touchListener != null) {
                setTag(pressedIndex);
                touchListener.onTouch(this, event);
            }
        } else if (rightRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 2;
            invalidate();

            if (touchListener != null) {
                setTag(pressedIndex);
                touchListener.onTouch(this, event);
            }
        } else if (downRegion.contains(x, y)) {
            pressed = true;
            pressedIndex = 3;
            invalidate();

            if (touchListener != null) {
                setTag(pressedIndex);
                touchListener.onTouch(this, event);
            }
        }
    }
}
