package commonbase.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norbenia.projectframe.view.DialogBuilder;
import com.norbenia.projectframe.util.MapUtil;
import com.youth.banner.Banner;
import com.youth.banner.a.b_2;
import com.lanmenex.commonbase.R;

import commonbase.ui.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Banner whose items open a screen chosen by change_type in a(pos).
 */
public class CommonBannerLayout extends LinearLayout implements b_2 {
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
        banner = (Banner) DialogBuilder.create(this.context, R.layout.layout_banner, this).getView(R.id.common_banner);
        //设置banner样式
        banner.e(1);
        //设置图片加载器
        banner.a(new BannerImageLoader(this));
        //设置自动轮播
        banner.a(true);
        //设置轮播时间
        banner.c(3000);
        //设置指示器位置
        banner.d(6);
        //设置点击事件监听
        banner.a(this);
    }

    /**
     * 设置轮播数据
     */
    public void setData(List<Map<String, Object>> data) {
        // An empty list keeps the current images and data. A null list throws
        // NullPointerException.
        if (data.isEmpty()) {
            return;
        }
        bannerData = data;
        //设置图片地址
        List<String> bannerImgs = new ArrayList<>();
        // One image per entry, even if pic is missing, so positions keep matching bannerData.
        for (Map<String, Object> map : data) {
            bannerImgs.add(MapUtil.getString(map, "pic"));
        }
        if (data.size() == 1) {
            // With one item, a(false) overrides the a(true) set in initBanner. Nothing here sets
            // it back for later, larger lists.
            banner.a(false);
        }
        banner.a(bannerImgs);
        banner.a();
    }

    @Override
    public void a(int pos) {
        Intent intent = null;
        String pid = "";
        // Types 1 and 3 open the browser with url and do nothing if it is empty. Types 2 and 4
        // pass item_id. Unknown types do nothing.
        switch (MapUtil.getString(bannerData.get(pos), "change_type")) {
            case "3":
            case "1"://外链
                pid = MapUtil.getString(bannerData.get(pos), "url");
                if (TextUtils.isEmpty(pid)) {
                    return;
                }
                intent = new Intent(context, BrowserActivity.class);
                break;
            case "2"://个人主页
                try {
                    // Looked up by name at runtime, so this module needs no compile-time
                    // dependency on it. If the class is missing, the error is logged and nothing
                    // opens.
                    intent = new Intent(context, Class.forName("mine.ui.activity.PersonalHomePageActivity"));
                    pid = MapUtil.getString(bannerData.get(pos), "item_id");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "4"://视频播放
                try {
                    intent = new Intent(context, Class.forName("live.ui.activity.VideoPlayerActivity"));
                    pid = MapUtil.getString(bannerData.get(pos), "item_id");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        if (intent != null) {
            // Every target reads its url or id from the same intent_string extra.
            intent.putExtra("intent_string", pid);
            context.startActivity(intent);
        }
    }
}
