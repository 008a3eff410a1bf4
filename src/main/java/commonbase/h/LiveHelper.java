package commonbase.h;

import android.app.Activity;
import android.content.Intent;

/** Opens the older live screen (live.ui.activity.LiveActivity) for a camera's live video or for a goods show. */
public class LiveHelper {

    public static void startLive(boolean goodsShow, String macId, Activity activity) {
        Intent intent = new Intent().setClassName(activity, "live.ui.activity.LiveActivity");
        intent.putExtra("macId", macId);
        intent.putExtra("intent_string", goodsShow ? 1 : 0);
        activity.startActivity(intent);
    }
}
