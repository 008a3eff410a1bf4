/*
 * A title bar that inflates layout_app_statebar into itself and drives every child view by id
 * through a single holder. Callers pick a preset look with setType or with one of the combined
 * setters, each of which applies a base style first and then adjusts icons, texts and visibility.
 * Clicks on the six buttons and text views all arrive in onClick. There they are forwarded as
 * NavBarAction values to one registered listener. With no listener, the two left buttons close the
 * current activity.
 */
package commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.base.DialogBuilder;
import com.norbenia.projectframe.utils.ActivityStack;
import com.norbenia.projectframe.utils.StringUtils;
import com.lanmenex.commonbase.R;

public class CommonNavBar extends RelativeLayout implements View.OnClickListener{

    /**
     * Created once in initViews and used for every later text, colour, image and visibility
     * change, so any setter called before construction finishes would find it null.
     */
    private DialogBuilder holder;
    /**
     * Optional; while null, onClick falls back to finishing the activity for the left buttons and
     * ignores the others.
     */
    private NavBarClickListener clickListener;

    public CommonNavBar(Context context) {
        super(context);
        initViews(context);
    }

    public CommonNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Registers this view as the click handler for the four icon slots and the two side texts; the
     * title, line, search and background views get no click routing here.
     */
    private void initViews(Context context){
        holder = DialogBuilder.create(context, R.layout.layout_app_statebar, this);
        holder.setOnClickListener(R.id.NavBar_LeftFirst,this);
        holder.setOnClickListener(R.id.NavBar_LeftSecond,this);
        holder.setOnClickListener(R.id.NavBar_RightFirst,this);
        holder.setOnClickListener(R.id.NavBar_RightSecond,this);
        holder.setOnClickListener(R.id.NavBar_LeftText,this);
        holder.setOnClickListener(R.id.NavBar_RightText,this);
    }

    public void setLineIsShow(boolean show){
        holder.setVisible(R.id.NavBar_Line,show);
    }

    public void setTitle(String title){
        holder.setText(R.id.NavBar_Title,title);
    }

    public void setLeftText(String text){
        holder.setText(R.id.NavBar_LeftText,text);
    }

    public void setRightText(String text){
        holder.setText(R.id.NavBar_RightText, text);
    }

    /**
     * Expects an already resolved colour value, as the style methods show by passing
     * getResources().getColor(...) rather than a resource id.
     */
    public void setLeftRightTextColor(int color){
        holder.setTextColor(R.id.NavBar_LeftText, color);
        holder.setTextColor(R.id.NavBar_RightText, color);
    }

    public void setTitleColor(int color){
        holder.setTextColor(R.id.NavBar_Title, color);
    }

    public void setRightTextColor(int color){
        holder.setTextColor(R.id.NavBar_RightText, color);
    }

    /**
     * Despite the parameter name, the value goes to setBackgroundResource, so callers pass a
     * colour resource id such as R.color.colorWhite, not a resolved colour like the text setters
     * take.
     */
    public void setBG(int color){
        holder.setBackgroundResource(R.id.NavBar_RL,color);
    }

    /**
     * Each case delegates to a style method, and the styles build on one another: WEBVIEW runs the
     * white style, which runs the default style. The default branch leaves the bar unchanged.
     */
    public void setType(NavBarType type){
        switch (type){
            case DEFAULT:
                applyDefaultStyle();
                break;
            case DEFAULTWHITE:
                applyWhiteStyle();
                break;
            case WEBVIEW:
                applyWebViewStyle();
                break;
            case MALL:
                applyMallStyle();
                break;
            default:
                break;
        }
    }

    private void applyDefaultStyle(){
        setBG(R.color.colorStateBarBg);
        setTitleColor(getResources().getColor(R.color.colorStateBarFront));
        setLeftRightTextColor(getResources().getColor(R.color.colorStateBarFront));
        holder.setImageResource(R.id.NavBar_LeftFirst,R.drawable.select_common_return_white);
    }

    /**
     * Runs the default style first and then replaces the background, both text colours and the
     * back icon, so the result differs from the default in every attribute the default sets.
     */
    private void applyWhiteStyle(){
        applyDefaultStyle();
        setBG(R.color.colorWhite);
        setTitleColor(getResources().getColor(R.color.color_06));
        setLeftRightTextColor(getResources().getColor(R.color.color_08));
        holder.setImageResource(R.id.NavBar_LeftFirst,R.drawable.select_common_return_black);
    }

    /**
     * Builds on the white style and adds a close icon in the second left slot and a share icon in
     * the first right slot, while keeping the second right slot invisible.
     */
    private void applyWebViewStyle(){
        applyWhiteStyle();
        holder.setVisible(R.id.NavBar_LeftSecond,true);

        holder.setInvisible(R.id.NavBar_RightSecond,true);
        holder.setImageResource(R.id.NavBar_LeftSecond,R.drawable.common_btn_close);

        holder.setImageResource(R.id.NavBar_RightFirst, R.drawable.header_share_btn_n);
    }

    /**
     * Does not apply the default style, so the background and text colours stay as they were
     * before. Only visibility and the two right icons change, and the title and both left buttons
     * are hidden in favour of the search view.
     */
    private void applyMallStyle(){
        holder.setVisible(R.id.NavBar_Search,true);
        holder.setVisible(R.id.NavBar_LeftFirst,false);
        holder.setVisible(R.id.NavBar_LeftSecond,false);

        holder.setVisible(R.id.NavBar_RightFirst,true);
        holder.setVisible(R.id.NavBar_RightSecond,true);
        holder.setVisible(R.id.NavBar_Title,false);

        holder.setImageResource(R.id.NavBar_RightFirst, R.drawable.select_mall_nav_shopcar);
        holder.setImageResource(R.id.NavBar_RightSecond, R.drawable.select_mall_nav_addshop);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. For example, a tap on NavBar_RightFirst with a listener set
        // reports RIGHT_FIRST; without a listener, the same tap does nothing.
        int id = v.getId();
        if(id == R.id.NavBar_LeftFirst){
            if (null != clickListener){
                clickListener.onNavBarClick(NavBarAction.LEFT_FIRST);
            } else {
                // Back fallback: it closes whatever activity ActivityStack reports as current.
                // Setting a listener replaces this behaviour entirely, so the listener must close
                // the screen itself if that is wanted.
                ActivityStack.getInstance().currentActivity().finish();
            }
        } else if(id == R.id.NavBar_LeftSecond){
            if (null != clickListener){
                clickListener.onNavBarClick(NavBarAction.LEFT_SECOND);
            } else {
                ActivityStack.getInstance().currentActivity().finish();
            }
        } else if(id == R.id.NavBar_RightFirst){
            if (null != clickListener){
                clickListener.onNavBarClick(NavBarAction.RIGHT_FIRST);
            }
        } else if(id == R.id.NavBar_RightSecond){
            if (null != clickListener){
                clickListener.onNavBarClick(NavBarAction.RIGHT_SECOND);
            }
        } else if(id == R.id.NavBar_LeftText){
            if (null != clickListener){
                clickListener.onNavBarClick(NavBarAction.LEFT_TEXT);
            }
        } else if(id == R.id.NavBar_RightText){
            if (null != clickListener){
                clickListener.onNavBarClick(NavBarAction.RIGHT_TEXT);
            }
        }
    }

    /**
     * A resource id of 0 means "no icon". For example, passing (R.drawable.x, 0, "Cart") shows the
     * left icon, makes the first right slot invisible and sets the title.
     */
    public void setLeftRightIconsAndTitle(int leftResId, int rightResId, String title){
        applyDefaultStyle();
        holder.setInvisible(R.id.NavBar_LeftFirst,leftResId == 0);
        holder.setInvisible(R.id.NavBar_RightFirst,rightResId == 0);
        if (0 != leftResId) {
            holder.setImageResource(R.id.NavBar_LeftFirst, leftResId);
        }
        if (0 != rightResId) {
            holder.setImageResource(R.id.NavBar_RightFirst, rightResId);
        }
        // An empty or null title leaves the previously shown title in place rather than clearing
        // it.
        if (! StringUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Same pattern on the white style, with the back button forced visible and only the right icon
     * configurable.
     */
    public void setRightIconAndTitle(int rightResId, String title) {
        applyWhiteStyle();
        holder.setVisible(R.id.NavBar_LeftFirst,true);
        holder.setInvisible(R.id.NavBar_RightFirst, rightResId == 0);
        if (0 != rightResId) {
            holder.setImageResource(R.id.NavBar_RightFirst, rightResId);
        }
        if (! StringUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * The right icon slot is always hidden here. The right text is shown only when non-empty; an
     * empty value leaves that view in whatever state an earlier call left it.
     */
    public void setLeftIconRightTextAndTitle(int leftResId, String rightText, String title){
        applyWhiteStyle();
        holder.setInvisible(R.id.NavBar_LeftFirst,leftResId == 0);
        holder.setInvisible(R.id.NavBar_RightFirst,true);
        if (0 != leftResId) {
            holder.setImageResource(R.id.NavBar_LeftFirst, leftResId);
        }
        if (! StringUtils.isEmpty(rightText)) {
            holder.setVisible(R.id.NavBar_RightText,true);
            holder.setText(R.id.NavBar_RightText,rightText);
        }
        if (! StringUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Default-coloured variant: the back button stays visible and the right icon is hidden. A
     * non-empty rightText is made visible and shown.
     */
    public void setRightTextAndTitle(String rightText, String title) {
        applyDefaultStyle();
        holder.setInvisible(R.id.NavBar_LeftFirst,false);
        holder.setInvisible(R.id.NavBar_RightFirst,true);
        if (! StringUtils.isEmpty(rightText)) {
            holder.setVisible(R.id.NavBar_RightText,true);
            holder.setText(R.id.NavBar_RightText,rightText);
        }
        if (! StringUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Identical to setRightTextAndTitle except that it starts from the white style, so colours and
     * the back icon differ.
     */
    public void setWhiteRightTextAndTitle(String rightText, String title) {
        applyWhiteStyle();
        holder.setInvisible(R.id.NavBar_LeftFirst,false);
        holder.setInvisible(R.id.NavBar_RightFirst,true);
        if (! StringUtils.isEmpty(rightText)) {
            holder.setVisible(R.id.NavBar_RightText,true);
            holder.setText(R.id.NavBar_RightText,rightText);
        }
        if (! StringUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Adds the close button beside the back button like the web view style, but it keeps the
     * default colours and sets no share icon. An empty rightText leaves the right text view
     * untouched.
     */
    public void setLiveFlow(String rightText) {
        applyDefaultStyle();
        holder.setVisible(R.id.NavBar_LeftSecond,true);

        holder.setInvisible(R.id.NavBar_RightSecond,true);
        holder.setImageResource(R.id.NavBar_LeftSecond,R.drawable.common_btn_close);
        if (! StringUtils.isEmpty(rightText)) {
            holder.setVisible(R.id.NavBar_RightText,true);
            holder.setText(R.id.NavBar_RightText,rightText);
        }
    }

    /**
     * Passing null restores the activity-finishing fallback for the left buttons.
     */
    public void setOnNavBarClick(NavBarClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Gives callers direct access to the bar's views for changes no setter covers.
     */
    public DialogBuilder getViewHolder(){
        return holder;
    }

}
