/*
 * Lays out the camera players as pages of a pager, each page a square GridLayout of 1 or 4
 * players. setCameras must run first, since it creates one PureVideoPlayer per camera.
 * setVideoNumber sets the number per page and calls rebuildPages, which fills the grids and
 * installs a new GridPagerAdapter. playPage starts the players on one page and passes them pwdList
 * and pwdListener; stopPage and stopAll stop them. currentPage, written by playPage, tells
 * stopPage which grid to stop.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GridPagerAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GridPlayerLayout extends CustomViewPager {

    /**
     * One player per camera, in the order given to setCameras; rebuildPages and stopAll need it to
     * be set.
     */
    private PureVideoPlayer[] players;

    private int videoCount = 4;      // total number of video
    private int videosPerPage = 4;   // number of video per page
    private int pageCount = 1;

    /**
     * Handed to every started player's loadDevicePwd in playPage; setPWDList replaces it.
     */
    private Map<String, Map<String, Object>> pwdList = new HashMap<>();

    public enum VideoNumber {
        ONE,
        FOUR
    }

    /**
     * One GridLayout per page; rebuildPages keeps existing ones and creates only missing slots.
     */
    private GridLayout[] rowLayouts;
    private Context context;

    private GridPagerAdapter pagerAdapter;

    public GridPlayerLayout(Context context) {
        super(context);
        initContext(context);
    }

    public GridPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    // configure grid layout
    private void configureGrid(GridLayout gridLayout, int perPageCount) {
        gridLayout.setOrientation(GridLayout.HORIZONTAL);
        // The per-page count is assumed to be square: 4 gives a 2×2 grid, 1 gives 1×1.
        int maxColums = (int) Math.sqrt(perPageCount);

        gridLayout.setRowCount(maxColums);
        gridLayout.setColumnCount(maxColums);
    }

    private void sizePlayer(PureVideoPlayer gPlayer, int surplus) {
        double divide = 2;
        // Every player gets half the pager's height and a 16:9 width, e.g. a height of 800 gives
        // 400 × 711; before layout getHeight() is 0, so the size is 0.
        int height = (int) (getHeight() / divide);
        int width = height * 16 / 9;
        LogUtils.log("height " + width + "  " + height);

        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(width,
                height);
        GridLayout.LayoutParams gLayoutParams = new GridLayout.LayoutParams(rLayoutParams);

        gPlayer.setLayoutParams(gLayoutParams);
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            players[i].stopPlayback();
        }
    }

    private int currentPage;

    public void stopPage(int page) {
        // Players are taken from currentPage, the page last given to playPage; page is used only
        // in this early return.
        if (page == 0 && currentPage == 0) {
            return;
        }
        // Guards against a currentPage that no longer exists after a rebuild to fewer pages.
        if (currentPage >= pageCount) {
            return;
        }
        for (int i = 0; i < videosPerPage; i++) {
            BaseVideoPlayer player = (PureVideoPlayer) rowLayouts[currentPage].getChildAt(i);
            if (player != null) {
                player.stopPlayback();
            }
        }
    }

    //根据一页的数目重新分配页面
    public void rebuildPages() {
        // e.g. 6 cameras at 4 per page give ceil(1.5) = 2 pages; 0 cameras give 0.
        pageCount = (int) Math.ceil((double) videoCount / videosPerPage);

        if (videosPerPage == 9) {
            pageCount += 1;
        }

        if (rowLayouts != null) {
            // Players are detached from their old grids first, because a view with a parent cannot
            // be added to another one.
            for (GridLayout layout : rowLayouts) {
                if (layout != null) {
                    layout.removeAllViews();
                }
            }
            int length = rowLayouts.length;
            // Growing keeps the old grids and leaves new slots null for the loop below; shrinking
            // drops the trailing grids.
            if (pageCount > length) {
                GridLayout[] newRows = new GridLayout[pageCount];
                System.arraycopy(rowLayouts, 0, newRows, 0, rowLayouts.length);
                rowLayouts = newRows;

            } else if (pageCount < length) {
                GridLayout[] newRows = new GridLayout[pageCount];
                System.arraycopy(rowLayouts, 0, newRows, 0, pageCount);

                rowLayouts = newRows;
            }
        } else {
            rowLayouts = new GridLayout[pageCount];
        }

        for (int i = 0; i < rowLayouts.length; i++) {
            if (rowLayouts[i] == null) {
                rowLayouts[i] = new GridLayout(context);
            }
            configureGrid(rowLayouts[i], videosPerPage);
            for (int j = 0; j < videosPerPage; j++) {
                // Player index is page × perPage + slot, e.g. page 1, slot 2 at 4 per page is
                // player 6; the loop stops at the last player.
                if (i * videosPerPage + j < players.length) {
                    sizePlayer(players[i * videosPerPage + j], videosPerPage);
                    rowLayouts[i].addView(players[i * videosPerPage + j], j);
                } else {
                    break;
                }
            }
        }
        // A new adapter is set on every rebuild, so the pager shows the regrouped grids.
        pagerAdapter = new GridPagerAdapter(rowLayouts);
        setAdapter(pagerAdapter);
    }


    public void setCameras(ArrayList<CameraBean> info) {
        videoCount = info.size();
        players = new PureVideoPlayer[videoCount];
        for (int i = 0; i < players.length; i++) {
            players[i] = new PureVideoPlayer(context);
            players[i].setCamera(info.get(i));
        }
    }

    public void playPage(int page, boolean explicit) {
        // Recorded so that stopPage later stops this page.
        currentPage = page;
        for (int i = 0; i < videosPerPage; i++) {
            PureVideoPlayer player = (PureVideoPlayer) rowLayouts[page].getChildAt(i);
            if (player != null) {
                // A camera state of "0" shows the offline message instead of starting playback.
                if ("0".equals(player.getCamera().getCameraState())) {
                    player.showError(context.getString(R.string.camera_offline_help), "", false);
                } else {
                    // Shows the controls and starts the hide countdown before the password is
                    // loaded.
                    player.onVideoClick();
                    player.setPwdListener(pwdListener);
                    player.loadDevicePwd(explicit, pwdList);
                }
            }
        }
    }

    public int getPageNumber() {
        return pageCount;
    }

    public VideoNumber getVideoNumber() {
        // Any per-page count other than 1 is reported as FOUR.
        return videosPerPage == 1 ? VideoNumber.ONE :
                videosPerPage == 4 ? VideoNumber.FOUR : VideoNumber.FOUR;
    }

    public void setPWDList(Map<String, Map<String, Object>> userList) {
        this.pwdList = userList;
    }

    private PureVideoPlayer.PasswordListener pwdListener;

    public void setPwdListener(PureVideoPlayer.PasswordListener listener) {
        pwdListener = listener;
    }

    public void setVideoNumber(VideoNumber number) {
        // Each case sets the per-page count and regroups the players straight away, so setCameras
        // must already have run.
        switch (number) {
            case ONE:
                videosPerPage = 1;
                rebuildPages();
                break;
            case FOUR:
                videosPerPage = 4;
                rebuildPages();
                break;
            default:

                break;
        }
    }

}
