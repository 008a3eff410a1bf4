package commonbase.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import mall.ui.activity.AddGoodsActivity;

/**
 * Opens the goods form of the seller's store: a new item, or the one goodsId names ({@link #open}).
 * Opens the older live screen (live.ui.activity.LiveActivity) for a camera's live video or for a goods show
 * ({@link #startLive}).
 */
public class LiveHelper {

    public static void open(boolean noVideo, String goodsId, Activity activity) {
        activity.startActivity(new Intent(activity, AddGoodsActivity.class)
                .putExtra("type", TextUtils.isEmpty(goodsId) ? 0 : 1)
                .putExtra("intent_string", goodsId)
                .putExtra("noVideo", noVideo));
    }

    public static void startLive(boolean goodsShow, String macId, Activity activity) {
        Intent intent = new Intent().setClassName(activity, "live.ui.activity.LiveActivity");
        intent.putExtra("macId", macId);
        intent.putExtra("intent_string", goodsShow ? 1 : 0);
        activity.startActivity(intent);
    }
}
