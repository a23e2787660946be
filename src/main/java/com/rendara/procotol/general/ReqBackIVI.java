/*
 * Asynchronous request of class 114, command 11 with no payload. It accepts replies of class 113,
 * command 11 without parsing data, and resends on timeout.
 */
package com.rendara.procotol.general;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

public final class ReqBackIVI extends AsyncRequest {
    private int mCount;

    /**
     * 创建一个请求返回行车机的{@code AsyncRequest}实例。
     * 
     * @param notifier wrapped {@code MsgNotifier}
     */
    public ReqBackIVI(MsgNotifier notifier) {
        super(ProcotolUtils.getProcotol((byte) 114,
                (byte) 11, null), notifier);
    }

    @Override
    protected Bundle parseResponse(byte[] data) {
        return null;
    }

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        return ProcotolUtils.getClassId(rspProcotol) == 113
                && ProcotolUtils.getCommand(rspProcotol) == 11;
    }

    @Override
    protected void requestTimeOut() {
        // mCount starts at 0, so the first two timeouts resend and later ones are ignored.
        mCount++;
        if (mCount < 3) {
            sendRequest();
        }
    }
}
