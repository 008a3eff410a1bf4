package commonbase.utils;

import android.text.TextUtils;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;

/** Checks on answers the older store screens read. */
public class EntityUtil {

    /** A store is complete with its name, logo, description, phone and address. */
    public static boolean isStoreInfoComplete(NetEntity entity) {
        for (String key : new String[]{"seller_name", "logo", "seller_desc", "seller_mobile", "address"}) {
            if (TextUtils.isEmpty(MapUtils.getString(entity.getResultMap(), key))) return false;
        }
        return true;
    }
}
