/*
 * Pages through a list of ImageItem full screen, shows a "position/total" counter, and lets the
 * user make the shown image the store cover. The list, the start position, the current cover URL
 * ("Conver") and the seller id ("intent_string") come from the intent. The R.id.text control is
 * hidden while the shown image is already the cover. setCover sends "SaveStoreInfo" with
 * "seller_cover" and the image URL, and on SUCCESS records the new cover. Back always returns the
 * cover under "Conver" with RESULT_OK.
 */
package mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.BaseActivity;

import java.util.ArrayList;

import mall.R;
import mall.adapter.ImagePagerAdapter;
import mall.bean.ImageItem;

/** 查看图片 */
public class FullScreenImageActivity extends BaseActivity {

    /** widget */
    private ViewPager viewPager;
    ArrayList<ImageItem> images;
    /**
     * Follows onPageSelected, and chooses the image that setCover sends.
     */
    int currentPosition;
    private ImagePagerAdapter adapter;
    private String sellerId;
    String cover = "";

    @Override
    protected int setContentById() {
        return R.layout.activity_full_screen_image;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageUrlList");
        currentPosition = getIntent().getIntExtra("position", 0);
        cover = getIntent().getStringExtra("Conver");
        sellerId = getIntent().getStringExtra("intent_string");
        // Only the starting page is compared here. Later pages are handled in onPageSelected.
        if (cover.equals(images.get(currentPosition).getUrl())) {
            viewUtils.setVisible(R.id.text, false);
        }
        adapter = new ImagePagerAdapter(images, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // The counter is 1-based: position 0 of 4 images shows "1/4".
        viewUtils.setText(R.id.textNum, currentPosition + 1 + "/" + images.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                viewUtils.setText(R.id.textNum, position + 1 + "/" + images.size());
                // With no cover set, page changes leave the control's visibility as it is.
                if (!TextUtils.isEmpty(cover)) {
                    if (cover.equals(images.get(position).getUrl())) {
                        viewUtils.setVisible(R.id.text, false);
                    } else {
                        viewUtils.setVisible(R.id.text, true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.text) {
            setCover();
        }
    }

    public void setCover() {
        showLoding();
        // The URL is taken from the page shown when the request is sent.
        ApiClient.getInstance().request("SaveStoreInfo", sellerId, "", "seller_cover", images.get(currentPosition).getUrl(), entity -> {
            ApiClient.getInstance().parseResult(entity, resultCode -> {
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    viewUtils.setVisible(R.id.text, false);
                    // Stores the new cover so that later page changes and the returned result use
                    // it.
                    cover = images.get(currentPosition).getUrl();
                    toast("设置封面成功");
                } else {
                    toast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with the current cover even when it was not changed.
        finishWithCover();

    }

    public void finishWithCover() {
        Intent data = new Intent();
        data.putExtra("Conver", cover);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
