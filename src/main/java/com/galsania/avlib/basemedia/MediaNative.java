/*
 * JNI bridge to the native media library. Each native method takes a request serialized as a
 * string plus a format code (MediaControl always passes its XML-stream code) and returns a status
 * or handle. The static Java methods are entry points whose names MediaControl hands to the
 * Set*Callback methods, and each forwards its arguments to the PlaybackEventSource singleton. The
 * libraries load the first time the class is used.
 */
package com.galsania.avlib.basemedia;

import android.view.Surface;

import com.galsania.avlib.event.PlaybackEventSource;

/**
 * 用于xml序列化为String再传递到NDK底层.
 */
public class MediaNative {

    static {
        // Loaded before basemedia so that its dependency on the shared C++ runtime is already
        // resolved.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("basemedia");
    }

    /**
     * 媒体层的事件分发.
     */
    public static boolean EventCallBack(String deviceId, int erroCode, String msg, int p1, int p2, int p3) {
        // Registered by name as "EventCallBack" through SetEventCallback, so renaming this method
        // breaks event delivery; the boolean from handleEvent is passed straight back to the
        // caller.
        return PlaybackEventSource.getInstance().handleEvent(deviceId, erroCode, msg, p1, p2, p3);
    }

    /**
     * Registered as "MQTTCallBack" through SetSelfProcCallBack.
     */
    public static void MQTTCallBack(String deviceId, int codeKey, int p1, int p2) {
        PlaybackEventSource.getInstance().postStringEvent(deviceId, codeKey, p1, p2);
    }
    /**
     * Registered as "PlayCallback" through SetPlayCallback; it forwards playback progress.
     */
    public static void PlayCallback(String deviceId, int codeKey, int p1, int p2) {
        PlaybackEventSource.getInstance().updatePlayProgress(deviceId, codeKey, p1, p2);
    }

    /**
     * Registered only when MediaControl initializes with P2P enabled, so TF card results arrive
     * only in that mode.
     */
    public static void TFCardInfoCallback(String deviceId, int codeKey, int p1, int p2) {
        PlaybackEventSource.getInstance().parseTfList(deviceId, codeKey, p1, p2);
    }

    /**
     * 动态库初始化.
     */
    public static native long Initialize(String xmlData, int dataType);

    /**
     * 反初始化.
     */
    public static native long  Uninitialize();

    /**
     * rtsp 获取库的信息来调试.
     *
     * @return string
     */
    public static native String GetVersion();

    /**
     * 播放录像文件，P2P播放录像，RTMP播放录像，请求测试数据等.
     *
     * @return 调用结果
     */
    public static native long Play(String xmlData, int dataType);

    /**
     * A single entry point for many commands (seek, pause, continue, stop, screenshot, push,
     * record, media server login and logout); the XML content chooses which action runs.
     */
    public static native long PlayControl(String xmlData, int dataType);

    /**
     * 设置事件回调.
     *
     * @return 执行结果
     */
    public static native long SetEventCallback(String methodName, int fun_type, int objClass);

    public static native long SetPlayCallback(String methodName, int fun_type, int objClass);
    /**
     * 设置SD卡信息回调.
     */
    public static native long SetTFCardInfoCallback(String methodName, int fun_type, int objClass);

    /**
     * 设置自处理型回调.
     */
    public static native long SetSelfProcCallBack(String methodName, int fun_type, int objClass);
    /**
     * 对讲开关.
     */
    public static native long  IntercomEnable(String xmlData, int dataType);
    /**
     * 静音功能.
     */
    public static native long  MuteCtr(String xmlData, int dataType);

    /**
     * 输入语音数据.
     */
    public static native long  InputAudioData(String xmlData, int dataType, byte[] audioData, int channelId);

    /**
     * 设置播放窗口.
     */
    public static native long  SetSurface(String xmlData, int dataType, Surface surface);

    /**
     * 本地录像控制接口.
     */
    public static native long  P2PLiveRecordCtr(String xmlData, int dataType);

    /**
     * p2p通信初始化.
     */
    public static native long  jclink_mobile_Init(String xmlData, int dataType);

    /**
     * p2p通信反初始化.
     */
    public static native long  jclink_mobile_UnInit(String xmlData, int dataType);

    /**
     * p2p通信建立连接.
     */
    public static native long  jclink_mobile_link(String xmlData, int dataType);

    /**
     * 断开连接.
     */
    public static native long  jclink_mobile_Unlink(String xmlData, int dataType);

    public static native long  jclink_mobile_add_stream(String xmlData, int dataType);
    public static native long  jclink_mobile_del_stream(String xmlData,  int dataType);
    /**
     * Carries a JSON ACTION/VALUE pair wrapped in XML. MediaControl returns 2 itself when building
     * that pair fails.
     */
    public static native long  jclink_mobile_p2p_set_data(String xmlData, int dataType);
    public static native long  jclink_mobile_p2p_iot_topic_set(String xmlData, int dataType);
    public static native long  jclink_mobile_p2p_iot_topic_unsubcribe(String xmlData, int dataType);
    public static native long  jclink_mobile_p2p_iot_publish(String xmlData, int dataType);
    public static native long  jclink_mobile_close_voice(String xmlData, int dataType);
    public static native long  jclink_mobile_playCapture(String xmlData, int dataType);
    /**
     * Takes the remote file name. The matching control request sends the command's kind, value,
     * extra, flags and total size.
     */
    public static native long jclink_mobile_remoteFileRequest(String xmlData , int dataType);
    public static native long jclink_mobile_remoteFileCtrlRequest(String xmlData , int dataType);
    /**
     * 控制log打印开关.
     *
     * @return 执行结果
     */
    public static  native int set_log_status(boolean status);
}
