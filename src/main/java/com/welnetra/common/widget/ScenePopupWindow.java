/*
 * Popup listing scenes in a reorderable RecyclerView with an add button; it dims the host Activity
 * while shown. A scene click, an onMoreClick or the add button dismisses the popup and is
 * forwarded to OnScenePopupListener. On dismiss the window is undimmed. If any drag happened, the
 * current order of scene ids is then sent through ApiClient before the listener's onDismiss runs.
 */
package com.welnetra.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.SceneAdapter;
import com.welnetra.common.bean.SceneBean;
import com.norbenia.projectframe.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ScenePopupWindow extends PopupWindow implements SceneAdapter.OnSceneClickListener, View.OnClickListener {

    private Context context;
    private View           anchorView;
    private RecyclerView   recyclerView;
    private SceneAdapter   sceneAdapter;
    private OnScenePopupListener listener;
    private ItemMoveCallback moveCallback;

    public ScenePopupWindow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        anchorView = inflater.inflate(R.layout.scene_popup_window, null);
        setContentView(anchorView);
        // Example: a 1080 by 1920 screen gives a 1036 by 960 window, since 1036.8 is truncated;
        // showAtAnchor shifts it right by about half the leftover width.
        int windowWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.96);
        int windowHeight = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
        setWidth(windowWidth);
        setHeight(windowHeight);
        setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup;
        // older platform versions also need the background set below for outside taps to work.
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        // The lambda reads moveCallback only when the popup closes, by which time initRecyclerView
        // has set it. The moved flag is never cleared, so every dismiss after the first drag saves
        // the order again. onDismiss is called only in that case.
        setOnDismissListener(() -> {
            setWindowAlpha(1f);
            if (moveCallback.isMoved()) {
                saveSceneOrder();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        anchorView.findViewById(R.id.tv_add_scene).setOnClickListener(this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) anchorView.findViewById(R.id.recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        sceneAdapter = new SceneAdapter(context);
        sceneAdapter.setListener(this);
        recyclerView.setAdapter(sceneAdapter);
        new ItemTouchHelper(moveCallback = new ItemMoveCallback()).attachToRecyclerView(recyclerView);
    }

    private void setWindowAlpha(float alpha) {
        // The context must be an Activity, since its window's alpha is changed here for both
        // showing and dismissing.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void onItemClick(View v, SceneBean bean, int position) {
        // Dismissing first runs the dismiss handling, so alpha is restored and any order save
        // starts before the click is passed on.
        dismissPopup();
        if (listener != null) {
            listener.onSceneClick(v, bean, position);
        }
    }

    @Override
    public void onMoreClick(View v, SceneBean bean, int position) {
        dismissPopup();
        if (listener != null) {
            listener.onSceneLongClick(v, bean, position);
        }
    }

    /** The rooms the popup lists. */
    public void setScenes(List<SceneBean> scenes) {
        sceneAdapter.setItems(scenes);
    }

    public void dismissPopup() {
        dismiss();
    }

    public interface OnScenePopupListener {
        void onDismiss();
        void onSceneClick(View v, SceneBean bean, int position);
        void onSceneLongClick(View v, SceneBean bean, int position);
        void onAddScene();
    }

    public void setOnScenePopupListener(OnScenePopupListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the scene ids in adapter order; a null or empty list still sends a request, with an
     * empty id list. Only failures are acted on, with a toast and a log of the result message.
     */
    public void saveSceneOrder() {
        List<String> groupList = new ArrayList<>();
        List<SceneBean> sceneBeanList = sceneAdapter.getItems();
        if (sceneBeanList != null && sceneBeanList.size() > 0) {
            for (int i = 0; i < sceneBeanList.size(); i++) {
                groupList.add(sceneBeanList.get(i).getSceneId());
            }
        }
        ApiClient.getInstance().queryGroupDevices("ScenePopupWindow", groupList, entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
            if (resultCode != ApiResult.ResultCode.SUCCESS) {
                ToastUtils.show(resultCode.getMessage());
                LogUtils.e(resultCode.getMessage());
            }
        }));
    }

    public void showAtAnchor(View anchor) {
        setWindowAlpha(0.5f);
        // The x offset is 4 percent of screen width, truncated and then halved: 1080 gives 43,
        // then 21.
        showAsDropDown(anchor, (int) (ScreenUtils.getScreenWidth(context) * 0.04) / 2, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener, so any other id falls through with
        // no effect.
        if (R.id.tv_add_scene == v.getId()) {
            dismissPopup();
            if (listener != null) {
                listener.onAddScene();
            }
        }
    }

}
