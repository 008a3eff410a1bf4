/*
 * Builds a settings-style row holding a title, an optional subtitle, a title icon, a right arrow,
 * an extra view toggled by isShow and a badge. Attributes are read once in initView, from a
 * TypedArray that only the two-argument constructor obtains. The other constructors leave the
 * fields at Java defaults: no title, no icon, showView GONE and the arrow INVISIBLE. After
 * construction, setSubTitle, setSubTitleColor and setNum update the subtitle and the badge.
 */
package mine.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.holder.ItemViewHolder;

import commonbase.widget.NotifyTextView;

import mine.R;

public class MinePublicItem extends RelativeLayout {
    /**
     * Obtained only by the two-argument constructor and recycled once initView has read it.
     */
    private TypedArray typedArray;
    private Context context;
    private ItemViewHolder holder;
    private String title;
    private String subTitle;

    private TextView titleView;
    private TextView subTitleView;
    private View showView;
    private ImageView iconView;
    private ImageView titleIconView;
    private Drawable iconDrawable;
    private boolean showFlag;
    private float titleSize;
    private float subTitleSize;
    private NotifyTextView hintView;
    private boolean showArrow;

    public MinePublicItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MinePublicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Must be assigned before initView runs, since initView reads it.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PublicMineItme);
        initView();
    }

    public MinePublicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();

    }

    public void initView() {
        holder = ItemViewHolder.create(context, R.layout.public_item_mine, this);
        titleView = (TextView) holder.getView(R.id.itemTitle);
        subTitleView = (TextView) holder.getView(R.id.itemSubTitle);
        showView = holder.getView(R.id.showView);
        iconView = (ImageView) holder.getView(R.id.itemIv);
        titleIconView = (ImageView) holder.getView(R.id.ivTitle);
        hintView = (NotifyTextView) holder.getView(R.id.orderHintIv);
        if (typedArray != null) {
            title = typedArray.getString(R.styleable.PublicMineItme_text);
            subTitle = typedArray.getString(R.styleable.PublicMineItme_subText);
            // Absent attributes default to shown, arrow shown, a title size of 14.4 and a subtitle
            // size of 12.4.
            showFlag = typedArray.getBoolean(R.styleable.PublicMineItme_isShow, true);
            showArrow = typedArray.getBoolean(R.styleable.PublicMineItme_isShowRight, true);
            titleSize = typedArray.getFloat(R.styleable.PublicMineItme_Textsize, 14.4f);
            subTitleSize = typedArray.getFloat(R.styleable.PublicMineItme_subSize, 12.4f);
            iconDrawable = typedArray.getDrawable(R.styleable.PublicMineItme_src);
            typedArray.recycle();
        }
        titleView.setText(title);
        // TextView.setTextSize(float) treats the value as scaled pixels (sp).
        titleView.setTextSize(titleSize);
        subTitleView.setTextSize(subTitleSize);
        if (iconDrawable != null) {
            titleIconView.setImageDrawable(iconDrawable);
        } else {
            // Without a src drawable, the title icon is removed from the layout.
            titleIconView.setVisibility(GONE);
        }
        // A null or empty subtitle hides the subtitle view.
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitle);
        }
        if (showFlag) {
            showView.setVisibility(VISIBLE);
        } else showView.setVisibility(GONE);
        if (showArrow) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space, so the row's alignment stays the same whether or
            // not the arrow is shown.
            iconView.setVisibility(View.INVISIBLE);
        }

    }

    public void setSubTitleColor(int mColor) {
        subTitleView.setTextColor(mColor);
    }

    public void setSubTitle(String text) {
        // Shows the subtitle even when the text passed in is empty.
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(text);
    }



    /**
     * A null or empty count hides the badge; any other text is shown in it.
     */
    public void setNum(String text){
        if(TextUtils.isEmpty(text)){
            hintView.setVisibility(GONE);
        }else{
            hintView.setVisibility(VISIBLE);
            hintView.setText(text);
        }
    }


}
