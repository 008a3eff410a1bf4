package commonbase.manager;

import com.norbenia.projectframe.ApiResult.ResultCode;

/** An outcome with its value, as the older location calls answer. */
public interface ValueCallback<T> {
    void onResult(ResultCode code, T value);
}
