/*
 * Keeps a WebSocket to WS_URL open and passes its events on to registered SocketListener objects.
 * onCreate starts a handler thread and resets the shared listener list. Each onStartCommand posts
 * message 1, and the handler thread then runs connect, which closes any previous socket and opens
 * a new one. SocketEventListener forwards open, text message, failure and closed events to every
 * listener in the static list; binary messages and closing are not forwarded. onDestroy closes the
 * current socket.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.norbenia.projectframe.util.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SmartNotifyService extends Service {

    /**
     * connect writes webSocket on the handler thread and onDestroy clears it on the main thread;
     * volatile makes each write visible to the other thread.
     */
    private volatile ConnectHandler handler;
    private volatile WebSocket webSocket;
    /** The notify socket's address; the system property {@value #NOTIFY_PROPERTY} points it elsewhere (loopback here). */
    public static final String NOTIFY_PROPERTY = "welnetra.notify";
    private static final String WS_URL = System.getProperty(NOTIFY_PROPERTY, "ws://203.0.113.10:9502");


    public static class SocketEventListener extends WebSocketListener {

        /**
         * The service is held weakly, so an open socket's listener does not keep the service
         * reachable.
         */
        private WeakReference<SmartNotifyService> serviceRef;

        private SocketEventListener(SmartNotifyService service) {
            serviceRef = new WeakReference<SmartNotifyService>(service);
        }

        @Override
        public void onClosed(WebSocket socket, int i, String s) {
            super.onClosed(socket, i, s);
            LogUtils.i("SmartNotifyService", "onClosed");
            // listeners is null until the first onCreate, hence the null check in every forwarding
            // callback.
            if (null != listeners && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onClosed(socket, i, s);
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int i, String s) {
            super.onClosing(socket, i, s);
            LogUtils.i("SmartNotifyService", "onClosing");
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            super.onFailure(socket, t, response);
            LogUtils.i("SmartNotifyService", "onFailure");
            if (null != listeners && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onFailure(socket, t, response);
                }
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            super.onMessage(socket, text);
            LogUtils.i("SmartNotifyService", "onMessage");
            if (null != listeners && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onMessage(socket, text);
                }
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            super.onMessage(socket, bytes);
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            super.onOpen(socket, response);
            LogUtils.i("SmartNotifyService", "onOpen");
            SmartNotifyService service = serviceRef != null ? serviceRef.get() : null;
            if (null != listeners && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onOpen(socket, response);
                }
            }
        }
    }

    /**
     * 消息接收处理
     */
    private final class ConnectHandler extends Handler {

        public ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 1 triggers a connection; other messages are ignored.
            if (1 == msg.what) {
                connect();
            }
        }
    }

    public void connect() {
        // A fresh client is built on every connect, each with 30-second connect, read and write
        // timeouts.
        OkHttpClient.Builder b = new OkHttpClient().newBuilder();
        b.connectTimeout(30, TimeUnit.SECONDS);
        b.readTimeout(30, TimeUnit.SECONDS);
        b.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = b.build();//构造client

        Request.Builder builder = new Request.Builder();
        builder.url(WS_URL);
        Request request = builder.build();//构造request对象

        //开始连接，开启请求，设置监听器
        WebSocket previous = webSocket;
        // The old socket is read into a local and closed with 1000, the WebSocket normal-closure
        // code, before the field is replaced by the new socket.
        if (null != previous) {
            previous.close(1000, null);
        }
        webSocket = client.newWebSocket(request, new SocketEventListener(this));
    }

    /**
     * Static, so SocketEventListener, a static nested class, reads it without going through the
     * service; onCreate replaces it with a new empty list, which drops any listeners held in the
     * previous one.
     */
    private static List<SocketListener> listeners;

    public interface SocketListener {
        void onOpen(WebSocket webSocket, Response response);

        void onMessage(WebSocket webSocket, String text);

        void onFailure(WebSocket webSocket, Throwable t, Response response);

        void onClosed(WebSocket webSocket, int code, String reason);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("WebSocketService");
        thread.start();
        handler = new ConnectHandler(thread.getLooper());
        listeners = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handler is set in onCreate, which the system runs before onStartCommand; each repeated
        // start command reconnects.
        if (null != handler) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        WebSocket current = webSocket;
        // The field is cleared before closing, so a later read sees no socket.
        webSocket = null;
        if (null != current) {
            current.close(1000, null);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
