package com.rendara.proxy.binder.callback;

interface ILinkCallback {
    void notifyHUTftSize(int aWidth, int aHeight);
    void notifyAuthStart();
}
