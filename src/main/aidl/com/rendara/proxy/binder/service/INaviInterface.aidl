package com.rendara.proxy.binder.service;

import com.rendara.proxy.binder.callback.INaviCallback;

interface INaviInterface {
    void registerNaviCallback(INaviCallback aCallback);
    void unRegisterNaviCallback(INaviCallback aCallback);
    void notifyTTSOutPut(boolean aIsStart);
    void setGpsDataFrequency(int frequency);
    void startGps();
    void stopGps();
    boolean setGpsProtocolType(int protocolType);
}
