/*
 * Shows a list of text notices one at a time in a ViewFlipper, sliding each new one in with an
 * in/out animation pair chosen from XML attributes. start or startWithAnimations stores the list
 * and posts setupFlipper. setupFlipper clears the children and shows the first notice; for two or
 * more notices it also starts the flipper's timed flipping. Each time the in-animation ends, its
 * listener advances currentIndex with wrap-around and fills a view with the next notice, so the
 * text is prepared before the flip that shows it. Text views are reused from child slots chosen
 * modulo three, and each view's tag holds the notice index that getPosition reports to the click
 * listener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直滚动公告
 */
public class VerticalMarqueeView extends ViewFlipper {
    /**
     * Milliseconds between flips; passed to setFlipInterval once the attributes are read.
     */
    private int interval = 3000;//动画间隔
    /**
     * When false, the animations keep the durations from their XML resources and animDuration is
     * not applied.
     */
    private boolean hasAnimDuration = false;//是否设置了动画时长
    private int animDuration = 1000;//动画时长
    /**
     * In sp, since it is passed to TextView.setTextSize(float); a size given in the layout is
     * converted from pixels in initAttributes.
     */
    private int textSize = 14;//文本尺寸
    private int textColor = Color.WHITE;//文本颜色
    private boolean singleLine = false;//是否单行显示
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;//重心位置
    private boolean hasDirection = false;//是否设置了方向
    /**
     * 0 is bottom-in/top-out, 1 is top-in/bottom-out, 2 is right-in/left-out and 3 is
     * left-in/right-out; any other value keeps the default pair.
     */
    private int direction = 0;//上下左右4个方向

    private int inAnimRes = R.anim.anim_bottom_in;//进入动画的资源文件
    private int outAnimRes = R.anim.anim_top_out;//退出动画的资源文件

    /**
     * Index in notices of the text most recently prepared, which can be ahead of the notice
     * currently on screen.
     */
    private int currentIndex;//当前动画索引
    private List<? extends CharSequence> notices = new ArrayList<>();//通知集合
    /**
     * Guards against overlapping in-animations; it is cleared in onAnimationEnd.
     */
    private boolean animating = false;//是否正在执行动画
    private OnItemClickListener itemClickListener;//item点击事件

    public VerticalMarqueeView(Context context) {
        this(context, null);
    }

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    /**
     * 获取通知集合
     */
    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    /**
     * 设置通知集合
     *
     * @param notices 通知集合
     */
    public void setNotices(List<? extends CharSequence> notices) {
        this.notices = notices;
    }

    /**
     * 获取对应位置的textview
     *
     * @param item 文本
     * @return 文本
     */
    private TextView obtainTextView(CharSequence item) {
        // Picks the child after the displayed one, modulo three, so at most three text views are
        // built and then recycled. getChildAt returns null while that slot is still empty, and
        // only then is a new view created and styled; reused views keep the styling they were
        // created with.
        TextView textView = (TextView) getChildAt((getDisplayedChild() + 1) % 3);
        if (null == textView) {
            textView = new TextView(getContext());
            textView.setGravity(gravity);
            textView.setTextColor(textColor);
            textView.setTextSize(textSize);
            textView.setSingleLine(singleLine);
        }

        // The listener is replaced on every reuse, and it reads the position at click time rather
        // than capturing it.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(getPosition(), (TextView) v);
                }
            }
        });

        textView.setText(item);
        // Records which notice this view holds so getPosition can read it back.
        textView.setTag(currentIndex);
        return textView;
    }

    /**
     * 获取当前索引位置
     */
    public int getPosition() {
        // Needs a displayed child, because getCurrentView() is null before setupFlipper has added
        // one; the tag must be the Integer set in obtainTextView.
        return (Integer) getCurrentView().getTag();
    }

    /**
     * 解析属性
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle,
                defStyleAttr, 0);

        this.interval = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, interval);
        this.hasAnimDuration = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        this.animDuration = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        this.singleLine = typedArray.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);

        if (typedArray.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            // getDimension returns pixels, so the value is converted back to sp for setTextSize.
            this.textSize = (int) typedArray.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            this.textSize = ScreenUtils.px2sp(context, textSize);
        }

        this.textColor = typedArray.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);

        // The attribute's default of 1 means centered text, so the field's left-aligned initial
        // value is only kept for values outside 0 to 2.
        int verticalGravity = typedArray.getInt(R.styleable.MarqueeViewStyle_mvGravity, 1);
        switch (verticalGravity) {
            case 0:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
        }

        // Without this attribute the else branch keeps the bottom-in/top-out pair, the same as
        // direction 0.
        this.hasDirection = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvDirection);
        this.direction = typedArray.getInt(R.styleable.MarqueeViewStyle_mvDirection, direction);

        if (hasDirection) {
            switch (direction) {
                case 0:
                    inAnimRes = R.anim.anim_bottom_in;
                    outAnimRes = R.anim.anim_top_out;
                    break;
                case 1:
                    inAnimRes = R.anim.anim_top_in;
                    outAnimRes = R.anim.anim_bottom_out;
                    break;
                case 2:
                    inAnimRes = R.anim.anim_right_in;
                    outAnimRes = R.anim.anim_left_out;
                    break;
                case 3:
                    inAnimRes = R.anim.anim_left_in;
                    outAnimRes = R.anim.anim_right_out;
                    break;
            }
        } else {
            inAnimRes = R.anim.anim_bottom_in;
            outAnimRes = R.anim.anim_top_out;
        }

        // Recycled before setFlipInterval; the TypedArray must not be read after this.
        typedArray.recycle();

        setFlipInterval(interval);
    }

    /**
     * 开始滚动
     */
    public void start(List<? extends CharSequence> notices) {
        // Uses the pair chosen from the direction attribute.
        startWithAnimations(notices, inAnimRes, outAnimRes);
    }

    /**
     * 安排动画
     */
    private void scheduleAnimation(final int inAnimRes, final int outAnimRes) {
        // Posting defers setup to the UI thread's queue, so start can be called before the view is
        // attached or laid out; if the view is not yet attached, the runnable waits until it is.
        post(new Runnable() {
            @Override
            public void run() {
                setupFlipper(inAnimRes, outAnimRes);
            }
        });
    }

    /**
     * 开始滚动
     */
    public void startWithAnimations(List<? extends CharSequence> notices, int inAnimRes, int outAnimRes) {
        // A null or empty list is ignored, leaving any earlier list and running flip untouched.
        if (notices == null || notices.size() == 0) {
            return;
        }

        // The list is kept by reference, so later changes to it change which notices the flipper
        // cycles through.
        setNotices(notices);
        scheduleAnimation(inAnimRes, outAnimRes);
    }

    /**
     * 设置动画
     */
    private void setAnimations(int inAnimResId, int outAnimResId) {
        Animation in = AnimationUtils.loadAnimation(getContext(), inAnimResId);//进入动画
        if (hasAnimDuration) {
            in.setDuration(animDuration);
        }
        setInAnimation(in);
        final Animation out = AnimationUtils.loadAnimation(getContext(), outAnimResId);//离开动画
        if (hasAnimDuration) {
            out.setDuration(animDuration);
        }
        setOutAnimation(out);
    }

    /**
     * 初始化
     */
    private void setupFlipper(int inAnimRes, int outAnimRes) {
        // With no children left, obtainTextView's slot lookup returns null and a fresh view is
        // built.
        removeAllViews();
        clearAnimation();
        currentIndex = 0;

        addView(obtainTextView(notices.get(0)));

        // With a single notice nothing is animated or flipped; the text just stays, and a flip
        // left running by an earlier list stops.
        if (notices.size() > 1) {
            setAnimations(inAnimRes, outAnimRes);
            startFlipping();
        } else {
            stopFlipping();
        }

        if (null != getInAnimation()) {
            // The in-animation runs on each flip, so every flip triggers one advance through this
            // listener.
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // A start that arrives while the previous in-animation is still flagged as
                    // running cancels the new one.
                    if (animating) {
                        animation.cancel();
                    }
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Wraps to 0 past the end, so with three notices the index runs 0, 1, 2, 0.
                    currentIndex++;
                    if (currentIndex >= notices.size()) {
                        currentIndex = 0;
                    }

                    View tv = obtainTextView(notices.get(currentIndex));
                    // Only a newly built view needs adding; a reused slot is already a child of
                    // this flipper.
                    if (tv.getParent() == null) {
                        addView(tv);
                    }

                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

}
