package com.welnetra.common.devicectrl;

public class InfoPresenter {
    public interface Host {

    }

    public InfoPresenter(Host host) {

    }

    public void showInfo(String deviceId) {
    }

}
