package com.norbenia.projectframe.bean;

import com.norbenia.projectframe.util.NetRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One answer or event passed around the app: the task id names what it answers (a request tag or
 * an event such as "NetWorkStateSucc"), the result map holds the parsed answer body.
 * Serializable so it can travel as an Intent extra (see ProjectContext.sendNetEntity).
 *
 * @param <T> the type of the optional payload
 */
public class NetEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskId;
    private Map<String, Object> resultMap = new HashMap<>();
    private String resultJsonString;
    private NetResultType netResultType;
    private String cacheKey;
    private long saveDate;
    private T data;

    public NetEntity() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /** Never null: an entity without an answer has an empty map. */
    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, Object> resultMap) {
        this.resultMap = resultMap == null ? new HashMap<>() : resultMap;
    }

    public String getResultJsonString() {
        return resultJsonString;
    }

    public void setResultJsonString(String resultJsonString) {
        this.resultJsonString = resultJsonString;
    }

    public NetResultType getNetResultType() {
        return netResultType;
    }

    public void setNetResultType(NetResultType netResultType) {
        this.netResultType = netResultType;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCachKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** Time (ms) the answer was saved to the cache. */
    public long getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(long saveDate) {
        this.saveDate = saveDate;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NetEntity{taskId=" + taskId + ", type=" + netResultType + ", result=" + resultMap + "}";
    }

    /** A request callback written against the finished entity. */
    public abstract static class RequestCallBack implements NetRequest.NetCallback {

        public abstract void onRequestFinish(NetEntity entity);

        @Override
        public void onNetResult(NetEntity entity) {
            onRequestFinish(entity);
        }
    }
}
