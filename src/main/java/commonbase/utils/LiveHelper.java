package commonbase.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import mall.ui.activity.AddGoodsActivity;

/** Opens the goods form of the seller's store: a new item, or the one goodsId names. */
public class LiveHelper {

    public static void open(boolean noVideo, String goodsId, Activity activity) {
        activity.startActivity(new Intent(activity, AddGoodsActivity.class)
                .putExtra("type", TextUtils.isEmpty(goodsId) ? 0 : 1)
                .putExtra("intent_string", goodsId)
                .putExtra("noVideo", noVideo));
    }
}
