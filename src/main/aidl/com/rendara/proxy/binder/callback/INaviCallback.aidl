package com.rendara.proxy.binder.callback;

interface INaviCallback {
    void reqTTSDelay(int aTTSDelay);
    void onGpsData(in byte[] aGpsBuffer);
    void onConnected();
    void onDisconnected();
}
