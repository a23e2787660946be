/*
 * Asynchronous request of class 2, command 21 carrying the screen width and height. It accepts
 * replies of class 1, command 21 with no parsed data and resends on timeout.
 */
package com.rendara.procotol.connect;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

/**
 * 发送屏幕分辨率给行车机。
 * @see {@link AsyncRequest}，{@link MsgNotifier}
 */
public final class SendScreen extends AsyncRequest {
    private int mCount = 0;

    /**
     * 构造{@code SendScreen}对象。
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @param notifier wrapped {@code MsgNotifier}
     */
    public SendScreen(int width, int height, MsgNotifier notifier) {
        // Each dimension is packed as a big-endian 16-bit value, high byte first. For 1280x720 the
        // payload is 0x05,0x00,0x02,0xD0. Bits above 16 are dropped.
        super(ProcotolUtils.getProcotol((byte) 2,
                (byte) 21, new byte[] {
                        (byte)((width&0xff00)>>8),(byte)(width&0xff),
                        (byte)((height&0xff00)>>8),(byte)(height&0xff) }), notifier);
    }

    @Override
    protected Bundle parseResponse(byte[] data) {
        return null;
    }

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        return ProcotolUtils.getClassId(rspProcotol) == 1
                && ProcotolUtils.getCommand(rspProcotol) == 21;
    }

    @Override
    protected void requestTimeOut() {
        // Only the first two timeouts trigger a resend, because mCount reaches 3 on the third.
        mCount++;
        if (mCount < 3) {
            sendRequest();
        }
    }
}
