/*
 * Lists the .jpg and .png files found in the public Pictures directory as a four-column grid split
 * into sections. A TextView pinned above the list shows the title of the current section.
 * loadPhotos rebuilds items from the file list, starting a new header section whenever characters
 * 8–9 of the thumbnail string change from the previous photo's. initData binds the adapter.
 * onResume reloads the files and hands them to the adapter. A scroll listener keeps the pinned
 * title in step with the list, and tapping a photo opens PhotosActivity with the full photo list
 * and the tapped index.
 */
package com.welnetra.common.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.AndroidUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PhotosAdapter;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.bean.VideoSection;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表Fragment
 */
public class PhotosFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private TextView headerView;
    /**
     * Height of the pinned title, cached on each scroll-state change. It stays 0 until the first
     * such change.
     */
    private float headerHeight;
    /**
     * Last first-visible adapter position seen by the scroll listener. It can point at a photo as
     * well as at a header.
     */
    private int currentHeaderIndex = 0;

    private PhotosAdapter photosAdapter;
    /**
     * Flat adapter list of header and photo sections. loadPhotos clears and refills this same
     * object, which is then handed to the adapter again.
     */
    private List<VideoSection> items;
    /**
     * Photo files in the order the file listing returned them. The click handler finds positions
     * in this list.
     */
    private ArrayList<VideoBean> videos;

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recycler_view);
        headerView = (TextView) viewHolder.getView(R.id.tv_head);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photos_fragment;
    }

    @Override
    protected void initData() {
        // Must exist before loadPhotos, which clears it before refilling it.
        items = new ArrayList<>();

        loadPhotos();

        // If no photos were found, the adapter stays null and setup stops here. onResume then
        // retries initData.
        if (items == null || items.size() == 0) {
            viewHolder.setVisible(R.id.empty_layout, true);
            EmptyLayout emptyLayout = (EmptyLayout) viewHolder.getView(R.id.empty_layout);
            emptyLayout.setType(EmptyLayout.EmptyType.NO_PIC_DATA);
            return;
        }
        // Index 0 is a header whenever items is non-empty, because loadPhotos adds one for the
        // first photo.
        headerView.setText(items.get(0).header);

        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        photosAdapter = new PhotosAdapter(items);
        recyclerView.setAdapter(photosAdapter);

        setupScrollListener();

        photosAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (AndroidUtils.isFastClick()) return;
            // Header taps are ignored. The index sent is the position in videos, not in items,
            // because items also holds headers. Example: with items [h, p0, p1, h, p2], tapping
            // position 4 sends index 2.
            if (!items.get(position).isHeader) {
                Intent intent = new Intent(getActivity(), PhotosActivity.class);
                intent.putExtra("index", videos.indexOf(items.get(position).t));
                intent.putParcelableArrayListExtra("data", videos);

                View imageView = view.findViewById(R.id.iv_photo);
                // The shared-element transition on the photo view is used only on API 22 and
                // above. Older versions start the activity without it.
                if (android.os.Build.VERSION.SDK_INT >= 22) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, getString(R.string.shared_elements));
                    ContextCompat.startActivity(getActivity(), intent, options.toBundle());
                } else startActivity(intent);
            }
        });
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                headerHeight = headerView.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (items == null || items.size() == 0) return;
                // While the tracked position is a header that is on screen, the pinned title is
                // pushed up by as much as the header's top falls short of headerHeight. Example:
                // headerHeight 60 and top 20 give setY(-40), and any top of 60 or more gives 0.
                if (currentHeaderIndex < items.size() && items.get(currentHeaderIndex).isHeader) {
                    View header = gridLayoutManager.findViewByPosition(currentHeaderIndex);
                    if (header != null) {
                        if (headerHeight <= header.getTop()) {
                            headerView.setY(0);
                        } else if (headerHeight > header.getTop()) {
                            headerView.setY(-(headerHeight - header.getTop()));
                        }
                    }
                }
                // When the first visible position changes, a header there sets the title.
                // Scrolling down onto a photo keeps the title already shown. The title's offset is
                // then reset to 0.
                if (currentHeaderIndex != gridLayoutManager.findFirstVisibleItemPosition()) {
                    currentHeaderIndex = gridLayoutManager.findFirstVisibleItemPosition();
                    if (items == null || items.size() == 0) return;
                    if (items.get(currentHeaderIndex).isHeader) {
                        headerView.setText(items.get(currentHeaderIndex).header);
                    } else if (dy < 0) {
                        // Scrolling up onto a photo takes the title of the nearest header before
                        // it. Index 0 is always a header, so this never reads index -1.
                        int i = currentHeaderIndex - 1;
                        while (!items.get(i).isHeader) i--;
                        headerView.setText(items.get(i).header);
                    }
                    headerView.setY(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means initData stopped early for lack of photos, so the full setup is
        // retried. Otherwise only the data is reloaded and handed to the adapter.
        if (photosAdapter == null) {
            initData();
            return;
        }
        loadPhotos();
        photosAdapter.setNewData(items);
    }

    private void loadPhotos() {
        items.clear();
        // The result's order drives the sectioning, because each photo is compared only with the
        // one before it.
        videos = FileUtils.listVideos(FileUtils.getFilePath(Environment.DIRECTORY_PICTURES), ".jpg", ".png");
        if (videos != null && videos.size() > 0) {
            viewHolder.setVisible(R.id.empty_layout, false);
            for (int i = 0; i < videos.size(); i++) {
                VideoBean photo = videos.get(i);
                // The first photo always starts a header. After that, a header starts whenever
                // substring(8, 10) of the thumbnail differs from the previous photo's. The
                // header's title is that photo's whole thumbnail string.
                if (i == 0 || !photo.getThumbnail().substring(8, 10).equals(videos.get(i - 1).getThumbnail().substring(8, 10))) {
                    VideoSection header = new VideoSection(true, photo.getThumbnail());
                    items.add(header);
                }
                VideoSection section = new VideoSection(photo);
                items.add(section);
            }
        } else {
            viewHolder.setVisible(R.id.empty_layout, true);
            EmptyLayout emptyLayout = (EmptyLayout) viewHolder.getView(R.id.empty_layout);
            emptyLayout.setType(EmptyLayout.EmptyType.NO_PIC_DATA);
        }
    }

}
