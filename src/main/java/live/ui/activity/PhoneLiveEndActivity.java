/*
 * Summary screen shown after a phone live stream ends. It fills in the host's avatar, name, view
 * count and duration, and offers sharing plus delete or keep actions for the recording. initView
 * only registers click handling. initData reads the LiveStreamInfo from the "intent_string" extra
 * and picks the layout by stream length. onClick sends taps either to ShareManager or to
 * deleteLive or saveLive, and those two close the screen only after the server reports success.
 */
package live.ui.activity;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.app.BaseContext;

import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.ShareManager;
import com.welnetra.common.util.ImageLoader;
import commonbase.ui.activity.BaseActivity;

import live.R;
import live.bean.LiveStreamInfo;

public class PhoneLiveEndActivity extends BaseActivity {
    // 被分享方
    private String shareTarget = null;
    /**
     * Set once in initData and null when the extra is missing; onClick, deleteLive and saveLive
     * each check it before use.
     */
    private LiveStreamInfo liveInfo;

    @Override
    protected int setContentById() {
        return R.layout.activity_phone_live_end;
    }

    @Override
    protected void initView() {
        // All seven tappable views call this activity's onClick, which tells them apart by view
        // id.
        viewUtils.setOnClickListener(R.id.iv_share_weixin, this);
        viewUtils.setOnClickListener(R.id.iv_share_friend, this);
        viewUtils.setOnClickListener(R.id.iv_share_qq, this);
        viewUtils.setOnClickListener(R.id.iv_share_space, this);
        viewUtils.setOnClickListener(R.id.iv_share_weibo, this);
        viewUtils.setOnClickListener(R.id.tv_live_destroy, this);
        viewUtils.setOnClickListener(R.id.tv_live_back, this);
    }

    @Override
    protected void initData() {
        liveInfo = (LiveStreamInfo) getIntent().getSerializableExtra("intent_string");
        // With no stream info, the views stay unfilled and share, delete and keep taps only toast a
        // failure.
        if (liveInfo == null) {
            toast(getString(R.string.Parameters_of_the_abnorma));
            return;
        }
        // The avatar URL and name come from the logged-in user's result map under "headimgurl" and
        // "username", not from the stream info.
        ImageLoader.loadImage(this, MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "headimgurl"), (ImageView) viewUtils.getView(R.id.iv_live_head));
        viewUtils.setText(R.id.tv_live_title, MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username"));
        viewUtils.setText(R.id.tv_live_access_count, liveInfo.getViewNumber());
        // 直播时长超过两分钟才可保存回放
        if (Long.parseLong(liveInfo.getLiveTime()) > 120000L) {
            // getLiveTime is parsed as milliseconds. A value of 150000 takes this branch and shows
            // the formatted duration, the share row and the keep button. A value of 90000 goes to
            // the else branch, which hides them and labels the destroy button as a plain
            // shut-down.
            viewUtils.setText(R.id.tv_live_time, getString(R.string.The_live_time) + DateUtils.formatDuration(Long.parseLong(liveInfo.getLiveTime())));
            viewUtils.setVisible(R.id.text, true);
            viewUtils.setVisible(R.id.ShareLayout, true);
            viewUtils.setVisible(R.id.tv_live_back, true);
            viewUtils.setText(R.id.tv_live_destroy, (CharSequence) getString(R.string.Sowing_burn_after));
        } else {
            viewUtils.setText(R.id.tv_live_time, getString(R.string.Live_for_live_length_less_than_generated_playback_video));
            viewUtils.setVisible(R.id.text, false);
            viewUtils.setVisible(R.id.ShareLayout, false);
            viewUtils.setVisible(R.id.tv_live_back, false);
            viewUtils.setText(R.id.tv_live_destroy, getString(R.string.Shut_down));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each share icon only records its platform name here; the single share call after the
        // chain reads it.
        if (id == R.id.iv_share_weixin) {
            shareTarget = Wechat.NAME;
        } else if (id == R.id.iv_share_friend) {
            shareTarget = WechatMoments.NAME;
        } else if (id == R.id.iv_share_qq) {
            shareTarget = QQ.NAME;
        } else if (id == R.id.iv_share_space) {
            shareTarget = QZone.NAME;
        } else if (id == R.id.iv_share_weibo) {
            shareTarget = SinaWeibo.NAME;
        } else if (id == R.id.tv_live_destroy) {
            // Clearing shareTarget stops the share call below from firing with a platform left
            // over from an earlier share tap.
            shareTarget = null;
            deleteLive();
        } else if (id == R.id.tv_live_back) {
            shareTarget = null;
            saveLive();
        }
        // A share tap with no stream info shows a failure toast instead of sharing. Delete and
        // keep taps leave shareTarget null and skip both branches.
        if (shareTarget != null && liveInfo != null) {
            ShareManager.getInstance().share(shareTarget, liveInfo.getShare_name(), liveInfo.getShare_explain(),
                    liveInfo.getShare_image(), liveInfo.getShare_url());
        } else if (shareTarget != null) {
            toast(getString(R.string.Start_sharing_failure));
        }
    }

    // 删除直播记录
    private void deleteLive() {
        if (liveInfo == null) {
            toast(getString(R.string.Parameters_of_the_abnorma));
            return;
        }
        // Asks the server to delete this stream's video by its id with the "del" action. The
        // server's message is toasted on every result, and the screen finishes only on SUCCESS, so
        // a failed delete can be tried again.
        ApiClient.getInstance().manageLiveVideo("del", liveInfo.getVideoId(), new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
            toast(result.getMessage());
            if(result == ResultCode.SUCCESS) {
                finish();
            }
        })});
    }

    // 保存直播记录
    private void saveLive() {
        if (liveInfo == null) {
            toast(getString(R.string.Parameters_of_the_abnorma));
            return;
        }
        // Keeps the recording with the "save" action, sending the view number along with the video
        // id. As in deleteLive, the screen stays open unless the result is SUCCESS.
        ApiClient.getInstance().manageLiveRecord("save", liveInfo.getVideoId(), liveInfo.getViewNumber(), new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
            toast(result.getMessage());
            if(result == ResultCode.SUCCESS) {
                finish();
            }
        })});
    }
}
