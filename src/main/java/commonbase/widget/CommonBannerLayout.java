/*
 * Shows server-supplied items as an auto-playing image carousel and opens a screen when an item is
 * tapped. setData keeps the item maps and hands their "pic" values to the Banner in the same
 * order, so a click position indexes straight back into bannerData. The tap handler picks the
 * target activity and passes the chosen url or item_id as the "intent_string" extra.
 */
package commonbase.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.MapUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.lanmenex.commonbase.R;
import com.welnetra.common.ui.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Banner whose items open a screen chosen by change_type in OnBannerClick(pos).
 */
public class CommonBannerLayout extends LinearLayout implements OnBannerListener {
    private Banner banner;
    private List<Map<String, Object>> bannerData;
    Context context;

    public CommonBannerLayout(Context context) {
        super(context);
        this.context = context;
        initBanner();
    }

    public CommonBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBanner();
    }

    public CommonBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBanner();
    }

    private void initBanner() {
        // Inflates layout_banner into this layout and configures the Banner once: auto play, 3000
        // ms between slides, and this layout as the click listener.
        banner = (Banner) ItemViewHolder.create(this.context, R.layout.layout_banner, this).getView(R.id.common_banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader(this));
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        //设置点击事件监听
        banner.setOnBannerListener(this);
    }

    /**
     * 设置轮播数据
     */
    public void setData(List<Map<String, Object>> data) {
        // data must be non-null. An empty list returns early and leaves any earlier items and
        // images in place.
        if (data.isEmpty()) {
            return;
        }
        bannerData = data;
        //设置图片地址
        List<String> bannerImgs = new ArrayList<>();
        for (Map<String, Object> map : data) {
            bannerImgs.add(MapUtils.getString(map, "pic"));
        }
        if (data.size() == 1) {
            // With one item, isAutoPlay(false) overrides the isAutoPlay(true) set in initBanner. Nothing here sets
            // it back for later, larger lists.
            banner.isAutoPlay(false);
        }
        banner.setImages(bannerImgs);
        banner.start();
    }

    @Override
    public void OnBannerClick(int pos) {
        Intent intent = null;
        String pid = "";
        // Both "3" and "1" open BrowserActivity with the item's url; an empty url cancels the tap.
        switch (MapUtils.getString(bannerData.get(pos), "change_type")) {
            case "3":
            case "1"://外链
                pid = MapUtils.getString(bannerData.get(pos), "url");
                if (TextUtils.isEmpty(pid)) {
                    return;
                }
                intent = new Intent(context, BrowserActivity.class);
                break;
            case "2"://个人主页
                try {
                    // The personal page ("2") and video player ("4") activities are loaded by
                    // class name and get the item's item_id. If a class is not found, intent stays
                    // null and the tap does nothing.
                    intent = new Intent(context, Class.forName("mine.ui.activity.PersonalHomePageActivity"));
                    pid = MapUtils.getString(bannerData.get(pos), "item_id");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "4"://视频播放
                try {
                    intent = new Intent(context, Class.forName("live.ui.activity.VideoPlayerActivity"));
                    pid = MapUtils.getString(bannerData.get(pos), "item_id");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        // A change_type not listed above also leaves intent null, so nothing starts.
        if (intent != null) {
            intent.putExtra("intent_string", pid);
            context.startActivity(intent);
        }
    }
}
