/*
 * Reports whether this call came within intervalMillis of the previous one; every call, fast or
 * slow, resets the shared timestamp.
 */
package com.welnetra.common.util;

/**
 * 单击间隔控制
 */
public class ClickThrottle {

    private static long lastCheckTime = 0;

    public static boolean isWithinInterval(int intervalMillis){
        long now = System.currentTimeMillis();
        boolean isWithin = (now - lastCheckTime) <= intervalMillis;
        lastCheckTime = now;
        return isWithin;
    }
}
