// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

/** Start-up settings of the IM SDK. */
public class TIMSdkConfig {
    private final int sdkAppId;
    private boolean logPrint;
    private int logLevel;
    private String logPath;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        this.logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(int level) {
        this.logLevel = level;
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        this.logPath = path;
        return this;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public boolean isLogPrintEnabled() {
        return logPrint;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getLogPath() {
        return logPath;
    }
}
