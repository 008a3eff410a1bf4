// Stand-in for the JPush SDK (cn.jpush.android): push registration and notifications, kept on this device.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
