/*
 * Pages photos for PhotosActivity. Each page inflates an ImageView, loads the VideoBean path into
 * it and joins the activity's shared-element transition. A page's first pre-draw starts the
 * postponed enter transition, and tapping a photo runs the return transition to finish the
 * activity. The context must be a PhotosActivity, or both casts throw ClassCastException.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.util.ImageLoader;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<VideoBean> videoList;

    public PhotoPagerAdapter(Context context, ArrayList<VideoBean> videoList, int ss){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videoList = videoList;
    }

    //当ViewPage页面被滑出后 调用的删除页面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    //获取界面的总个数
    @Override
    public int getCount() {
        return videoList.size();
    }

    //当创建完要显示的ViewPage时 调用的方法，一般在这写要显示的控件view
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The layout root is cast straight to ImageView, so it must be one; inflating with a null
        // parent gives no layout params from the container.
        final View myView = inflater.inflate(R.layout.image_item, null);
        final ImageView imageView=(ImageView)myView;
        ImageLoader.loadImageUrl(imageView, videoList.get(position).getPath());
        container.addView(myView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotosActivity)context).supportFinishAfterTransition();
            }
        });
        // Registered on myView but removed through imageView, which is the same object, so it runs
        // once per page. Returning true lets that first frame draw.
        myView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((PhotosActivity)context).supportStartPostponedEnterTransition();
                        return true;
                    }
                });

        return myView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all photo pages.
        return POSITION_NONE;
    }

    //判断从createView返回的是view还是key
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
