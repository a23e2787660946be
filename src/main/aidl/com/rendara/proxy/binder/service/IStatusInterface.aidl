package com.rendara.proxy.binder.service;

import com.rendara.proxy.binder.callback.IStatusCallback;

interface IStatusInterface {
    void registerStatusCallback(IStatusCallback aCallback);
    void unRegisterStatusCallback(IStatusCallback aCallback);
}
