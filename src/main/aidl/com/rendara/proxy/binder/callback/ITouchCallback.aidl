package com.rendara.proxy.binder.callback;

import android.view.MotionEvent;

interface ITouchCallback {
    void notifyEventMotion(in MotionEvent event);
    float[] reqCalibrateCoord();
    void notifyHomeKey();
    void notifyBackKey();
}
