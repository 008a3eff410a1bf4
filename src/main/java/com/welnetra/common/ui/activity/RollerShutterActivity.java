/*
 * Displays a roller shutter whose image slides with a custom vertical slider and shows the slider
 * position as a percentage. A second seek bar is styled and set to zero. The Vertical_SeekBar
 * starts at 100 and reports each move to onSlideChanged, which shifts the image by the matching
 * share of its height.
 */
package com.welnetra.common.ui.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.VerticalSeekBar;
import com.welnetra.common.widget.Vertical_SeekBar;

public class RollerShutterActivity extends BaseActivity implements Vertical_SeekBar.OnSlideChangeListener {
    private CommonNavBar navBar;
    private Vertical_SeekBar verticalSeekBar;
    private ImageView curtainsImage;
    private TextView progressText;
    /**
     * Height of the curtains_updown drawable as decoded in initView; it scales every slider move.
     */
    private int imageHeight;
    private VerticalSeekBar seekBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_roller_shutter;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back ,R.drawable.nav_icon_setup,"WR100 卷帘");
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {

            }
        });
        seekBar = (VerticalSeekBar) viewFinder.getView(R.id.seekBar);
        seekBar.setOrientation(1);
        seekBar.setSelectColor(getResources().getColor(R.color.default_colorPrimary)); // 前景色
        seekBar.setUnSelectColor(getResources().getColor(R.color.seek_bar_progress)); // 背景色
        seekBar.setmInnerProgressWidth(8); // 进度条宽度
        seekBar.setThumbSize(21, 21); // 滑块尺寸
        seekBar.setThumb(R.drawable.curtains_btn_rogressbar); // 滑块背景
        progressText = (TextView) viewFinder.getView(R.id.tv_progress);
        curtainsImage = (ImageView) viewFinder.getView(R.id.iv_curtains_updown);

        seekBar.setProgress(0); // 初始化位置
        // Both the current and the maximum progress of this bar are zero.
        seekBar.setMaxProgress(0); // 最大值

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The decode fills options.outHeight, which is read on the next line.
        BitmapFactory.decodeResource(getResources(), R.drawable.curtains_updown, options);
        imageHeight = options.outHeight;

        //重写拖动滑块
        verticalSeekBar = (Vertical_SeekBar) viewFinder.getView(R.id.Vertical_SeekBar);
        verticalSeekBar.setProgress(100);
        verticalSeekBar.setOnSlideChangeListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSlideChanged(Vertical_SeekBar v, int number) {
        progressText.setText(number + "%");
        // Dividing by 100f keeps the per-percent step fractional. With a 250-pixel image, 40%
        // gives 40 * 2.5 = 100, so the image moves up 100 pixels; integer division would give 2
        // per percent and only 80.
        float z = number * (imageHeight / 100f);
        curtainsImage.setTranslationY(-z);
    }
}
