package com.rendara.proxy.binder.service;

import com.rendara.proxy.binder.callback.IAssistCallback;

interface IAssistInterface {
    void registerAssistCallback(IAssistCallback aCallback);
    void unRegisterAssistCallback(IAssistCallback aCallback);
}
