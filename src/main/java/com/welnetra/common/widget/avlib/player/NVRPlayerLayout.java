/*
 * Pages a set of NVRItemPlayer tiles through a view pager, where each page is a square GridLayout
 * of perPageCount tiles. setVideoList creates one tile per connection. rebuildPages then sizes the
 * page array, fills the grids in list order and installs a fresh GridPagerAdapter. setVideoList
 * must run before setVideoNumber or rebuildPages, because both read the players array. Clicks on
 * any tile come back to onClick, which moves the current-tile marker, while onPageChanged and
 * playCurrentPage start and stop the tiles of a page after short Handler delays.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.adapter.GridPagerAdapter;
import com.welnetra.common.widget.CustomViewPager;
import com.welnetra.common.widget.media.bean.ConnectParams;

import java.util.ArrayList;

public class NVRPlayerLayout extends CustomViewPager implements View.OnClickListener {

    private Context context;

    /**
     * Page index recorded by onPageChanged; playCurrentPage acts on this value, not on its own
     * argument.
     */
    private int currentPage;

    /**
     * Position in players of the tile last clicked; getCurrentPage derives a page from it.
     */
    private int currentIndex;

    private NVRItemPlayer currentPlayer;

    private NVRItemPlayer[] players;

    private int videoCount = 4;

    private int perPageCount = 4;

    private int pageCount = 1;

    private GridLayout[] layouts;

    private GridPagerAdapter adapter;

    public enum VideoCount {
        ONE, FOUR
    }

    public NVRPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public NVRPlayerLayout(Context context) {
        super(context);
        initContext(context);
    }

    private void initContext(Context context){
        this.context = context;
    }

    /**
     * Makes the grid square: rows and columns both take the integer square root, so 4 gives 2 by
     * 2, 1 gives 1 by 1 and 9 gives 3 by 3.
     */
    private void setupGrid(GridLayout layout, int childCount) {
        layout.setOrientation(GridLayout.HORIZONTAL);
        int count = (int)Math.sqrt(childCount);
        layout.setRowCount(count);
        layout.setColumnCount(count);
    }

    /**
     * Sizes one tile for a grid of size cells over a 16:9 area as wide as the screen, where ratio
     * * 5 is the sum of the 5-pixel left and right margins across one row. For size 4 on a
     * 1080-pixel screen the area is 607 high and ratio is 4, so each tile is (1080-20)/2 = 530 by
     * (607-20)/2 = 293 pixels.
     */
    private void layoutPlayer(NVRItemPlayer player, int size) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = screenWidth * 9 / 16;
        double ratio = Math.sqrt(size) * 2;
        int width = (int) ((screenWidth - ratio * 5) / Math.sqrt(size));
        int height = (int) ((screenHeight - ratio * 5) / Math.sqrt(size));

        GridLayout.LayoutParams params1 = new GridLayout.LayoutParams(new RelativeLayout.LayoutParams(width, height));
        params1.setMargins(5, 5, 5, 5);
        player.setLayoutParams(params1);
    }

    /**
     * Resets every tile, then stops and shows the default image on tiles whose connection is
     * flagged to play while showingDefaultImage is set.
     */
    public void restartPlaying() {
        if(players==null){
            return;
        }
        for (int i = 0; i < players.length; i++) {
            NVRItemPlayer nvrItemPlayer = players[i];
            nvrItemPlayer.resetState();
            if (nvrItemPlayer.getDeviceVideo().IsPlay() && nvrItemPlayer.showingDefaultImage) {
                nvrItemPlayer.stopAndShowDefault();
            }
        }
    }

    /**
     * Stops each playing tile on the grid at currentPage, 50 ms later. The page argument only
     * matters for the early return when it and currentPage are both 0; a currentPage at or past
     * pageCount, or no grids yet, also returns.
     */
    public void playCurrentPage(int page){
        if(page==0&&currentPage==0){
            return;
        }
        if(currentPage>=pageCount){
            return;
        }
        if(layouts==null){
            return;
        }
        for (int i = 0; i < perPageCount; i++) {
            NVRItemPlayer nvrItemPlayer = (NVRItemPlayer) layouts[currentPage].getChildAt(i);
            if (nvrItemPlayer != null) {
                if (nvrItemPlayer.getDeviceVideo().IsPlay()) {
                    new Handler().postDelayed(() -> nvrItemPlayer.stopAndShowDefault(),50);
                }
            }
        }
    }

    /**
     * pageCount is ceil(videoCount / perPageCount), plus one extra page when perPageCount is 9;
     * for example, 6 tiles at 4 per page give 2 pages. Existing grids are reused, and new ones are
     * created only for empty slots.
     */
    public void rebuildPages() {
        pageCount = (int) Math.ceil((double) videoCount / (double) perPageCount);
        if (perPageCount == 9) {
            pageCount++;
        }
        // Every grid is emptied first because an Android view can have only one parent, so
        // re-adding a tile still held by an old grid would throw. Grids cut off when the array
        // shrinks are emptied too, which frees their tiles.
        if(layouts!=null){
            for(GridLayout gridLayout:layouts){
                if(gridLayout!=null){
                    gridLayout.removeAllViews();
                }
            }
            if(pageCount>layouts.length){
                GridLayout[] newArr = new GridLayout[pageCount];
                System.arraycopy(layouts,0,newArr,0,layouts.length);
                layouts = newArr;
            }else if(pageCount<layouts.length){
                GridLayout[] newArr = new GridLayout[pageCount];
                System.arraycopy(layouts,0,newArr,0,pageCount);
                layouts = newArr;
            }
        }else {
            layouts = new GridLayout[pageCount];
        }
        for (int pIndex = 0; pIndex < layouts.length; pIndex++) {
            if(layouts[pIndex]==null){
                layouts[pIndex] = new GridLayout(context);
            }
            setupGrid(layouts[pIndex], perPageCount);
            // Tile pIndex * perPageCount + j goes into cell j, and the last page stops early when
            // the tiles run out.
            for (int j = 0; j < perPageCount; j++) {
                if (pIndex * perPageCount + j >= players.length) {
                    break;
                }
                layoutPlayer(players[pIndex * perPageCount + j], perPageCount);
                layouts[pIndex].addView(players[pIndex * perPageCount + j],j);
            }
        }
        adapter = new GridPagerAdapter(layouts);
        setAdapter(adapter);
    }

    /**
     * Replaces all tiles. Ids are i + 100 so that onClick can match a clicked view back to its
     * tile. The list must be non-empty, since the first tile is read after the rebuild and marked
     * current.
     */
    public void setVideoList(ArrayList<ConnectParams> deviceVideos) {
        videoCount = deviceVideos.size();
        players = new NVRItemPlayer[videoCount];
        for (int i = 0; i < players.length; i++) {
            players[i] = new NVRItemPlayer(context);
            players[i].setId(i + 100);
            players[i].setDeviceVideo(deviceVideos.get(i));
            players[i].setOnClickListener(this);
        }

        rebuildPages();
        currentPlayer = players[0];
        currentPlayer.markCurrent();
    }

    /**
     * Records the page, then 200 ms later calls playDeviceVideo on each tile of that page whose
     * connection is flagged to play and which is not showing its default image.
     */
    public void onPageChanged(int page) {
        currentPage = page;
        if (layouts == null) {
            return;
        }
        for (int i = 0; i < perPageCount; i++) {
            NVRItemPlayer nvrItemPlayer = (NVRItemPlayer) layouts[page].getChildAt(i);
            if (nvrItemPlayer != null) {
                if (nvrItemPlayer.getDeviceVideo().IsPlay() && !nvrItemPlayer.showingDefaultImage) {
                    new Handler().postDelayed(() -> nvrItemPlayer.playDeviceVideo(), 200);
                }

            }
        }
    }

    /**
     * Page holding the clicked tile, equal to currentIndex / perPageCount. With 4 per page, index
     * 3 gives 4 % 4 == 0, so 4/4 - 1 = 0; index 4 gives 5/4 = 1.
     */
    public int getCurrentPage() {
        if (perPageCount > 1) {
            return (currentIndex + 1) % perPageCount == 0 ? ((currentIndex + 1) / perPageCount - 1) : (currentIndex + 1) / perPageCount;
        }
        return currentIndex;
    }

    public NVRItemPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public int getPageNumber() {
        return pageCount;
    }

    /**
     * Any perPageCount other than 1, including 9, reports FOUR.
     */
    public VideoCount getVideoNumber() {
        return perPageCount == 1 ? VideoCount.ONE : VideoCount.FOUR;
    }

    /**
     * Resets every tile and marks the one whose id equals the clicked view's. Ids from
     * setVideoList are distinct, so at most one tile becomes current and currentIndex follows it.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < players.length; i++) {
            NVRItemPlayer nvrItemPlayer = players[i];
            nvrItemPlayer.resetState();

            if (nvrItemPlayer.getId() == v.getId()) {
                currentPlayer = nvrItemPlayer;
                currentIndex = i;
                nvrItemPlayer.markCurrent();
            }
        }
    }

    /**
     * Changes tiles per page and rebuilds; currentPage and currentIndex keep their old values.
     */
    public void setVideoNumber(VideoCount n) {
        switch (n) {
            case ONE:
                perPageCount = 1;
                rebuildPages();
                break;
            case FOUR:
                perPageCount = 4;
                rebuildPages();
                break;
        }
    }

}
