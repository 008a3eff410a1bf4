/*
 * Shows product image strings in a pager with a thumbnail strip below it. The strip can be
 * reordered by dragging, through ItemTouchHelper and ItemTouchCallback on ThumbnailAdapter, and
 * tapping a thumbnail jumps the pager to it. The adapter calls back through ImageSelectListener:
 * setImages replaces the list and moves to a position, and onClick(int) only moves. A delete
 * button removes the current image but never the last one. The back icon returns the current list
 * under "intent_string" with RESULT_OK.
 */
package mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NewLineLayoutManager;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import commonbase.widget.NavBarType;

import java.util.ArrayList;
import java.util.List;

import mall.R;
import mall.adapter.ImagePagerAdapter;
import mall.adapter.ImageSelectListener;
import mall.adapter.ThumbnailAdapter;
import mall.callback.ItemTouchCallback;

/** 图片管理 */
public class GoodsImageActivity extends BaseActivity implements ImageSelectListener {

    /** widget */
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private CommonNavBar navBar;
    /** adapter */
    private ImagePagerAdapter imageAdapter;
    private ThumbnailAdapter thumbAdapter;
    /**
     * Passed to both adapters, read for counters and deletion, and returned to the caller.
     */
    ArrayList<String> imageList;
    /**
     * Updated by onPageSelected and used by delete to choose which image to remove. It starts at
     * 0.
     */
    int currentIndex;

    @Override
    protected int setContentById() {
        return R.layout.activity_goods_images;
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.draftsNavBar);
        navBar.setTitle(getString(R.string.Review_images));
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(navBarAction -> {
            if (navBarAction == NavBarPosition.LEFT_FIRST) {
                Intent data = new Intent();
                // The ArrayList is sent as a Serializable extra, and initData reads it back the
                // same way.
                data.putExtra("intent_string", imageList);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        viewPager = (ViewPager) viewUtils.getView(R.id.viewPager);
        recyclerView = (RecyclerView) viewUtils.getView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        imageList = (ArrayList<String>) getIntent().getSerializableExtra("intent_string");
        // The pager opens on page 0, so the counter starts at "1/n".
        viewUtils.setText(R.id.text, "1/" + imageList.size());
        imageAdapter = new ImagePagerAdapter(imageList, this);
        viewPager.setAdapter(imageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                viewUtils.setText(R.id.text, position + 1 + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        thumbAdapter = new ThumbnailAdapter(this, imageList);
        thumbAdapter.setListener(this);
        NewLineLayoutManager layoutManager = new NewLineLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(thumbAdapter);
        // Dragging thumbnails reorders them through ThumbnailAdapter.
        ItemTouchCallback callback = new ItemTouchCallback(thumbAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delIv) { //删除图片
            // At least one image must remain, so deleting the last one only shows a toast.
            if (imageList.size() > 1) {
                thumbAdapter.remove(imageList.get(currentIndex));
                imageAdapter.setData(imageList);
                // The counter reuses currentIndex. For example, deleting the third of five images
                // shows "3/4".
                viewUtils.setText(R.id.text, currentIndex + 1 + "/" + imageList.size());
            } else {
                toast("不能删除");
            }
        }
    }

    @Override
    public void setImages(List<String> images, int position) {
        // images must be an ArrayList, or this cast throws.
        imageList = (ArrayList<String>) images;
        imageAdapter.setData(imageList);
        // Passing false jumps to the page without smooth scrolling.
        viewPager.setCurrentItem(position, false);
        viewUtils.setText(R.id.text, position + 1 + "/" + imageList.size());
    }

    @Override
    public void onClick(int position) {
        viewPager.setCurrentItem(position, false);
        viewUtils.setText(R.id.text, position + 1 + "/" + imageList.size());
    }
}
