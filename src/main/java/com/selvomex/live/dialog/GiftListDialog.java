/*
 * Shows the live room's product list as a bottom sheet half the screen high. The constructor reads
 * the goods held in LiveStore. When there are goods, it fills a reversed RecyclerView through
 * GiftAdapter; when there are none, it shows the empty-state image and text instead. The manage
 * label sends the current goods ids to SelectLiveProductActivity for a result under the caller's
 * request code, then closes the sheet. Cancelling calls the caller's listener, and every dismiss
 * asks the adapter, when one exists, to save its goods.
 */
package com.selvomex.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.util.LogUtils;
import com.selvomex.live.LiveStore;
import com.selvomex.live.R;
import com.selvomex.live.activity.SelectLiveProductActivity;
import com.selvomex.live.adapter.GiftAdapter;
import com.selvomex.live.bean.GoodBean;

import java.util.ArrayList;
import java.util.List;

public class GiftListDialog extends Dialog {

    private GiftAdapter adapter;
    /**
     * Called only from cancel(), that is, on the back key or an outside touch, and not on a plain
     * dismiss.
     */
    private OnCancelListener cancelListener;

    public interface OnCancelListener {
        void onCancel();
    }


    public GiftListDialog(Activity activity, int requestCode, int activityFrom,
                          OnCancelListener listener, GiftAdapter.GiftSelectListener giftSelectListener) {
        super(activity, R.style.BaseDialog);
        setContentView(R.layout.dialog_gift_list);
        cancelListener = listener;

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        WindowManager.LayoutParams attributes = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The sheet is half the display height in pixels; for example, a 1920-pixel display gives
        // a 960-pixel sheet, while the width fills the screen.
        attributes.height = (int) (d.getHeight() * 0.5f);
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);
        TextView tvManage = (TextView) findViewById(R.id.tv_gift_list_manage);
        tvManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SelectLiveProductActivity.class);
                intent.putExtra("activityFrom", activityFrom);
                List<String> goodsIds = new ArrayList<>();

                List<GoodBean> goods = LiveStore.getGoods();
                // Each id is sent as a string; for example, ids 12 and 40 become "12" and "40".
                for (GoodBean g : goods) {
                    goodsIds.add(g.getId() + "");
                }
                // With no goods, the extra is left out, so the picker receives no productIdList at
                // all.
                if (goodsIds.size() > 0)
                    intent.putStringArrayListExtra("productIdList", (ArrayList<String>) goodsIds);
                activity.startActivityForResult(intent, requestCode);
                // Closing through the overridden dismiss also makes the adapter save its goods.
                GiftListDialog.this.dismiss();
            }
        });
        LogUtils.d("商品显示列表里获取LiveGlobalState.goodBeans=" + LiveStore.getGoods());
        if (LiveStore.getGoods() != null && LiveStore.getGoods().size() > 0) {
            RecyclerView rvGiftList = (RecyclerView) findViewById(R.id.rv_gift_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            // Reverse layout draws item 0 at the bottom of the list and places later items above
            // it.
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            rvGiftList.setLayoutManager(linearLayoutManager);
            // The adapter is created only on this branch, so it stays null when the list is empty;
            // dismiss checks for null for that reason.
            adapter = new GiftAdapter(activity, giftSelectListener);
            rvGiftList.setAdapter(adapter);
        } else {
            findViewById(R.id.iv_no_gift).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_gift).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void cancel() {
        // Android's cancel path also ends in dismiss, so a cancel saves the goods as well as
        // calling the listener.
        super.cancel();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (adapter != null) {
            adapter.saveGifts();
        }

    }
}
