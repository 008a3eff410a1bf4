/*
 * Turns successive received-traffic readings into a speed string in kilobytes per second, keeping
 * the previous reading and its time between calls.
 */
package com.welnetra.common.util;

import android.net.TrafficStats;

/**
 * - 获取下载速度的算法
 */
public class TrafficSpeedCalculator {

    // 总流量(上次获取)
    private long lastRxBytes = 0;
    // 时间(上次获取)
    private long lastTime = 0;

    public String getSpeedText(int uid) {
        try {
            long nowRxBytes = getRxKilobytes(uid);
            long nowTime = System.currentTimeMillis();
            // Kilobytes since the last call, scaled by 1000 over the elapsed milliseconds: 500 KB
            // over 2000 ms gives 250. The first call measures from zero, and a zero interval
            // throws ArithmeticException, which returns "0kb/s".
            long speed = ((nowRxBytes - lastRxBytes) * 1000 / (nowTime - lastTime));// 毫秒转换
            lastTime = nowTime;
            lastRxBytes = nowRxBytes;
            return String.valueOf(speed) + "kb/s";
        } catch (Exception e) {
            return "0kb/s";
        }
    }

    /**
     * 总流量
     */
    public long getRxKilobytes(int uid) {
        // 该UID不支持流量统计时返回0，否则返回手机通过所有网络方式接收的总流量
        long rxBytes = TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB

        return rxBytes;
    }

}
