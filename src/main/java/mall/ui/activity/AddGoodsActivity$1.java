package mall.ui.activity;

import android.support.v4.view.ViewPager;

import mall.R;

class AddGoodsActivity$1 implements ViewPager.OnPageChangeListener {
    final AddGoodsActivity activity;

    AddGoodsActivity$1(AddGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int i) {
        // The position is zero-based, so page 0 shows "1/n". currentImageIndex is reused when the
        // image list is replaced.
        activity.viewUtils.setText(R.id.imageNum, i + 1 + "/" + activity.images.size());
        activity.currentImageIndex = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }
}
