/*
 * Hosts four NVRItemPlayer tiles taken from an inflated layout, marks the first as current at
 * start, and moves the current marker to whichever tile is clicked.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;

/**
 * 2*2 video container player
 */

public class NVRPlayerLayout2 extends RelativeLayout implements View.OnClickListener {

    /**
     * Four slots, filled by initViews from fixed view ids in the inflated layout.
     */
    private NVRItemPlayer[] players = new NVRItemPlayer[4];

    private NVRItemPlayer currentPlayer;

    public NVRPlayerLayout2(Context context) {
        super(context);

        initViews(context);
    }

    public NVRPlayerLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public NVRPlayerLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Every constructor ends here, so each instance starts with four listening tiles and the first
     * marked current.
     */
    private void initViews(Context context) {
        ItemViewHolder viewHolder = ItemViewHolder.inflate(context, R.layout.layout_nvr_player, this);

        players[0] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player1);
        players[1] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player2);
        players[2] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player3);
        players[3] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player4);

        for (NVRItemPlayer videoPlayer : players) {
            videoPlayer.setOnClickListener(this);
        }

        currentPlayer = players[0];
        currentPlayer.markCurrent();
    }

    public NVRItemPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Only the tiles that do not match are reset, so the clicked tile is marked without being
     * reset first.
     */
    @Override
    public void onClick(View v) {
        for (NVRItemPlayer player : players) {
            // 改变item子控件的选中状态
            if (player.getId() == v.getId()) {
                currentPlayer = player;
                currentPlayer.markCurrent();
            } else {
                player.resetState();
            }
        }
    }

}
