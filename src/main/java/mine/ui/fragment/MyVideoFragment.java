/*
 * Shows a paged list of videos from the "video_byuser" endpoint, opens a player screen on tap and
 * deletes a video after a confirm dialog on long press. initView must run before initData, because
 * initData hands the adapter created in initView to the list view. The row being acted on is kept
 * in currentItem, which both click handlers write and the dialog callback reads. A successful
 * delete calls initData again, which rebuilds the request and sets up the list anew to reload it.
 */
package mine.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.universallist.config.ListParams;
import commonbase.widget.universallist.UniversalListView;

import java.util.Map;

import mine.R;
import mine.adapter.VideoListAdapter;

public class MyVideoFragment  extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    public static final String TAG = MyVideoFragment.class.getName();

    private UniversalListView listView;
    private VideoListAdapter adapter;
    /**
     * Holds the row last tapped or long pressed; the confirm callback reads this field when its
     * button is pressed, not a value captured at long-press time.
     */
    private Map<String, Object> currentItem;

    /**
     * Stays false when the fragment has no arguments, and is passed into the list request
     * parameters.
     */
    private boolean isOwner;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_man;
    }

    @Override
    protected void initView() {
        listView = (UniversalListView) viewHolder.getView(R.id.follow_list);
        listView.getListView().setOnItemClickListener(this);
        listView.getListView().setOnItemLongClickListener(this);
        // Created here but only attached to the list by setup in initData.
        adapter = new VideoListAdapter(getActivity(), false);
    }

    @Override
    protected void initData() {
        if (getArguments() != null){
            // Reads a boolean under the key "intent_string"; Bundle.getBoolean yields false when
            // the key is absent.
            isOwner = getArguments().getBoolean("intent_string");
        }

        ListParams request = new ListParams();
        request.setUrl(ApiClient.getInstance().olderApi("video_byuser"));
        request.setParams(ApiClient.getInstance().getVideoListParams("2",isOwner));
        request.setTag(TAG);
        request.setLoadMore(true);
        request.setPageKey("page");
        request.setDataKeys(new CharSequence[]{"data"});
        // Runs on every initData call, including the reload after a successful delete.
        listView.setup(request, adapter);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentItem = adapter.getItem(position);
        if (currentItem != null) {
            String playUrl = MapUtils.getString(currentItem, "play_url");
            // A missing or empty "play_url" shows a toast and no navigation happens.
            if (TextUtils.isEmpty(playUrl)){
                ToastUtils.show(getString(R.string.Video_address_does_not_exist));
            }else {
                String videoId = MapUtils.getString(currentItem, "id");

                try {
                    // The player class is loaded by name at runtime; if it cannot be found, the
                    // exception is printed and nothing starts.
                    Intent intent = new Intent(getActivity(), Class.forName("live.ui.activity.VideoPlayerActivity"));

                    // Passes the row's "id" value, not its "video_id", under "intent_string".
                    intent.putExtra("intent_string", videoId);

                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        currentItem = adapter.getItem(position);
        DialogHelper.getInstance().showConfirm(getActivity(), this.getString(R.string.Sure_you_want_to_delete),
                this.getString(R.string.Common_Btn_Cancel), this.getString(R.string.Common_Btn_Delete), false,
                button -> {
                    // Only the right (delete) button with a non-null row starts deletion; the
                    // cancel button just closes the dialog.
                    if ((button == ButtonType.RIGHT) && (currentItem != null))
                        deleteVideo(currentItem);
                });
        // Returning true consumes the long press, so onItemClick is not also fired for the same
        // gesture.
        return true;
    }

    /***
     * 視頻删除
     */
    public void deleteVideo(Map<String, Object> itemData) {
        // The loading dialog is dismissed first thing in the network callback, before the result
        // is parsed.
        DialogHelper.getInstance().showLoading(getActivity());

        // Sends both the row's "video_id" and its "id" values to the delete call.
        ApiClient.getInstance().deleteVideo(TAG, MapUtils.getString(itemData, "video_id"), MapUtils.getString(itemData, "id"), new NetCallback[]{(NetEntity entity) -> {
            DialogHelper.getInstance().dismiss();

            ApiClient.getInstance().parseResult(entity, resultCode -> {
                if (resultCode == ResultCode.SUCCESS){
                    // On success the list is rebuilt and reloaded; any other result code shows its
                    // message as a toast.
                    initData();
                }else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        }});
    }


}
