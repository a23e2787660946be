package com.rendara.proxy.binder.service;

import com.rendara.proxy.binder.callback.IPlayBackCallback;

interface IPlayBackInterface {
    void registerPlayBackCallback(IPlayBackCallback aCallback);
    void unRegisterPlayBackCallback(IPlayBackCallback aCallback);
    void notifyVideoStatus(int status);
}
