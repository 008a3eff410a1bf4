/*
 * Builds a tile with an icon, a title and a badge, reading the text1 and src1 attributes only when
 * created through the two-argument constructor. The badge's visibility and its text are set
 * separately, through setHintShow and setText.
 */
package mine.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.holder.ItemViewHolder;

import commonbase.widget.NotifyTextView;

import mine.R;

public class OrderPublicItem extends RelativeLayout {
    private TypedArray typedArray;
    private Context context;
    private ItemViewHolder holder;
    private String title;
    private TextView titleView;
    private ImageView iconView;
    private Drawable iconDrawable;
    private NotifyTextView hintView;

    public OrderPublicItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public OrderPublicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Assigned before initView runs, because initView reads and then recycles it.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PublicOrdeItme);
        initView();
    }

    public OrderPublicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();

    }

    public void initView() {
        holder = ItemViewHolder.create(context, R.layout.order_public_item, this);
        titleView = (TextView) holder.getView(R.id.orderTitle);
        iconView = (ImageView) holder.getView(R.id.orderIv);
        hintView = (NotifyTextView) holder.getView(R.id.orderHintIv);

        if (typedArray != null) {
            title = typedArray.getString(R.styleable.PublicOrdeItme_text1);
            iconDrawable = typedArray.getDrawable(R.styleable.PublicOrdeItme_src1);
            typedArray.recycle();
        }
        titleView.setText(title);

        // When no src1 drawable is given, this sets a null drawable and the icon shows nothing.
        iconView.setImageDrawable(iconDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as RelativeLayout does.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public  void setHintShow(boolean isShow){
        if(isShow){
            hintView.setVisibility(VISIBLE);
        }else{
            hintView.setVisibility(GONE);
        }
    }

    /**
     * Changes only the badge text, not its visibility; setHintShow(true) is needed for the badge
     * to appear.
     */
    public void setText(String text){
        hintView.setText(text);
    }




}
