package com.rendara.proxy.binder.service;

import com.rendara.proxy.binder.callback.ILinkCallback;

interface ILinkInterface {
    void registerLinkCallback(ILinkCallback aCallback);
    void unRegisterLinkCallback(ILinkCallback aCallback);
}
