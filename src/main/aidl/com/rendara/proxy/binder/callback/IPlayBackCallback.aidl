package com.rendara.proxy.binder.callback;

interface IPlayBackCallback {
    void notifyKeyPrev();
    void notifyKeyNext();
    void notifyKeyPlayOrPuase();
}
