package com.galsania.avlib.basemedia;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.galsania.avlib.model.Connection;
import com.galsania.avlib.model.ControlCommand;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.event.PlaybackEventSource;
import com.galsania.avlib.callback.Callback;
import com.galsania.avlib.callback.InitCallback;
import com.galsania.avlib.utils.JsonParser;
import com.galsania.avlib.listener.OnTopicMessageListener;
import com.galsania.avlib.utils.AvLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>功能描述 : 音视频 SDK 外部操作媒体层的方法封装类. </p>
 */
public class MediaControl implements EventDispatcher.EventListener {
    /**
     * 测试服务器地址.
     */
    private static final String SERVER_DEBUG = "mq.avlib.example";
    private static final int DEFAULT_SERVER_PORT = 1883;
    /**
     * 正式服务器地址.
     */
    private static final String SERVER = "mq.avlib.example";
    /**
     * 测试穿透地址;
     */
    private static final String TURN_SERVER_DEBUG = "turn-t.avlib.example";
    /**
     * 正式穿透地址.
     */
    private static final String TURN_SERVER = "turn.avlib.example";
    /**
     * 测试鉴权服务地址.
     */
    private static final String DEFAULT_AUTH_DEBUG = "http://auth.avlib.example/v1/auth";
    /**
     * 外接正式地址.
     */
    private static final String DEFAULT_AUTH = "http://auth.avlib.example/v1/auth";
    private static final int DEFAULT_TURN_SERVER_PORT = 3478;
    public static final String DEFAULT_DEVICE_PWD = "123456";
    private static final String ACTION_GET_WHICH_DAY_STORAGE_FILE = "GET_WHICH_DAY_STORAGE_FILE";
    private static final String ACTION = "ACTION";
    private static final String VALUE = "VALUE";
    private static final String ACTION_GET_TF_FILE_LIST = "GET_TF_FILE_LIST";
    private static final String ACTION_GET_TF_INFO_LIST = "GET_TF_INFO_LIST";
    /**
     * MQTT 的连接 Topic 的组合符号 - .
     */
    private static final String LINE = "-";
    private static final int XML_TYPE = RequestType.XML_STREAM.getType();
    /**
     * 单例实现.
     */
    private static MediaControl mediaControl = new MediaControl();
    /**
     * 通过P2P连接设备的时候，存储连接信息的集合.
     * Key： DeviceId.
     */
    private static Map<String, Connection> connections = new ConcurrentHashMap<>();
    private String clientId;
    private String defaultUserId = "0";
    private boolean isInitP2P = true;
    private Server server = Server.DEFAULT;
    private String topic = "";
    private EventListener eventListener = new EventListener();

    /**
     * Json 拼装封包数据
     *
     * @param action 通信的 action
     * @param value  动作的执行 value
     * @return 拼装好后的数据封装
     */
    private Map<String, Object> createAction(String action, Map<String, Object> value) {
        Map<String, Object> param = new HashMap<>();
        param.put(ACTION, action);
        param.put(VALUE, value);
        return param;
    }

    /**
     * 获取对应的是实例对象.
     *
     * @return 返回 MediaControl 的实例对象
     */
    public static MediaControl getInstance() {
        return mediaControl;
    }

    /**
     * 初始化 P2P 内容. 开启 P2P 相应服务
     */
    private long initP2P(Server server) {
        String data = MediaXml.jclink_Init(clientId, server.server, server.serverPort, server.turnServer, server.turnServerPort, server.autServerUrl);
        return MediaNative.jclink_mobile_Init(data, XML_TYPE);
    }

    /**
     * 通过 P2P 向设备发送自定义数据.
     *
     * @param deviceId    目标设备的 ID
     * @param action      动作的 key 字符串
     * @param pushedValue 动作的 value
     */
    private long p2pSetData(String deviceId, String action, Map<String, Object> pushedValue) {
        try {
            String ss = MediaXml.p2p_set_data(clientId, JsonParser.toJson(createAction(action, pushedValue)), deviceId);
            return MediaNative.jclink_mobile_p2p_set_data(ss, XML_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            return 2L;
        }
    }

    /**
     * 反初始化 P2P 内容. 关闭 P2P 相应服务.
     */
    private long unInitP2P() {
        for (Map.Entry<String, Connection> entry : connections.entrySet()) {
            Connection connection = entry.getValue();
            if (connection != null && connection.getTimestamp() != 0) {
                p2pUnLinkDevice(connection.getTimestamp());
            }
        }
        connections.clear();
        return MediaNative.jclink_mobile_UnInit(MediaXml.jclink_UnInit(clientId), XML_TYPE);
    }

    /**
     * 取消主题订阅.
     */
    public void cancelTopic() {
        PlaybackEventSource.getInstance().removeListener(eventListener);
        MediaNative.jclink_mobile_p2p_iot_topic_unsubcribe(MediaXml.iot_topic_unsubcribe(clientId, topic), XML_TYPE);
        topic = "";
    }

    /**
     * seek 到 (t_min, t_sec) 的播放点.
     *
     * @param t_min 分钟
     * @param t_sec 秒钟
     * @return 调用状态码
     */
    public long changePlayPosition(int t_min, int t_sec) {
        return MediaNative.PlayControl(MediaXml.changePlayPosition(defaultUserId, t_min, t_sec), XML_TYPE);
    }

    /**
     * 手动调用销毁 P2P 的连接.
     *
     * @param deviceId 需要销毁的 P2P 连接的 ID.
     */
    public void destroyLink(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            if (connections != null && !connections.isEmpty() && connections.containsKey(deviceId)) {
                if (connections.get(deviceId) != null && connections.get(deviceId).getTimestamp() != 0) {
                    p2pUnLinkDevice(connections.get(deviceId).getTimestamp());
                }
                connections.remove(deviceId);
            }
        }
    }

    /**
     * lib库调试信息.
     *
     * @return 返回调试信息
     */
    public String getLibInfo() {
        return MediaNative.GetVersion();
    }

    /**
     * 与设备建立连接的方法，结果会在回调中返回.
     *
     * @param deviceId 设备的唯一 ID
     * @param token    手机的登录 token
     * @param iotId    设备的 iotId
     * @param force    是否强制连接
     * @param callback 建立连接结果产生要回调的结果接口
     */
    public void getLinkHandler(String deviceId, String token, String iotId, boolean force, Callback<Connection> callback) {
        getLinkHandler(deviceId, token, null, null, iotId, force, true, callback);
    }

    /**
     * 初始化 Lib 库, 建议在 Application 的 ONCreate() 中调用.
     *
     * @param context       上下文内容
     * @param initCallbacks 初始化的返回结果
     */
    public void initialize(Context context, InitCallback... initCallbacks) {
        initialize(context, true, server, initCallbacks);
    }

    /**
     * 初始化 Lib 库, 建议在 Application 的 ONCreate() 中调用, 该方法不开启 P2P 服务.
     *
     * @param context       上下文内容
     * @param initCallbacks 初始化的返回结果
     */
    public void initializeWithoutP2P(Context context, InitCallback... initCallbacks) {
        initialize(context, false, server, initCallbacks);
    }

    /**
     * 接收相应的媒体内部返回的事件通知，根据事件通知实现相应的回调实例.
     *
     * @param payload 接收到的 event 通知实体信息
     */
    @Override
    public void onEventMessage(Payload payload) {
        switch (payload.getCode()) {
            case 8195:
                AvLog.e("Link SUCCESS DeviceID:" + payload.getMessage());
                String deviceIdLinkSuccess = payload.getMessage();
                if (connections != null && !connections.isEmpty() && !TextUtils.isEmpty(deviceIdLinkSuccess)) {
                    Connection connection = connections.get(deviceIdLinkSuccess);
                    if (connection != null) {
                        connection.setState(Connection.ConnectState.SUCCESS);
                        connections.put(deviceIdLinkSuccess, connection);
                        if (connection.getCallback() != null) {
                            connection.getCallback().onSuccess(connection);
                        }
                    }
                }
                break;
            case 8194:
            case 8196:
            case 8200:
            case 12297:
            case 12304:
            case 12307:
                AvLog.e("Link FAIL DeviceID:" + payload.getMessage() + "  Error Code:" + payload.getCode());
                String deviceIdLinkFail = payload.getMessage();
                if (connections != null && !connections.isEmpty() && !TextUtils.isEmpty(deviceIdLinkFail)) {
                    Connection connection = connections.get(deviceIdLinkFail);
                    if (connection != null) {
                        destroyLink(deviceIdLinkFail);
                        if (connection.getCallback() != null) {
                            connection.getCallback().onFailure(payload.getCode(), deviceIdLinkFail);
                        }
                    }
                }
                break;
            case 8193:
                String deviceIdLinkState = payload.getMessage();
                if (connections != null && !connections.isEmpty() && !TextUtils.isEmpty(deviceIdLinkState)) {
                    Connection connection = connections.get(deviceIdLinkState);
                    if (connection != null) {
                        // 状态值 4 表示连接已断开
                        connection.setConnected(((Integer) payload.getData()) != 4);
                        connections.put(deviceIdLinkState, connection);
                    }
                }
                break;
            case 8201:
                AvLog.e("DeviceHeartbeat. DeviceID" + payload.getMessage());
                String deviceIdLinkHeartBeatOverTime = payload.getMessage();
                destroyLink(deviceIdLinkHeartBeatOverTime);
                break;
            default:
                break;
        }
    }

    /**
     * 设定远程回放东西，执行本地SD 卡回放的动作.
     *
     * @param deviceId  设备的ID
     * @param videoName 远程需要回放的东西
     * @return 调用结果
     */
    public long p2pChooseTFRemoteFile(String deviceId, String videoName) {
        return MediaNative.jclink_mobile_remoteFileRequest(MediaXml.jclink_mobile_remoteFileRequest(clientId, deviceId,
                videoName, 0, 0, ""), MediaControl.XML_TYPE);
    }

    /**
     * 关闭 P2P 连接通道.
     *
     * @param timestamp stream 建立时候的唯一时间戳
     * @return 调用结果
     */
    public long p2pCloseDeviceStream(long timestamp) {
        return MediaNative.jclink_mobile_del_stream(MediaXml.jclink_mobile_del_stream(clientId, timestamp), XML_TYPE);
    }

    /**
     * 向设备发送进行 TF 卡远程回放的控制命令.
     *
     * @param deviceId 设备的唯一 ID
     * @param size     录像文件总共的时间
     * @param command  控制命令实例对象
     * @return 调用状态
     */
    public long p2pCtrlTFRemoteFile(String deviceId, int size, ControlCommand command) {
        String ss = MediaXml.jclink_mobile_remoteFileCtrlRequest(clientId, deviceId, command.getKind(), command.getValue(), command.getExtra(), command.getFlags(), size);
        return MediaNative.jclink_mobile_remoteFileCtrlRequest(ss, XML_TYPE);
    }

    /**
     * 获得该视频通道下的该时间段内有视频的时间段.
     *
     * @param deviceId     设备的唯一性 ID
     * @param channel_id   查询的视频通道号
     * @param query_month  查询的开始时间
     * @param query_length 查询的结束时间
     * @param password     查询的 P2P 的登录密码
     * @return 调用结果
     */
    public long p2pGetHaveFileList(String deviceId, int channel_id, long query_month, long query_length, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", channel_id + "");
        params.put("file_type", "0");
        params.put("start_time", query_month + "");
        params.put("end_time", query_length + "");
        params.put("password", password);
        return p2pSetData(deviceId, ACTION_GET_WHICH_DAY_STORAGE_FILE, params);
    }

    /**
     * 获得设备 TF 卡的容量大小，以及已经使用的容量大小.
     *
     * @param deviceId 设备ID
     * @param password 设备的登录密码
     * @return 调用结果
     */
    public long p2pGetTFInfo(String deviceId, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        try {
            String ss = MediaXml.p2p_set_data(clientId, JsonParser.toJson(createAction(ACTION_GET_TF_INFO_LIST, params)), deviceId);
            return MediaNative.jclink_mobile_p2p_set_data(ss, XML_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            return 2L;
        }
    }

    /**
     * 向设备发送获取 TF 卡分布录像文件列表的请求.
     *
     * @param deviceId    设备的唯一 ID
     * @param channel_id  通道ID
     * @param file_type   录像文件类型
     * @param start_month 查询的时间段的开始时间
     * @param end_month   查询的时间段的结束时间
     * @param password    查询设备录像文件列表时，校验的设备密码
     * @param offset      获取录像列表的页码
     * @param total       获取录像列表单次查询的总的列表个数
     * @return 调用结果
     */
    public long p2pGetTFRemoteFile(String deviceId, int channel_id, int file_type, long start_month, long end_month, String password, int offset, int total) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", channel_id + "");
        params.put("file_type", file_type + "");
        params.put("start_time", start_month + "");
        params.put("end_time", end_month + "");
        params.put("password", password);
        params.put("page", offset + "");
        params.put("page_num", total + "");
        return p2pSetData(deviceId, ACTION_GET_TF_FILE_LIST, params);
    }

    /**
     * 与目标设备建立 P2P 通道连接.
     *
     * @param deviceId 建立 P2P 连接的设备ID
     * @param token    手机的用户的 Token 值
     * @param callback 连接建立的回调
     * @return 连接建立调用的执行结果
     */
    public long p2pLinkDevice(String deviceId, String token, String iotId, Callback<Connection> callback) {
        return p2pLinkDevice(deviceId, token, null, null, iotId, true, callback);
    }

    /**
     * 本地录像服务开关操作.
     *
     * @param serverCtr 录像服务控制参数
     * @param channel   录制的通道号
     * @param isOpen    录像的开关
     * @param deviceId  设备的 ID
     * @return 调用结果
     */
    public long p2pLiveRecordCtr(int serverCtr, String deviceId, int channel, boolean isOpen) {
        return MediaNative.P2PLiveRecordCtr(MediaXml.liveRecordCtr(clientId, channel, serverCtr, isOpen, deviceId), XML_TYPE);
    }

    /**
     * 利用参数 surface 渲染抓图文件.
     *
     * @param channel  通道号
     * @param filePath 抓图文件路
     * @return 调用结果
     */
    public long p2pPlayCapture(int channel, String filePath) {
        return MediaNative.jclink_mobile_playCapture(MediaXml.jclink_mobile_PlayCapture(clientId, channel, filePath), XML_TYPE);
    }

    /**
     * 请求获得设备的数据推流，需对应的IPC设备配合实现该协议.
     *
     * @param deviceId      设备的唯一 ID
     * @param action        交互动作的描述符号
     * @param time_begin    开始时间
     * @param time_end      结束时间
     * @param channelID     通道号
     * @param device_status stream 的状态
     * @return 调用结果
     */
    public long p2pRequestDeviceStream(String deviceId, String action, long time_begin, long time_end, int channelID, int device_status) {
        return MediaNative.jclink_mobile_add_stream(MediaXml.jclink_mobile_add_stream(clientId, deviceId, action, time_begin, time_end, channelID, device_status), XML_TYPE);
    }

    /**
     * 此接口是请求设备开启双向语音，需对应的 IPC 设备配合实现该协议.
     *
     * @param deviceId    设备的唯一 ID
     * @param isIntercome 是否开启双向语音
     * @return 调用结果
     */
    public long p2pSetIntercom(String deviceId, boolean isIntercome) {
        return MediaNative.IntercomEnable(MediaXml.intercomOnOff(clientId, isIntercome, deviceId, AgreementType.P2P.getType()), XML_TYPE);
    }

    /**
     * 向设备发送关闭语音通道的命令.
     *
     * @param deviceId 设备ID
     * @param channel  语音的访问的通道的 ID
     * @return 调用结果
     */
    public long p2pToDevieCloseVoice(String deviceId, int channel) {
        return MediaNative.jclink_mobile_close_voice(MediaXml.jclink_mobile_close_voice(clientId, deviceId, channel), XML_TYPE);
    }

    /**
     * 向设备发送断开 P2P 通道的连接.
     *
     * @param timeStamp 建立时记录的时间戳
     * @return 调用结果
     */
    public long p2pUnLinkDevice(long timeStamp) {
        return MediaNative.jclink_mobile_Unlink(MediaXml.jclink_mobile_Unlink(clientId, timeStamp), XML_TYPE);
    }

    /**
     * 录像播放的开关控制.
     *
     * @param command    控制命令
     * @param channel_id 通道号
     * @param videoUrl   录像地址
     * @return 调用结果
     */
    public long playRecordVideoOnOff(int command, int channel_id, String videoUrl) {
        return MediaNative.PlayControl(MediaXml.playRecordOnOff(defaultUserId, command, channel_id, videoUrl), XML_TYPE);
    }

    /**
     * 截图功能.
     *
     * @param capture_file_path 截图的存储的文件路径
     * @param play_channel      播放通道号
     * @return 调用结果
     */
    public long playScreenshot(String capture_file_path, int play_channel) {
        return MediaNative.PlayControl(MediaXml.playVideoCapture(capture_file_path, play_channel), XML_TYPE);
    }

    /**
     * 视频播放的方法，所有的video相关的视频播放调用这个方法， 方法参数可以标识视频的类型.
     *
     * @param video_url  播放的地址--本地文件路径或者远程回放断的地址
     * @param surface    播放窗口
     * @param play_type  播放的文件的类型信息: 实况/回放
     * @param token_pass 私有云回放录像的 token
     * @return 调用结果
     */
    public long playVideo(String video_url, int surface, PlayType play_type, String token_pass) {
        return MediaNative.Play(MediaXml.play(defaultUserId, video_url, surface, play_type.getType(), token_pass), XML_TYPE);
    }

    /**
     * 当视频处于 Pause 状态的时候，可以调用此接口进行 Continue 动作.
     *
     * @param play_channel 播放通道号
     * @return 调用结果
     */
    public long playVideoContinue(int play_channel) {
        return MediaNative.PlayControl(MediaXml.continuePlay(defaultUserId, play_channel), XML_TYPE);
    }

    /**
     * 暂停播放接口.
     *
     * @param play_channel 播放通道号
     * @return 调用结果
     */
    public long playVideoPause(int play_channel) {
        return MediaNative.PlayControl(MediaXml.playPause(defaultUserId, play_channel), XML_TYPE);
    }

    /**
     * 停止播放接口.
     *
     * @param play_channel 播放通道号
     * @param play_type    播放视频类型
     * @return 调用结果
     */
    public long playVideoStop(int play_channel, PlayType play_type) {
        return MediaNative.PlayControl(MediaXml.playStop(defaultUserId, play_channel, play_type.getType()), XML_TYPE);
    }

    /**
     * 向媒体层输入音频数据.
     *
     * @param audio_bytes 语音的数据内容
     * @param channelID   通道号
     * @param net_type    连接的类型，实况点播还是  P2P 连接
     * @return 调用结果
     */
    public long pushAudioData(byte[] audio_bytes, int channelID, AgreementType net_type) {
        return MediaNative.InputAudioData(MediaXml.audioData(net_type == AgreementType.P2P ? clientId : defaultUserId, net_type.getType()), XML_TYPE, audio_bytes, channelID);
    }

    /**
     * 向订阅该主题的设备推送消息.
     *
     * @param topic    向哪个主题下发送具体的 message 信息
     * @param Messages Topic 接收的实际信息
     */
    public void sendMessageToTopic(String topic, String Messages) {
        MediaNative.jclink_mobile_p2p_iot_publish(MediaXml.p2p_iot_publish(clientId, topic, Messages), XML_TYPE);
    }

    /**
     * 此接口是请求设备开启双向语音，需要对应的设备配合实现该协议.
     *
     * @param deviceId    设备的唯一 ID
     * @param isIntercome 是否开启双向语音
     * @return 调用结果
     */
    public long setIntercom(String deviceId, boolean isIntercome) {
        return MediaNative.IntercomEnable(MediaXml.intercomOnOff(defaultUserId, isIntercome, deviceId, AgreementType.RTMP.getType()), XML_TYPE);
    }

    /**
     * 控制本地日志是否生成， 发布时建议调用此接口设置 state 为 false.
     *
     * @param state true, 开启本地 log, false, 关闭本地 log
     */
    public void setIsShowLog(boolean state) {
        AvLog.setShowLog(state);
        setLogStatus(state);
    }

    /**
     * SDK LOG 是否生成，发布时建议调用此接口设置 false.
     *
     * @param state true, 开启本地 log, false, 关闭本地 log
     * @return 调用结果
     */
    public int setLogStatus(boolean state) {
        return MediaNative.set_log_status(state);
    }

    /**
     * 静音开关，在视频播放的时候，可以调用此接口静音，方法调用需要status参数来表示静音与否.
     *
     * @param status        静音的状态
     * @param agreement_key p2p 或者其他的协议方式
     * @return 调用结果
     */
    public long setMuteCtrl(boolean status, AgreementType agreement_key) {
        return MediaNative.MuteCtr(MediaXml.muteCtr(agreement_key == AgreementType.P2P ? clientId : defaultUserId, status, agreement_key.getType()), XML_TYPE);
    }

    /**
     * 利用参数 surface 渲染远程回放返回的数据.
     *
     * @param play_surface    传递播放控件
     * @param play_channel_id 通道ID
     * @param net_type        网络协议的 key
     */
    public void setSurface(int play_channel_id, AgreementType net_type, Surface play_surface) {
        String ss = MediaXml.setSurface(net_type == AgreementType.P2P ? clientId : defaultUserId, play_channel_id, net_type.getType());
        MediaNative.SetSurface(ss, XML_TYPE, play_surface);
    }

    /**
     * 设置要订阅的MQTT主题, 主题为 ${productkey}-${devicename}.
     *
     * @param productkey  产品ID
     * @param devicename  设备名称
     * @param topicListen 订阅该主题的回调
     */
    public void setTopic(String productkey, String devicename, OnTopicMessageListener topicListen) {
        if (!TextUtils.isEmpty(productkey) && !TextUtils.isEmpty(devicename)) {
            topic = productkey + LINE + devicename;
            eventListener.changeListener(topicListen);
            PlaybackEventSource.getInstance().addListener(eventListener);
            MediaNative.jclink_mobile_p2p_iot_topic_set(MediaXml.iot_topic_set(clientId, topic), XML_TYPE);
        }
    }

    /**
     * 反初始化 Lib 库, 在应用销毁前调用.
     *
     * @return 调用结果
     */
    public long unInitialize() {
        PlaybackEventSource.getInstance().setListener(null);
        if (isInitP2P) {
            unInitP2P();
        }
        return MediaNative.Uninitialize();
    }

    /**
     * 与设备建立连接的方法，结果会在回调中返回.
     *
     * @param deviceId   设备的唯一 ID
     * @param accessKey  设备的低级密码
     * @param secretKey  设备的高级密码
     * @param iotId      设备的 iotId
     * @param needDelete 是否强制连接
     * @param callback   建立连接结果产生要回调的结果接口
     */
    public void getLinkHandler(String deviceId, String accessKey, String secretKey, String iotId, boolean needDelete, Callback<Connection> callback) {
        getLinkHandler(deviceId, null, accessKey, secretKey, iotId, needDelete, true, callback);
    }

    /**
     * 初始化 Lib 库, 建议在Applition的ONCreate()中调用.
     *
     * @param context       上下文内容
     * @param initCallbacks 初始化的返回结果
     * @param server        组网的服务器
     */
    public void initialize(Context context, Server server, InitCallback... initCallbacks) {
        initialize(context, true, server, initCallbacks);
    }

    /**
     * 初始化 Lib 库, 建议在Applition的ONCreate()中调用, 该方法不开启 P2P 服务.
     *
     * @param context       上下文内容
     * @param initCallbacks 初始化的返回结果
     */
    public void initializeWithoutP2P(Context context, Server server, InitCallback... initCallbacks) {
        initialize(context, false, server, initCallbacks);
    }

    /**
     * 与目标设备建立 P2P 通道连接.
     *
     * @param deviceId  建立 P2P 连接的设备ID
     * @param accessKey 设备的低级密码
     * @param secretKey 设备的高级密码
     * @param callback  连接建立的回调
     * @return 连接建立调用的执行结果
     */
    public long p2pLinkDevice(String deviceId, String accessKey, String secretKey, String iotId, Callback<Connection> callback) {
        return p2pLinkDevice(deviceId, null, accessKey, secretKey, iotId, true, callback);
    }

    private void getLinkHandler(String deviceId, String token, String accessKey, String secretKey, String iotId, boolean needDelete, boolean isSupportedRalay, Callback<Connection> callback) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token) && (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) || TextUtils.isEmpty(iotId)) {
            throw new IllegalArgumentException("deviceId or token or accessKey/secretKey or userId is null");
        }
        if (connections.containsKey(deviceId)) {
            if (connections.get(deviceId).getState() == Connection.ConnectState.SUCCESS) {
                if (needDelete) {
                    p2pUnLinkDevice(connections.get(deviceId).getTimestamp());
                    p2pLinkDevice(deviceId, token, accessKey, secretKey, iotId, isSupportedRalay, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(connections.get(deviceId));
                    }
                }
            } else if (connections.get(deviceId).getState() == Connection.ConnectState.LINKING) {
                if (connections.get(deviceId).getTimestamp() == 0) {
                    p2pLinkDevice(deviceId, token, accessKey, secretKey, iotId, isSupportedRalay, callback);
                } else if (needDelete) {
                    p2pUnLinkDevice(connections.get(deviceId).getTimestamp());
                    p2pLinkDevice(deviceId, token, accessKey, secretKey, iotId, isSupportedRalay, callback);
                } else {
                    Connection connection = connections.get(deviceId);
                    if (callback != null && !callback.equals(connection.getCallback())) {
                        connection.setCallback(callback);
                        connections.put(deviceId, connection);
                    }
                }
            }
        } else {
            p2pLinkDevice(deviceId, token, accessKey, secretKey, iotId, isSupportedRalay, callback);
        }
    }

    private void initialize(Context context, boolean isNeedP2PInit, Server server, InitCallback... initCallbacks) {
        this.isInitP2P = isNeedP2PInit;
        this.server = server;
        long result = MediaNative.Initialize(MediaXml.initialize(), XML_TYPE);
        if (result != 0) {
            if (initCallbacks != null) {
                int length = initCallbacks.length;
                for (int i = 0; i < length; i++) {
                    initCallbacks[i].onInitFailed(result);
                }
            }
        } else {
            MediaNative.SetEventCallback("EventCallBack", 0, 0);
            MediaNative.SetPlayCallback("PlayCallback", 1, 0);
            MediaNative.SetSelfProcCallBack("MQTTCallBack", 0, 0);
            PlaybackEventSource.getInstance().setListener(this);
            if (isNeedP2PInit) {
                String needStr = "" + (new Random().nextInt(9000) + 1000);
                clientId = System.currentTimeMillis() + needStr;
                MediaNative.SetTFCardInfoCallback("TFCardInfoCallback", 0, 0);
                initP2P(server);
            }
            if (initCallbacks != null) {
                int length = initCallbacks.length;
                for (int i = 0; i < length; i++) {
                    initCallbacks[i].onInitSuccess();
                }
            }
        }
    }

    /**
     * 与目标设备建立 P2P 通道连接.
     *
     * @param deviceId          建立 P2P 连接的设备ID
     * @param token             手机的登陆token
     * @param accessKey         设备的低级密码
     * @param secretKey         设备的高级密码
     * @param callback          连接建立的回调
     * @param isSupportedRalay  是否支持中继
     * @param iotId             连接使用的用户 ID
     * @return 连接建立调用的执行结果
     */
    private long p2pLinkDevice(String deviceId, String token, String accessKey, String secretKey,
                               String iotId, boolean isSupportedRalay, Callback<Connection> callback) {
        long timeStamp;
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(iotId) || (TextUtils.isEmpty(token) && (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)))) {
            return 2L;
        }
        Connection temConnection = new Connection(deviceId, 0L, callback);
        connections.put(deviceId, temConnection);
        timeStamp = MediaNative.jclink_mobile_link(MediaXml.jclink_mobile_link(clientId, TextUtils.isEmpty(token) ? "" : token, TextUtils.isEmpty(accessKey) ? "" : accessKey, TextUtils.isEmpty(secretKey) ? "" : secretKey, iotId, deviceId, isSupportedRalay ? 1 : 0), XML_TYPE);
        if (timeStamp == 0) {
            connections.remove(deviceId);
            if (callback != null) {
                callback.onFailure(8194L, deviceId);
            }
            p2pUnLinkDevice(timeStamp);
            return 0L;
        }
        Connection connection = connections.get(deviceId);
        if (connection != null) {
            connection.setTimestamp(timeStamp);
            connections.put(deviceId, connection);
        }
        return timeStamp;
    }

    /** Sets the user id that the media calls carry (the older live screens set it before pushing). */
    public void changeUserId(String userId) { defaultUserId = userId; }

    /**
     * 登录推流媒体服务器, 推流前调用.
     *
     * @param connectId 推流会话的连接 ID
     * @return 调用结果
     */
    public long loginToMediaServer(String connectId) {
        return MediaNative.PlayControl(MediaXml.loginMediaServer(defaultUserId, connectId), XML_TYPE);
    }

    /**
     * 退出推流媒体服务器.
     *
     * @return 调用结果
     */
    public long loginOutMediaServer() {
        return MediaNative.PlayControl(MediaXml.logoutMediaServer(defaultUserId), XML_TYPE);
    }

    /**
     * 推流开关.
     *
     * @param isOn true 开始推流, false 停止推流
     * @param url  推流地址 (停止时为推流会话的连接 ID)
     * @return 调用结果
     */
    public long setPushOnOff(boolean isOn, String url) {
        return MediaNative.PlayControl(MediaXml.pushOnOff(defaultUserId, isOn, url), XML_TYPE);
    }

    /**
     * 本地录制摄像头画面的开关.
     *
     * @param isOn true 开始录制, false 停止录制
     * @param path 录像文件路径 (停止时为录制会话的连接 ID)
     * @return 调用结果
     */
    public long recordVideoOnOff(boolean isOn, String path) {
        return MediaNative.PlayControl(MediaXml.recordOnOff(defaultUserId, isOn, path), XML_TYPE);
    }

    /**
     * 暂停/继续本地录制.
     *
     * @param pause true 暂停, false 继续
     * @return 调用结果
     */
    public long recordPause(boolean pause) {
        return MediaNative.PlayControl(MediaXml.recordPause(defaultUserId, pause), XML_TYPE);
    }

    /**
     * 向媒体层输入一帧摄像头预览数据 (NV21), 用于推流或本地录制. 帧数据与音频数据走同一个数据输入接口,
     * 由 XML 头说明数据类型.
     *
     * @param data     帧数据
     * @param length   有效数据长度
     * @param rate     码率 (见 VideoDefinition)
     * @param rotation 画面旋转角度 0/90/270
     * @return 调用结果
     */
    public long pushVideoData(byte[] data, int length, int rate, int rotation) {
        return MediaNative.InputAudioData(MediaXml.videoData(defaultUserId, length, rate, rotation), XML_TYPE, data, 0);
    }

    /**
     * 用一帧摄像头预览数据 (NV21) 生成截图.
     *
     * @param path   截图文件路径
     * @param data   帧数据
     * @param length 有效数据长度
     * @return 调用结果
     */
    public long pushScreenshot(String path, byte[] data, int length) {
        return MediaNative.InputAudioData(MediaXml.videoScreenshot(defaultUserId, path, length), XML_TYPE, data, 0);
    }

    /**
     * 获得当前 Sdk 版本的版本信息
     *
     * @return sdk 版本号
     */
    public String getVersionName() {
        return "1.5.1";
    }

    public enum Server {
        DEFAULT(SERVER, DEFAULT_SERVER_PORT, TURN_SERVER, DEFAULT_TURN_SERVER_PORT, DEFAULT_AUTH),
        DEBUG(SERVER_DEBUG, DEFAULT_SERVER_PORT, TURN_SERVER_DEBUG, DEFAULT_TURN_SERVER_PORT, DEFAULT_AUTH_DEBUG);

        private String server;
        private String turnServer;
        private int serverPort;
        private int turnServerPort;
        private String autServerUrl;

        Server(String server, int serverPort, String turnServer, int turnServerPort, String autServerUrl) {
            this.server = server;
            this.serverPort = serverPort;
            this.turnServer = turnServer;
            this.turnServerPort = turnServerPort;
            this.autServerUrl = autServerUrl;
        }

        public Server changeServer(String server, int serverPort, String turnServer, int turnServerPort, String autServerUrl) {
            this.server = TextUtils.isEmpty(server) ? "" : server;
            this.serverPort = serverPort;
            this.turnServer = TextUtils.isEmpty(turnServer) ? "" : turnServer;
            this.turnServerPort = turnServerPort;
            this.autServerUrl = TextUtils.isEmpty(autServerUrl) ? "" : autServerUrl;
            return this;
        }
    }

    /**
     * 数据请求格式的格式.
     */
    private enum RequestType {
        /**
         * 结构体类型.
         */
        STRUCT(0),
        /**
         * XMl类型，但是是一个xml文件路径.
         */
        XML_FILE(1),
        /**
         * XML 类型，且是一个xml内容.
         */
        XML_STREAM(2),
        NULL(255);

        private int type;

        RequestType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 播放类型.
     */
    public enum AgreementType {
        /**
         * 视频播放方式.
         */
        P2P(4), RTMP(2);

        private int type;

        AgreementType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 设定视频播放的播放类型.
     */
    public enum PlayType {
        /**
         * 直播.
         */
        LIVE_TYPE(1),
        /**
         * 录像文件播放.
         */
        REPLAY_TYPE(0);
        private int type;

        PlayType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private class EventListener implements EventDispatcher.EventListener {
        private OnTopicMessageListener listener;

        private void changeListener(OnTopicMessageListener topicListen) {
            listener = topicListen;
        }

        @Override
        public void onEventMessage(Payload payload) {
            // 880: 收到订阅主题的消息
            if (payload.getCode() == 880 && listener != null && payload.getData() != null) {
                listener.onMessage((String) payload.getData());
            }
        }
    }
}
