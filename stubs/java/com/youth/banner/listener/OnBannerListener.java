// Stand-in for the youth banner library (com.youth.banner): a pager of the given images with a click listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
