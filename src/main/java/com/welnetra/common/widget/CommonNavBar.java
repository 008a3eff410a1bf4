/*
 * A top bar built from an inflated layout of four icon slots, a left and a right text, a title and
 * a bottom line, all reached through an ItemViewHolder. Each setup method first resets colours and
 * hides every slot, then shows only what its arguments name; a 0 id or an empty string leaves that
 * slot hidden. The short public aliases forward to these setup methods. Clicks on any slot map to
 * a NavBarPosition for the single listener. dispatchDraw paints each visible icon's content
 * description beneath it, and setRightFirstIcon fills that description from a fixed icon-to-string
 * table.
 */
package com.welnetra.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.R;

/**
 * 顶部NavBar，支持 起位两侧均可放图片(图片一个或者两个)、文字，中部放文字标题
 *
 */
public class CommonNavBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Holds a single listener: a new one replaces the previous, and while none is set, Back
     * finishes the hosting Activity instead.
     */
    private OnNavBarClickListener navBarListener;

    public interface OnNavBarClickListener {
        void onNavBarClick(NavBarPosition position);
    }

    /**
     * One value per clickable slot; onClick sends the one that matches the tapped view.
     */
    public enum NavBarPosition {
        LEFT_FIRST ,LEFT_SECOND,RIGHT_FIRST,RIGHT_SECOND,LEFT_TEXT, RIGHT_TEXT
    }

    /** {@link OnNavBarClickListener} under the callback name onClickResult. */
    public interface OnNavBarClick extends OnNavBarClickListener {
        void onClickResult(NavBarPosition position);

        @Override
        default void onNavBarClick(NavBarPosition position) { onClickResult(position); }
    }

    /** {@link OnNavBarClickListener} under the callback name onNavBarClicked. */
    public interface CommonNavBarClickListener extends OnNavBarClickListener {
        void onNavBarClicked(NavBarPosition position);

        @Override
        default void onNavBarClick(NavBarPosition position) { onNavBarClicked(position); }
    }

    /**
     * Aliases: the first three forward to setupTwoIconsAndTitle and the next to
     * setupRightTextAndTitle. setRightIconAndTitle uses the plain-theme setup with the back icon
     * on the left.
     */
    public void setIconsAndTitle(int leftIcon, int rightIcon, String title) { setupTwoIconsAndTitle(leftIcon, rightIcon, title); }

    public void setNavBar(int leftIcon, int rightIcon, String title) { setupTwoIconsAndTitle(leftIcon, rightIcon, title); }

    public void setupStyleOneWithIcons(int leftIcon, int rightIcon, String title) { setupTwoIconsAndTitle(leftIcon, rightIcon, title); }

    public void setIconTextAndTitle(int leftIcon, String rightText, String title) { setupRightTextAndTitle(leftIcon, rightText, title); }

    public void setRightIconAndTitle(int rightIcon, String title) { setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, rightIcon, title); }

    /**
     * Holds the inflated layout, and every method here reaches its views through it. initView
     * creates it from each constructor before any setter can run.
     */
    private ItemViewHolder viewHolder;

    /** The words the right icon is read by, for each icon the screens put there (icon, words); others read "More". */
    private static final int[][] RIGHT_ICON_WORDS = {
            {R.drawable.select_btn_nav_icon_home, R.string.tab_home}, {R.drawable.select_nav_gohome, R.string.tab_home},
            {R.drawable.home_title_right_btn, R.string.add}, {R.drawable.list_icon_add, R.string.add},
            {R.drawable.select_btn_nav_edit, R.string.btn_qrcode_share_input}, {R.drawable.selector_bg_input_qrcode, R.string.btn_qrcode_share_input},
            {R.drawable.nav_icon_setup, R.string.setting}, {R.drawable.nav_icon_setup_w, R.string.setting},
            {R.drawable.selector_setting_opera, R.string.setting}, {R.drawable.selector_setting_opera_white, R.string.setting},
            {R.drawable.select_btn_device_info_setting, R.string.setting}, {R.drawable.big_list_icon_setting, R.string.setting},
            {R.drawable.select_device_detail_setting, R.string.setting}, {R.drawable.big_list_icon_delete_n, R.string.btn_iv_delete},
            {R.drawable.nav_icon_formatting_n, R.string.btn_navbar_format},
            {R.drawable.older_nav_share, R.string.btn_iv_mall_share}, {R.drawable.header_share_btn_n, R.string.btn_iv_mall_share}};

    /** Puts icon on the right and describes it by what it does there. */
    private void setRightFirstIcon(int icon) {
        // The table is scanned in full and the last matching pair wins; an icon that is not listed
        // keeps the btn_iv_more words. Example: nav_icon_setup_w finds the setting string. The
        // description is set even if the slot is currently hidden.
        viewHolder.setImageRes(R.id.NavBar_RightFirst, icon);
        int words = R.string.btn_iv_more;
        for (int[] pair : RIGHT_ICON_WORDS) if (pair[0] == icon) words = pair[1];
        viewHolder.getView(R.id.NavBar_RightFirst).setContentDescription(getResources().getString(words));
    }

    public CommonNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CommonNavBar(Context context) {
        super(context);
        initView(context);
    }

    public CommonNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // Inflates the layout into this view and routes all six clickable slots to onClick; the
        // bottom line starts hidden.
        viewHolder = ItemViewHolder.inflate(context,R.layout.layout_nav_bar,this);

        viewHolder.setOnClickListener(R.id.NavBar_LeftFirst,this);
        viewHolder.setOnClickListener(R.id.NavBar_LeftSecond,this);
        viewHolder.setOnClickListener(R.id.NavBar_RightFirst,this);
        viewHolder.setOnClickListener(R.id.NavBar_RightSecond,this);
        viewHolder.setOnClickListener(R.id.NavBar_LeftText,this);
        viewHolder.setOnClickListener(R.id.NavBar_RightText,this);
        setLineIsShow(false);
    }

    /**
     * Baseline for the setup methods: white background, default title colour, white side text, all
     * four icons passed to setInvisible and both text slots to setVisible(false). The title text
     * is not touched, so a later setup call with an empty title keeps the previous title.
     */
    private void resetViews()
    {
        //reset
        setBG(R.color.color_white);
        setTitleColor(R.color.default_TextColor);
        setLeftRightTextColor(android.R.color.white);//白色字

        viewHolder.setInvisible(R.id.NavBar_LeftFirst,true);
        viewHolder.setInvisible(R.id.NavBar_LeftSecond,true);
        viewHolder.setInvisible(R.id.NavBar_RightFirst,true);
        viewHolder.setInvisible(R.id.NavBar_RightSecond,true);
        viewHolder.setVisible(R.id.NavBar_LeftText,false);
        viewHolder.setVisible(R.id.NavBar_RightText,false);
    }

    private void applyStyleTwo()
    {
        // Resets first, then overrides the background and both text colours for the plain theme.
        resetViews();
        setBG(android.R.color.white);
        setTitleColor(R.color.default_NavBar2TitleTextColor);
        setLeftRightTextColor(R.color.default_NavBarIconTextColor);
    }

    //三图标.标题
    public void setupIconsAndTitle(int leftIcon, int rightFIcon, int rightSIcon, String title)
    {
        resetViews();

        // A 0 resource id hides its slot; any other id shows the slot, and its image is set below.
        viewHolder.setInvisible(R.id.NavBar_LeftFirst,leftIcon==0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst,rightFIcon==0);
        viewHolder.setInvisible(R.id.NavBar_RightSecond,rightSIcon==0);

        if (leftIcon != 0)
            viewHolder.setImageRes(R.id.NavBar_LeftFirst, leftIcon);
        // The right-first slot goes through setRightFirstIcon so its content description matches
        // the icon.
        if (rightFIcon != 0)
            setRightFirstIcon(rightFIcon);
        if (rightSIcon != 0)
            viewHolder.setImageRes(R.id.NavBar_RightSecond, rightSIcon);
        if (!PhoneUtils.isEmpty(title))
            setTitle(title);
    }

    //双图标.标题
    public void setupTwoIconsAndTitle(int leftIcon, int rightIcon, String title)
    {
        resetViews();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst,leftIcon==0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst,rightIcon==0);

        if (leftIcon != 0)
            viewHolder.setImageRes(R.id.NavBar_LeftFirst, leftIcon);
        if (rightIcon != 0)
            setRightFirstIcon(rightIcon);
        if (!PhoneUtils.isEmpty(title))
            setTitle(title);
    }


    //单图标，文字.标题
    public void setupRightTextAndTitle(int leftIcon, String rightText, String title)
    {
        resetViews();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst,leftIcon==0);
        // The right-first icon is always hidden here. The right text appears only when non-empty,
        // having already been hidden by resetViews.
        viewHolder.setInvisible(R.id.NavBar_RightFirst,true);

        if(leftIcon!=0)
            viewHolder.setImageRes(R.id.NavBar_LeftFirst, leftIcon);
        if(!PhoneUtils.isEmpty(rightText)) {
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, rightText);
        }
        if(!PhoneUtils.isEmpty(title))
            setTitle(title);
    }

    //使用普通主题仅显示图标，其它隐藏
    public void setupStyleTwoWithIcons(int leftIcon, int rightFIcon, String title)
    {
        // Same as setupTwoIconsAndTitle except that applyStyleTwo supplies the plain-theme
        // colours.
        applyStyleTwo();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst,leftIcon==0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst,rightFIcon==0);

        if(leftIcon!=0)
            viewHolder.setImageRes(R.id.NavBar_LeftFirst, leftIcon);
        if (rightFIcon != 0)
            setRightFirstIcon(rightFIcon);
        if(!PhoneUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * The older screens' styles: DEFAULT the theme-coloured bar, DEFAULTWHITE the white one, WEBVIEW
     * the white one with close and share buttons. The bar is shown again (BrowserActivity hides it).
     */
    public void setType(commonbase.widget.NavBarType type) {
        // Does not call resetViews, so the title, both text slots and the left-first slot's
        // visibility stay as they were; only colours, icon images and the other three slots
        // change.
        setVisibility(VISIBLE);
        // Any type other than DEFAULT, including WEBVIEW, takes the white colours and the matching
        // back icon.
        boolean white = type != commonbase.widget.NavBarType.DEFAULT;
        setBG(white ? android.R.color.white : R.color.default_colorPrimary);
        setTitleColor(white ? R.color.default_NavBar2TitleTextColor : android.R.color.white);
        setLeftRightTextColor(white ? R.color.default_NavBarIconTextColor : android.R.color.white);
        viewHolder.setImageRes(R.id.NavBar_LeftFirst, white ? R.drawable.select_btn_nav_back : R.drawable.select_btn_nav_back_white);
        // Only the web style has close and share; the others show no close, more or add icon.
        boolean web = type == commonbase.widget.NavBarType.WEBVIEW;
        viewHolder.setVisible(R.id.NavBar_LeftSecond, web);
        viewHolder.setVisible(R.id.NavBar_RightFirst, web);
        viewHolder.setVisible(R.id.NavBar_RightSecond, false);
        if (web) {
            viewHolder.setImageRes(R.id.NavBar_LeftSecond, R.drawable.nav_btn_close_b_h);
            setRightFirstIcon(R.drawable.older_nav_share);
        }
    }

    /**
     * Slots checked in dispatchDraw; the title and text slots are not in the list.
     */
    private static final int[] ICONS = {R.id.NavBar_LeftFirst, R.id.NavBar_LeftSecond, R.id.NavBar_RightFirst, R.id.NavBar_RightSecond};
    /**
     * Field initialisers run after the superclass constructor has set the context and before
     * initView, so getContext() is usable here. The one paint is reused on every draw.
     */
    private final Paint wordPaint = IconWordsLayout.wordPaint(getContext());

    /** Each shown icon's word (what it does) under its plain placeholder art, in the title's colour. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the words land over them. The colour is read from the title
        // on every draw, so style changes carry over to the words, and any shadow is cleared each
        // time.
        super.dispatchDraw(canvas);
        wordPaint.setColor(((TextView) viewHolder.getView(R.id.NavBar_Title)).getCurrentTextColor());
        wordPaint.clearShadowLayer();
        for (int id : ICONS) {
            View icon = viewHolder.getView(id);
            // Only visible slots with a description get words. In this class only
            // setRightFirstIcon assigns a description; the other slots keep whatever description
            // they already carry.
            if (icon.getVisibility() == VISIBLE && icon.getContentDescription() != null) {
                IconWordsLayout.drawWord(canvas, wordPaint, this, icon, icon.getContentDescription());
            }
        }
    }

    /**
     * Exposes the holder so callers can reach views that have no setter here.
     */
    public ItemViewHolder getViewHolder() {
        return viewHolder;
    }

    //普通主题 单图标，文字.标题
    public void setupStyleTwoWithRightText(int leftIcon, String rightText, String title)
    {
        // Plain-theme counterpart of setupRightTextAndTitle.
        applyStyleTwo();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst,leftIcon==0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst,true);

        if(leftIcon!=0)
            viewHolder.setImageRes(R.id.NavBar_LeftFirst, leftIcon);
        if(!PhoneUtils.isEmpty(rightText)) {
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, rightText);
        }
        if(!PhoneUtils.isEmpty(title))
            setTitle(title);
    }

    public void setupStyleTwoTextOnly(String rightText, String title)
    {
        applyStyleTwo();

        // The left slot is shown with whatever image it already holds, since no image is set here.
        viewHolder.setInvisible(R.id.NavBar_LeftFirst,false);

        viewHolder.setInvisible(R.id.NavBar_RightFirst,true);

        if(!PhoneUtils.isEmpty(rightText)) {
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, rightText);
        }

        if(!PhoneUtils.isEmpty(title))
            setTitle(title);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // Each view id maps to one position. Clicks are dropped while no listener is set, but Back then closes the screen.
        if (viewID == R.id.NavBar_LeftFirst) {
            if (navBarListener != null) {
                navBarListener.onNavBarClick(NavBarPosition.LEFT_FIRST);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }else if (viewID == R.id.NavBar_LeftSecond) {
            if (navBarListener != null) {
                navBarListener.onNavBarClick(NavBarPosition.LEFT_SECOND);
            }
        } else if (viewID == R.id.NavBar_RightFirst) {
            if (navBarListener != null) {
                navBarListener.onNavBarClick(NavBarPosition.RIGHT_FIRST);
            }
        } else if (viewID == R.id.NavBar_RightSecond) {
            if (navBarListener != null) {
                navBarListener.onNavBarClick(NavBarPosition.RIGHT_SECOND);
            }
        } else if (viewID == R.id.NavBar_LeftText) {
            if (navBarListener != null) {
                navBarListener.onNavBarClick(NavBarPosition.LEFT_TEXT);
            }
        } else if (viewID == R.id.NavBar_RightText) {
            if (navBarListener != null) {
                navBarListener.onNavBarClick(NavBarPosition.RIGHT_TEXT);
            }
        }
    }

    public void setBG(int resColorID) {
        // The background goes to the NavBar_RL view rather than to this layout itself.
        viewHolder.setBackgroundRes(R.id.NavBar_RL, resColorID);
    }

    public void setLeftRightTextColor(int resColorID)
    {
        viewHolder.setTextColorRes(R.id.NavBar_LeftText, resColorID);
        viewHolder.setTextColorRes(R.id.NavBar_RightText, resColorID);
    }

    public void setLeftText(String leftText) {
        // Left text replaces the left icon: the icon is hidden even when the text is empty, which
        // leaves the left side blank.
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, true);
        if (TextUtils.isEmpty(leftText)) {
            viewHolder.setVisible(R.id.NavBar_LeftText, false);
        } else {
            viewHolder.setVisible(R.id.NavBar_LeftText, true);
            viewHolder.setText(R.id.NavBar_LeftText, leftText);
        }
    }

    //设置左边item显示,值为0的话隐藏
    public void setLeftView(int srcLeft) {
        // Any positive resource id shows the icon; 0 or below hides it.
        if (srcLeft > 0) {
            viewHolder.setInvisible(R.id.NavBar_LeftFirst, false);
            viewHolder.setImageRes(R.id.NavBar_LeftFirst, srcLeft);
        } else {
            viewHolder.setInvisible(R.id.NavBar_LeftFirst, true);
        }
    }

    //设置底部分割线,显示&隐藏
    public void setLineIsShow(boolean show) {
        viewHolder.setVisible(R.id.NavBar_Line, show);
    }

    //设置监听
    public void setOnNavBarClick(OnNavBarClickListener listener) {
        navBarListener = listener;
    }

    //设置右边第一个Item显示,值为0的话隐藏
    public void setRightFirst(int srcRight) {
        // Non-positive ids hide the slot. Any other id shows the slot and sets its image and
        // description together.
        if (srcRight <= 0) {
            viewHolder.setVisible(R.id.NavBar_RightFirst, false);
        } else {
            viewHolder.setVisible(R.id.NavBar_RightFirst, true);
            setRightFirstIcon(srcRight);
        }
    }

    public void setRightText(String text) {
        // Null or empty text hides the right text slot.
        if (TextUtils.isEmpty(text)) {
            viewHolder.setVisible(R.id.NavBar_RightText, false);
        } else {
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, text);
        }
    }

    public void setRightTextColor(int resColorID)
    {
        viewHolder.setTextColorRes(R.id.NavBar_RightText,resColorID);
    }

    public void setTitle(String title) {
        // Writes the text as given; unlike the setup methods, an empty title is written too.
        viewHolder.setText(R.id.NavBar_Title,title);
    }

    public void setTitleColor(int resColorID)
    {
        viewHolder.setTextColorRes(R.id.NavBar_Title,resColorID);
    }

}
