/*
 * Lists local .mp4 files from the movies directory in a 4-column grid grouped under headers, and
 * opens a tapped video in VideoActivity with a shared-element transition. loadVideos reads the
 * files, sets each one's duration text and rebuilds the shared dataList through fillList. initData
 * creates the grid and adapter when there is data, and onResume reloads into the existing adapter.
 * The empty layout is shown whenever no sections were built.
 */
package com.welnetra.common.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VideosAdapter;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.bean.VideoSection;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.ui.activity.VideoActivity;
import com.welnetra.common.widget.EmptyLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频
 */

public class VideosFragment extends BaseFragment {

    /**
     * Flat list of header and video sections in display order. The same list object is reused
     * across reloads, so the adapter and the click handler index into it.
     */
    private List<VideoSection> dataList;
    private RecyclerView recyclerView;
    private VideosAdapter adapter;
    private ArrayList<VideoBean> videoList;

    /**
     * Inserts a header before the first video and before each video whose thumbnail string differs
     * from the previous one's in characters 8 and 9. For example, three videos whose characters
     * 8–9 are "05", "05", "06" give header, video, video, header, video.
     */
    private void fillList(List<VideoBean> videoList) {
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                VideoBean dateBean = videoList.get(i);
                // Only neighbouring items are compared, so two non-adjacent videos with the same
                // key get separate headers. Every thumbnail string must be at least 10 characters
                // long, or substring throws.
                if (i == 0 || !dateBean.getThumbnail().substring(8, 10).equals(videoList.get(i - 1).getThumbnail().substring(8, 10))) {
                    VideoSection header = new VideoSection(true, dateBean.getThumbnail());
                    dataList.add(header);
                }
                VideoSection section = new VideoSection(dateBean);
                dataList.add(section);
            }
        }
        if (dataList == null || dataList.size() == 0) {
            viewHolder.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHolder.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyType.NO_VIDEO_DATA);
        } else {
            viewHolder.setVisible(R.id.empty_layout, false);
        }
    }

    private void loadVideos() {
        // Clearing first makes a reload replace the sections rather than append to them.
        dataList.clear();
        videoList = FileUtils.listVideos(FileUtils.getFilePath(Environment.DIRECTORY_MOVIES), ".mp4");
        if (null != videoList && !videoList.isEmpty()) {
            for (VideoBean videoItem : videoList) {
                // A separate MediaPlayer is prepared for each file only to read its duration. It
                // is released in finally even when setDataSource or prepare throws IOException; in
                // that case this loop does not set that video's date text.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(videoItem.getPath());
                    mediaPlayer.prepare();
                    videoItem.setDateText(DateUtils.formatDuration(String.valueOf(mediaPlayer.getDuration())));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mediaPlayer.release();
                }
            }
        }
        // Also reached with a null or empty list, which leaves dataList empty so the empty layout
        // is shown.
        fillList(videoList);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recycler_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.videos_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only if initData found videos; otherwise initData runs again so
        // videos added since then get the grid.
        if (adapter == null) {
            initData();
            return;
        }
        // With an adapter present, videos are reloaded into the same dataList and handed back to
        // it, so files added or removed since the last load appear.
        loadVideos();
        adapter.setNewData(dataList);
    }

    @Override
    protected void initData() {
        dataList = new ArrayList<>();
        loadVideos();
        if (dataList == null || dataList.size() == 0) {
            viewHolder.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHolder.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyType.NO_VIDEO_DATA);
        } else {
            viewHolder.setVisible(R.id.empty_layout, false);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            adapter = new VideosAdapter(dataList);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener((quickAdapter, view, item) -> {
                // Rapid repeat taps are ignored.
                if (AndroidUtils.isFastClick()) {
                    return;
                }
                // Header items do nothing on tap. For a video item, its VideoBean (the section's
                // t) goes in the "data" extra, and its iv_photo view is shared with VideoActivity
                // under the shared_elements transition name.
                if (!dataList.get(item).isHeader) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("data", dataList.get(item).t);
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                    view.findViewById(R.id.iv_photo),
                                    getString(R.string.shared_elements));
                    ContextCompat.startActivity(getActivity(), intent, options.toBundle());
                }
            });
        }
    }
}
