package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.norbenia.projectframe.utils.LogUtils;

import d.d0;
import d.g0;
import d.i0;
import d.m0;
import d.n0;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SmartNotifyService extends Service {

    private volatile ConnectHandler handler;
    private static final String WS_URL = "ws://203.0.113.10:9502";


    public static class SocketEventListener extends n0 {

        private WeakReference<SmartNotifyService> serviceRef;

        private SocketEventListener(SmartNotifyService service) {
            serviceRef = new WeakReference<SmartNotifyService>(service);
        }

        @Override
        public void a(m0 socket, int i, String s) {
            super.a(socket, i, s);
            LogUtils.i("SmartNotifyService", "onClosed");
            if (null != listeners && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onClosed(socket, i, s);
                }
            }
        }

        @Override
        public void b(m0 socket, int i, String s) {
            super.b(socket, i, s);
            LogUtils.i("SmartNotifyService", "onClosing");
        }

        @Override
        public void c(m0 socket, Throwable t, i0 response) {
            super.c(socket, t, response);
            LogUtils.i("SmartNotifyService", "onFailure");
            if (null != listeners && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onFailure(socket, t, response);
                }
            }
        }

        @Override
        public void d(m0 socket, String text) {
            super.d(socket, text);
            LogUtils.i("SmartNotifyService", "onMessage");
            if (null != listeners && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onMessage(socket, text);
                }
            }
        }

        @Override
        public void e(m0 socket, e.f_2 bytes) {
            super.e(socket, bytes);
        }

        @Override
        public void f(m0 socket, i0 response) {
            super.f(socket, response);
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
            if (1 == msg.what) {
                connect();
            }
        }
    }

    public void connect() {
        d0.b_2 b = new d0().q();
        b.c(30, TimeUnit.SECONDS);
        b.n(30, TimeUnit.SECONDS);
        b.o(30, TimeUnit.SECONDS);
        d0 client = b.b();//构造client

        g0.a_2 builder = new g0.a_2();
        builder.l(WS_URL);
        g0 request = builder.b();//构造request对象

        //开始连接，开启请求，设置监听器
        client.t(request, new SocketEventListener(this));
    }

    private static List<SocketListener> listeners;

    public interface SocketListener {
        void onOpen(m0 webSocket, i0 response);

        void onMessage(m0 webSocket, String text);

        void onFailure(m0 webSocket, Throwable t, i0 response);

        void onClosed(m0 webSocket, int code, String reason);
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
        if (null != handler) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
