/*
 * A row of four slots, each a checkable icon (cb_i) with a label (tv_i) and a
 * TimeCircleProgressBar (pb_i) that can take the icon's place. startCountDown or resumeCountDown
 * swaps the icon out for its bar. When a bar reports completion, onProgressFinished hides it and
 * shows the icon again; setDefault does the same by cancelling. A click on either view of a slot
 * goes to the listener with the slot index and whether that bar is running. XML attributes supply
 * the icons, labels, text colour and whether the fourth slot shows.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;

/***
 * 0 1 2 3 四个图标，每个图标可切换为一个圆弧倒计时圆圈
 * 每个图标 有一个文字标识
 *
 */
public class CountDownView extends LinearLayout implements View.OnClickListener{

    private ItemViewHolder viewHolder;
    /**
     * Parallel arrays indexed by slot 0 to 3. The public methods index them directly, so a slot
     * outside that range throws ArrayIndexOutOfBoundsException.
     */
    private int[] progressIds = new int[]{R.id.pb_0, R.id.pb_1, R.id.pb_2, R.id.pb_3};
    private int[] iconIds = new int[]{R.id.cb_0, R.id.cb_1, R.id.cb_2, R.id.cb_3};
    /**
     * Called from onClick, not when a bar finishes. position is the slot, and isCounting tells
     * whether its bar was running at the time of the click.
     */
    public interface OnCountDownListener {
            void onCountDownFinish(int position,boolean isCounting);
    }

    private OnCountDownListener countDownListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated before readAttributes, which writes into its views.
        viewHolder = ItemViewHolder.inflate(context, R.layout.count_down_item,this);

        readAttributes(context,attrs);
    }
    private void setupItems(Context context,
                            Drawable drawable_0,
                            Drawable drawable_1,
                            Drawable drawable_2,
                            Drawable drawable_3,
                            String text_0,
                            String text_1,
                            String text_2,
                            String text_3,
                            ColorStateList textColor,
                            boolean isShow3){
        viewHolder.setDrawableTop(R.id.cb_0,drawable_0);
        viewHolder.setDrawableTop(R.id.cb_1,drawable_1);
        viewHolder.setDrawableTop(R.id.cb_2,drawable_2);
        viewHolder.setDrawableTop(R.id.cb_3,drawable_3);
        viewHolder.setText(R.id.tv_0,text_0);
        viewHolder.setText(R.id.tv_1,text_1);
        viewHolder.setText(R.id.tv_2,text_2);
        viewHolder.setText(R.id.tv_3,text_3);
        // When the text-colour attribute is missing, the labels keep their layout colours.
        if(textColor!=null)
        {
            viewHolder.setTextColorList(R.id.tv_0,textColor);
            viewHolder.setTextColorList(R.id.tv_1,textColor);
            viewHolder.setTextColorList(R.id.tv_2,textColor);
            viewHolder.setTextColorList(R.id.tv_3,textColor);
        }

        // A cd_icon_3_show of false hides the whole fourth slot's container.
        viewHolder.setInvisible(R.id.ll_3,!isShow3);

        viewHolder.setOnClickListener(R.id.cb_0,this);
        viewHolder.setOnClickListener(R.id.cb_1,this);
        viewHolder.setOnClickListener(R.id.cb_2,this);
        viewHolder.setOnClickListener(R.id.cb_3,this);

        // Both the icon and the bar of each slot route to onClick, so a tap works whichever one is
        // showing.
        viewHolder.setOnClickListener(R.id.pb_0,this);
        viewHolder.setOnClickListener(R.id.pb_1,this);
        viewHolder.setOnClickListener(R.id.pb_2,this);
        viewHolder.setOnClickListener(R.id.pb_3,this);

        ((TimeCircleProgressBar)viewHolder.getView(progressIds[0])).setListener(progressBar -> onProgressFinished(progressBar));
        ((TimeCircleProgressBar)viewHolder.getView(progressIds[1])).setListener(progressBar -> onProgressFinished(progressBar));
        ((TimeCircleProgressBar)viewHolder.getView(progressIds[2])).setListener(progressBar -> onProgressFinished(progressBar));
        ((TimeCircleProgressBar)viewHolder.getView(progressIds[3])).setListener(progressBar -> onProgressFinished(progressBar));
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        // Absent drawables and strings arrive as null and are passed on unchanged; only the
        // fourth-slot flag has a default, true.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        setupItems(context,
                arr.getDrawable(R.styleable.CountDownView_cd_icon_0),
                arr.getDrawable(R.styleable.CountDownView_cd_icon_1),
                arr.getDrawable(R.styleable.CountDownView_cd_icon_2),
                arr.getDrawable(R.styleable.CountDownView_cd_icon_3),

                arr.getString(R.styleable.CountDownView_cd_text_0),
                arr.getString(R.styleable.CountDownView_cd_text_1),
                arr.getString(R.styleable.CountDownView_cd_text_2),
                arr.getString(R.styleable.CountDownView_cd_text_3),

                arr.getColorStateList(R.styleable.CountDownView_cd_text_color),
                arr.getBoolean(R.styleable.CountDownView_cd_icon_3_show,true));
        arr.recycle();
    }

    private void onProgressFinished(View view) {
        int viewId=view.getId();
        // The finished bar is hidden first; an id matching no slot is only hidden.
        viewHolder.setVisible(viewId,false);
        if(viewId==progressIds[0]) {
            viewHolder.setVisible(iconIds[0],true);
        }
        else if(viewId==progressIds[1]) {
            viewHolder.setVisible(iconIds[1],true);
        }
        else if(viewId==progressIds[2]) {
            viewHolder.setVisible(iconIds[2],true);
        }
        else   if(viewId==progressIds[3]) {
            viewHolder.setVisible(iconIds[3],true);
        }
    }

    //	指定项目是否正在进行
    public boolean isItemCounting(int index)
    {
        // Asks the slot's bar directly; this class keeps no running state of its own.
        return ((TimeCircleProgressBar)viewHolder.getView(progressIds[index])).isRunning();
    }

    //	恢复对指定项目的倒数计时
    public void resumeCountDown(int groupID, int max, int current)
    {
        // Example: max 60 and current 20 set the bar's maximum to 60, its time to the remaining 40
        // and its progress to 20.
        viewHolder.getView(iconIds[groupID]).setVisibility(GONE);
        TimeCircleProgressBar bar=((TimeCircleProgressBar)viewHolder.getView(progressIds[groupID]));
        bar.setVisibility(VISIBLE);
        bar.setMaxProgress(max);
        bar.setTime(max-current);
        bar.setProgress(current);
    }

    //	开始对指定项目的倒数计时
    public void startCountDown(int groupID, int time)
    {
        // A fresh start is a resume with current 0: maximum and time both equal time, and progress
        // is 0.
        viewHolder.getView(iconIds[groupID]).setVisibility(GONE);
        TimeCircleProgressBar bar=((TimeCircleProgressBar)viewHolder.getView(progressIds[groupID]));
        bar.setVisibility(VISIBLE);
        bar.setMaxProgress(time);
        bar.setTime(time);
        bar.setProgress(0);
    }


    @Override
    public void onClick(View view) {
        int viewId=view.getId();
        if(viewId==progressIds[0] || viewId==iconIds[0])
        {
            if(countDownListener!=null)
            {
                // The icon is unchecked before the listener is told, and only when a listener is
                // set; without one, a tap changes nothing here.
                viewHolder.setChecked(iconIds[0],false);
                countDownListener.onCountDownFinish(0,isItemCounting(0));
            }
        }
        else if(viewId==progressIds[1] || viewId==iconIds[1])
        {
            if(countDownListener!=null)
            {
                viewHolder.setChecked(iconIds[1],false);
                countDownListener.onCountDownFinish(1,isItemCounting(1));
            }
        }
        else if(viewId==progressIds[2] || viewId==iconIds[2])
        {
            if(countDownListener!=null)
            {
                viewHolder.setChecked(iconIds[2],false);
                countDownListener.onCountDownFinish(2,isItemCounting(2));
            }
        }
       else if(viewId==progressIds[3] || viewId==iconIds[3])
       {
           if(countDownListener!=null)
           {
               viewHolder.setChecked(iconIds[3],false);
               countDownListener.onCountDownFinish(3,isItemCounting(3));
           }
       }
    }

    //	将指定项目设置为：未开始计时状态
    public void setDefault(int groupID)
    {
        ((TimeCircleProgressBar)viewHolder.getView(progressIds[groupID])).cancelAnimation();
        // After cancelling, this hides the bar and shows the icon unchecked. onProgressFinished
        // reaches the same state except that it leaves the check as it is.
        viewHolder.setVisible(progressIds[groupID],false);
        viewHolder.setChecked(iconIds[groupID],false);
        viewHolder.setVisible(iconIds[groupID],true);
    }

    public void setListener(OnCountDownListener listener)
    {
        // Replaces any earlier listener; null turns off both the click reports and the icon
        // unchecking in onClick.
        this.countDownListener=listener;
    }
}
