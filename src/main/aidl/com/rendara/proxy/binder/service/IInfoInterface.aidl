package com.rendara.proxy.binder.service;

import com.rendara.proxy.binder.callback.IInfoCallback;

interface IInfoInterface {
    void registerInfoCallback(IInfoCallback aCallback);
    void unRegisterInfoCallback(IInfoCallback aCallback);
}
