/*
 * Shows a paged, refreshable list of comments for one video and lets a logged-in user post a new
 * one. The video comes from the intent extra "intent_bean". initView sets up the nav bar, list and
 * input only when that bean has a camera id, and initData and onClick check the same condition so
 * they never touch the unset views. A post goes through sendComment, whose success path clears the
 * input and reruns initData to reload the list.
 */
package live.ui.activity;

import com.norbenia.projectframe.utils.StringCheckUtil;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NavBarType;
import commonbase.widget.universallist.UniversalListView;
import com.welnetra.common.widget.universallist.config.ListParams;

import live.R;
import live.adapter.CommentListAdapter;
import commonbase.bean.VideoInfo;

/**
 * 视频评论
 */
public class LiveCommentActivity extends BaseActivity {
    public static final String TAG = LiveCommentActivity.class.getName();
    protected CommonNavBar navBar;
    protected UniversalListView listView;
    private VideoInfo liveBean;               //视频对象
    private CommentListAdapter adapter;  //评论列表适配器
    private EditText commentInput;           //评论输入框
    /**
     * Works on each inserted chunk as a whole: when StringCheckUtil.isLegal fails on the typed or
     * pasted text, returning "" drops all of it, while returning null keeps the input as entered.
     */
    private InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {  //过滤不允许输入的内容
        if (!StringCheckUtil.isLegal(source, true)) {
            return "";
        }
        return null;
    };

    @Override
    protected int setContentById() {
        return R.layout.activity_live_comment;
    }

    @Override
    protected void initView() {
        //获取内容对象
        liveBean = (VideoInfo) getIntent().getSerializableExtra("intent_bean");
        // Returning here leaves navBar, listView, commentInput and adapter null, which is why
        // initData and onClick repeat this check.
        if (liveBean == null || TextUtils.isEmpty(liveBean.getCameraId())) {
            toast("参数错误，评论失败");
            return;
        }
        //navBar配置
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setTitle(getString(R.string.User_comments));
        navBar.setType(NavBarType.DEFAULTWHITE);
        // Removes this screen from ActivityStack and then finishes, the same two steps
        // onBackPressed takes.
        navBar.setOnNavBarClick(navView -> {
            ActivityStack.getInstance().remove(this);
            finish();
        });

        listView = (UniversalListView) viewUtils.getView(R.id.Common_LV);      //评论列表
        commentInput = (EditText) findViewById(R.id.et_detail_Comment);  //输入框
        adapter = new CommentListAdapter(this, liveBean);             //初始化评论列表适配器

        commentInput.setFilters(new InputFilter[]{inputFilter});
    }

    @Override
    protected void initData() {
        if (liveBean == null || TextUtils.isEmpty(liveBean.getCameraId())) {
            return;
        }
        // The loading dialog opened here is closed by the setDataResult callback below once the
        // list reports a data result.
        DialogHelper.getInstance().showLoading(this);
        // The list pages through the "comment" endpoint using a "page" parameter and reads rows
        // from the "data" key of each response, with pull-to-refresh enabled.
        ListParams request = new ListParams();
        request.setParams(ApiClient.getInstance().getCommentListParams(TAG, liveBean.getCameraId()));
        request.setUrl(ApiClient.getInstance().olderApi("comment"));
        request.setTag(TAG);
        request.setPagingEnabled(true);
        request.setPageKey("page");
        request.setDataKeys(new CharSequence[]{"data"});
        request.setRefreshEnabled(true);
        // sendComment calls initData again after a successful post, so setup runs once more with a
        // fresh request, and that is how the list reloads.
        listView.setup(request, adapter);
        listView.setDataResult(entity -> DialogHelper.getInstance().dismiss());
    }

    @Override
    public void onClick(View v) {
        // Without a bean and camera id initView stopped early, so there is nothing to send to.
        if (liveBean == null || TextUtils.isEmpty(liveBean.getCameraId())) {
            return;
        }
        if (v.getId() == R.id.tv_detail_Comment_send) {
            // When checkLogin returns false, nothing is sent.
            if (AccountManager.getInstance().checkLogin(this)) {
                String str = commentInput.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows a prompt instead of posting.
                if (TextUtils.isEmpty(str)) {
                    toast(getString(R.string.Please_enter_a_comment));
                    return;
                }
                sendComment(str);
            }
        }
    }

    private void sendComment(String chatContent) {
        DialogHelper.getInstance().showLoading(LiveCommentActivity.this);
        // Only the camera id and the typed text change between posts. handleResult turns the
        // response into a ResultCode, and the dialog is dismissed on both outcomes. On failure the
        // input keeps its text, so the user can send again.
        ApiClient.getInstance().postComment(TAG, liveBean.getCameraId(), "2", chatContent, "", new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
            DialogHelper.getInstance().dismiss();
            if (result == ResultCode.SUCCESS) {
                commentInput.setText("");
                initData();
            } else {
                ToastUtils.show(result.getMessage());
            }
        })});
    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().remove(this);
        finish();
    }
}
