/*
 * Shows a user's profile page: a list of that user's videos under two header views, which hold the
 * profile, follow buttons, fan counts and up to three shop goods. A single list request to the
 * per_index endpoint pages the videos, and through setDataResult it also hands the whole response
 * to onNetResult. onNetResult fills the header and keeps the entity for later clicks. Following
 * and unfollowing go through followUser, whose reply reaches onDateReturn and updates the buttons
 * and a locally kept fan count without reloading the page. Scroll events drive updateBarAlpha,
 * which fades the title bar background in over the first 150 pixels of scroll.
 */
package mine.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.ShareManager;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import commonbase.widget.universallist.UniversalListView;
import commonbase.widget.universallist.ScrollListener;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.norbenia.projectframe.util.NetRequest.NetCallback;

import java.util.Map;

import mine.R;
import mine.adapter.VideoListAdapter;

public class PersonalHomePageActivity extends BaseActivity implements AdapterView.OnItemClickListener, ScrollListener, NetCallback {
    public final static String CLASS_TAG = PersonalHomePageActivity.class.getName();

    private View headView, barView, bgView;
    private UniversalListView listView;
    private VideoListAdapter videoAdapter;
    /**
     * Holds "1" for a follow request and "2" for an unfollow request. It is set on the click and
     * read in onDateReturn to decide which way to update the view.
     */
    private String followType;
    /**
     * Set on any follow or unfollow tap, even if the request later fails. Only the nav bar's left
     * button reports it back as RESULT_OK.
     */
    private boolean followChanged;
    /**
     * Parsed from fans_nums, then changed locally after each successful follow or unfollow, so the
     * shown count can move without a reload.
     */
    private int fansCount; //粉丝数
    private TextView nameView, followView, nofollowView, followManNumView, followShopNumView;
    private TextView fansNumView, shopNameView, shopIntroView, shopPrice1View, shopPrice2View;
    private TextView shopPrice3View, titleView;
    private ImageView headIcon, shopIcon, shopPriceIcon1, shopPriceIcon2, shopPriceIcon3;
    private View haveShopLayout, shopLayout, shopPriceLayout1, shopPriceLayout2, shopPriceLayout3;
    /**
     * The intent extra that getPersonalPageParams turns into the page request parameters.
     */
    private String intentData;
    /**
     * Stays null until the first onNetResult. onClick returns at once while it is null, so no
     * header click works before data arrives.
     */
    private NetEntity userEntity;

    @Override
    protected int setContentById() {
        return R.layout.activity_personal_home_page;
    }

    @Override
    protected void setContentViewAfter() {
        // On API 19 and later the status bar is made translucent, so content draws under it. That
        // is why initView adds the status bar height to barView.
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = localLayoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    @Override
    protected void initView() {
        listView = viewUtils.getView(R.id.video_list);
        headView = LayoutInflater.from(this).inflate(R.layout.personal_home_page_head, null);
        barView = viewUtils.getView(R.id.barView);
        bgView = viewUtils.getView(R.id.bgView);
        titleView = viewUtils.getView(R.id.NavBar_Title);
        // The two headers are added in this order, so list positions 0 and 1 are headers and
        // onItemClick offsets positions by 2.
        listView.getListView().addHeaderView(headView);
        listView.getListView().addHeaderView(LayoutInflater.from(this).inflate(R.layout.personal_home_page_head2, null));
        nameView = headView.findViewById(R.id.nameTv);
        followView = headView.findViewById(R.id.followTv);
        nofollowView = headView.findViewById(R.id.nofollowTv);
        followManNumView = headView.findViewById(R.id.followManNum);
        followShopNumView = headView.findViewById(R.id.followShopNum);
        fansNumView = headView.findViewById(R.id.fansNum);
        shopNameView = headView.findViewById(R.id.shopName);
        shopIntroView = headView.findViewById(R.id.shopIntroTv);
        shopPrice1View = headView.findViewById(R.id.tvShopPrice1);
        shopPrice2View = headView.findViewById(R.id.tvShopPrice2);
        shopPrice3View = headView.findViewById(R.id.tvShopPrice3);
        headIcon = headView.findViewById(R.id.headIcon);
        shopIcon = headView.findViewById(R.id.shopIcon);
        shopPriceIcon1 = headView.findViewById(R.id.ivShopPrice1);
        shopPriceIcon2 = headView.findViewById(R.id.ivShopPrice2);
        shopPriceIcon3 = headView.findViewById(R.id.ivShopPrice3);
        haveShopLayout = headView.findViewById(R.id.haveShopLayout);
        shopLayout = headView.findViewById(R.id.shoplayout);
        shopPriceLayout1 = headView.findViewById(R.id.shopPriceLayout1);
        shopPriceLayout2 = headView.findViewById(R.id.shopPriceLayout2);
        shopPriceLayout3 = headView.findViewById(R.id.shopPriceLayout3);
        //标题栏高度加上状态栏高度
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 55.0F) + ScreenUtils.getStatusBarHeight(this));
        barView.setLayoutParams(layoutParams);

    }

    @Override
    protected void initData() {
        intentData = getIntent().getStringExtra("intent_string");

        //视频列表
        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("per_index"));
        request.setParams(ApiClient.getInstance().getPersonalPageParams(intentData));
        request.setTag(CLASS_TAG);
        // Load-more is on and pull-to-refresh is off. The page number is sent under "page", and
        // list items are read from the "video" key of each response.
        request.setLoadMoreEnabled(true);
        request.setRefreshEnabled(false);
        request.setPageKey("page");
        request.setDataKeys(new CharSequence[]{"video"});
        videoAdapter = new VideoListAdapter(this, CLASS_TAG);
        listView.setOnULScrollListener(this);
        listView.setup(request, videoAdapter);
        listView.setDataResult(this);

        // Closed in onNetResult.
        showLoding();
        listView.getListView().setOnItemClickListener(this);
    }

    @Override
    public void onNetResult(NetEntity entity) {
        // The entity is stored before the isFinishing check, so it is kept even when the header is
        // not filled.
        userEntity = entity;
        closeLoding();
        if (isFinishing()) {
            return;
        }
        //初始化数据
        nameView.setText(MapUtils.getString(entity.getResultMap(), "username"));
        ImageLoader.loadImage(this, MapUtils.getString(entity.getResultMap(), "headimgurl"), headIcon);
        ImageLoader.loadDefaultLogo(this, MapUtils.getString(entity.getResultMap(), "logo"), shopIcon);


        // The user id is turned into a string so it can be compared with follow_id; for example,
        // id 42 matches "42". When it matches, the page is the viewer's own and both follow
        // buttons are hidden.
        if ((AccountManager.getInstance().getUserId() + "").equals(MapUtils.getString(entity.getResultMap(), "follow_id"))) {
            followView.setVisibility(View.GONE);
            nofollowView.setVisibility(View.GONE);
        } else {
            // An is_follow of "0" shows the follow button. Any other value, including a missing
            // one, shows the unfollow button.
            if ("0".equals(MapUtils.getString(entity.getResultMap(), "is_follow"))) {
                followView.setVisibility(View.VISIBLE);
                nofollowView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.GONE);
                nofollowView.setVisibility(View.VISIBLE);
            }
        }

        // If parsing fails, fansCount keeps its previous value (0 on the first load), while
        // fansNumView below still shows the raw text.
        try {
            fansCount = Integer.parseInt(MapUtils.getString(entity.getResultMap(), "fans_nums"));
        } catch (Exception ignored) {
        }
        followManNumView.setText(MapUtils.getString(entity.getResultMap(), "video_fans"));
        followShopNumView.setText(MapUtils.getString(entity.getResultMap(), "seller_fans"));
        fansNumView.setText(MapUtils.getString(entity.getResultMap(), "fans_nums"));
        shopNameView.setText(MapUtils.getString(entity.getResultMap(), "seller_name"));
        // The introduction is read from the nested seller map. Only an exact empty string switches
        // to the default introduction text.
        if ("".equals(MapUtils.getString(MapUtils.getMap(entity.getResultMap(), "seller"), "introl")))
            shopIntroView.setText(getString(R.string.Shop_introduction));
        else
            shopIntroView.setText(MapUtils.getString(MapUtils.getMap(entity.getResultMap(), "seller"), "introl"));
        // An empty seller hides the whole shop block. Otherwise the goods count picks the slots: 0
        // hides the goods row, 1 or 2 show that many slots, and 3 or more show three slots,
        // ignoring any goods after the third.
        if (TextUtils.isEmpty(MapUtils.getString(entity.getResultMap(), "seller"))) {
            haveShopLayout.setVisibility(View.GONE);
        } else {
            haveShopLayout.setVisibility(View.VISIBLE);
            if (MapUtils.getList(entity.getResultMap(), "goods").size() == 0) {
                shopLayout.setVisibility(View.GONE);
            } else {
                shopLayout.setVisibility(View.VISIBLE);
                if (MapUtils.getList(entity.getResultMap(), "goods").size() == 1) {
                    shopPriceLayout1.setVisibility(View.VISIBLE);
                    shopPriceLayout2.setVisibility(View.GONE);
                    shopPriceLayout3.setVisibility(View.GONE);
                    shopPrice1View.setText("\uFFE5" + MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(0), "shop_price"));
                    ImageLoader.loadThumbnail(this, MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(0), "thumb"), shopPriceIcon1);
                } else if (MapUtils.getList(entity.getResultMap(), "goods").size() == 2) {
                    shopPriceLayout1.setVisibility(View.VISIBLE);
                    shopPriceLayout2.setVisibility(View.VISIBLE);
                    shopPriceLayout3.setVisibility(View.GONE);
                    shopPrice1View.setText("\uFFE5" + MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(0), "shop_price"));
                    shopPrice2View.setText("\uFFE5" + MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(1), "shop_price"));
                    ImageLoader.loadThumbnail(this, MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(0), "thumb"), shopPriceIcon1);
                    ImageLoader.loadThumbnail(this, MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(1), "thumb"), shopPriceIcon2);
                } else if (MapUtils.getList(entity.getResultMap(), "goods").size() >= 3) {
                    shopPriceLayout1.setVisibility(View.VISIBLE);
                    shopPriceLayout2.setVisibility(View.VISIBLE);
                    shopPriceLayout3.setVisibility(View.VISIBLE);
                    shopPrice1View.setText("\uFFE5" + MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(0), "shop_price"));
                    shopPrice2View.setText("\uFFE5" + MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(1), "shop_price"));
                    shopPrice3View.setText("\uFFE5" + MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(2), "shop_price"));
                    ImageLoader.loadThumbnail(this, MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(0), "thumb"), shopPriceIcon1);
                    ImageLoader.loadThumbnail(this, MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(1), "thumb"), shopPriceIcon2);
                    ImageLoader.loadThumbnail(this, MapUtils.getString((Map) MapUtils.getList(entity.getResultMap(), "goods").get(2), "thumb"), shopPriceIcon3);
                }
            }
        }

    }


    @Override
    public void onDateReturn(NetEntity result) {
        // The list's own responses go to onNetResult instead, so the base class handling runs
        // first and the follow reply is handled below.
        super.onDateReturn(result);
        // Handles the follow or unfollow response, which followUser sends here.
        ApiClient.getInstance().handleResult(result, resultCode -> {
            // Closes the loading dialog that followUser opened, whatever the result.
            DialogHelper.getInstance().dismissLoading();
            if (resultCode == ResultCode.SUCCESS) {
                toast(MapUtils.getString(result.getResultMap(), "info"));
                // A successful follow adds 1. A successful unfollow subtracts 1 only when the
                // count is above 0, so it never goes negative; a count of 0 stays 0 and the text
                // is left as it was.
                if ("1".equals(followType)) {
                    followView.setVisibility(View.GONE);
                    nofollowView.setVisibility(View.VISIBLE);
                    fansCount = fansCount + 1;
                    fansNumView.setText(fansCount + "");
                } else {
                    followView.setVisibility(View.VISIBLE);
                    nofollowView.setVisibility(View.GONE);
                    if (fansCount > 0) {
                        fansCount = fansCount - 1;
                        fansNumView.setText(fansCount + "");
                    }
                }
            } else {
                toast(resultCode.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Nothing on the page responds until the profile has loaded, because every branch below
        // reads userEntity.
        if (userEntity == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.haveShopLayout) {
            Intent browserIntent = new Intent(this, BrowserActivity.class);
            browserIntent.putExtra("intent_string", MapUtils.getString(userEntity.getResultMap(), "seller_url"));
            startActivity(browserIntent);
        } else if (id == R.id.shopPriceLayout1) {
            Intent browserIntent = new Intent(this, BrowserActivity.class);
            // Goods indices 0 to 2 match the three price layouts. A layout is visible only when at
            // least that many goods exist.
            browserIntent.putExtra("intent_string", MapUtils.getString((Map) MapUtils.getList(userEntity.getResultMap(), "goods").get(0), "goods_url"));
            startActivity(browserIntent);
        } else if (id == R.id.shopPriceLayout2) {
            Intent browserIntent = new Intent(this, BrowserActivity.class);
            browserIntent.putExtra("intent_string", MapUtils.getString((Map) MapUtils.getList(userEntity.getResultMap(), "goods").get(1), "goods_url"));
            startActivity(browserIntent);
        } else if (id == R.id.shopPriceLayout3) {
            Intent browserIntent = new Intent(this, BrowserActivity.class);
            browserIntent.putExtra("intent_string", MapUtils.getString((Map) MapUtils.getList(userEntity.getResultMap(), "goods").get(2), "goods_url"));
            startActivity(browserIntent);
        } else if (id == R.id.followManLayout) {
            Intent followIntent = new Intent(this, MyFollowActivity.class);
            followIntent.putExtra("intent_string", MapUtils.getString(userEntity.getResultMap(), "follow_id"));
            // type 1 opens the follow list from the people count; type 2 below opens it from the
            // shop count. Both use the same follow_id.
            followIntent.putExtra("type", 1);
            startActivity(followIntent);
        } else if (id == R.id.followShopLayout) {
            Intent followIntent = new Intent(this, MyFollowActivity.class);
            followIntent.putExtra("intent_string", MapUtils.getString(userEntity.getResultMap(), "follow_id"));
            followIntent.putExtra("type", 2);
            startActivity(followIntent);
        } else if (id == R.id.fansLayout) {
            Intent fansIntent = new Intent(this, MyFansActivity.class);
            fansIntent.putExtra("intent_string", MapUtils.getString(userEntity.getResultMap(), "follow_id"));
            startActivity(fansIntent);
        } else if (id == R.id.followTv) {
            followType = "1";
            followChanged = true;
            followUser(followType);
        } else if (id == R.id.nofollowTv) {
            followType = "2";
            followChanged = true;
            followUser(followType);
        } else if (id == R.id.NavBar_LeftFirst) {
            // The caller receives RESULT_OK only when a follow or unfollow button was tapped
            // during this visit.
            if (followChanged) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (id == R.id.NavBar_RightFirst) {
            ShareManager.getInstance().share(this, MapUtils.getString(userEntity.getResultMap(), "share_name"), MapUtils.getString(userEntity.getResultMap(), "share_explain"),
                    MapUtils.getString(userEntity.getResultMap(), "share_image"), MapUtils.getString(userEntity.getResultMap(), "share_url"));
        }

    }


    /**
     * 关注/取关用户
     */
    public void followUser(String type) {
        // When checkLogin returns false, no loading dialog is shown and no request is sent. The
        // method reference routes the reply to onDateReturn, which closes the dialog.
        if (AccountManager.getInstance().checkLogin(this)) {
            DialogHelper.getInstance().showLoading(this);
            ApiClient.getInstance().follow("UserFollow", (AccountManager.getInstance().getUserId() + ""), MapUtils.getString(userEntity.getResultMap(), "follow_id"), "1", type, "", this::onDateReturn);
        }
    }

    /**
     * 滚动监听
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 滚动的时候拿到距离顶部的高度
     */
    @Override
    public void onScrollY(int height) {
        updateBarAlpha(height);
    }

    /**
     * 滚动的时候改变状态栏的透明度
     *
     * @param height 滚动的Y距离
     */
    private void updateBarAlpha(int height) {
        // Worked values: height 0 gives f = 1 and alpha 0; height 75 gives f = 0.5 and alpha 0.5;
        // height 150 gives alpha 1. Above 150 the bar color is set and alpha is fixed at 1.
        if (height > 150) {
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            bgView.setAlpha(1);
        } else if (height <= 150) {
            float f = (150 - height) * 1.0f / 150;
            bgView.setAlpha(1 - f);
        } else if (height == 0) {
            bgView.setAlpha(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are the two header views, so position 2 maps to adapter item 0.
        if (position < 2) {
            return;
        }

        Map<String, Object> obj = videoAdapter.getItem(position - 2);
        // Videos whose is_pwd is "1" open a password dialog for their id. All others go straight
        // to the player.
        if ("1".equals(MapUtils.getString(obj, "is_pwd"))) {
            DialogHelper.getInstance().showPasswordDialog(this, MapUtils.getString(obj, "id"), new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String object) {
                }
            });
        } else {
            try {
                // The player activity is looked up by class name at run time. If that class is
                // absent, the stack trace is printed and nothing opens.
                startActivity(new Intent(PersonalHomePageActivity.this, Class.forName("live.ui.activity.VideoPlayerActivity"))
                        .putExtra("intent_string", MapUtils.getString(obj, "id")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
