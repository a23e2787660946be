package com.rendara.proxy.binder.service;

import com.rendara.proxy.binder.callback.ITouchCallback;

interface ITouchInterface {
    void registerTouchCallback(ITouchCallback aCallback);
    void unRegisterTouchCallback(ITouchCallback aCallback);
    void reqCalibrate(int state);
    void showScreen(boolean aShow);
    void showHome();
    void reportPhoneUIStatus(byte aStatus);
}
