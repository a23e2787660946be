/*
 * Asynchronous request of class 2, command 22 with no payload. It accepts replies of class 1,
 * command 22 without parsing any data, and resends itself on timeout.
 */
package com.rendara.procotol.connect;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

/**
 * 请求协议的当前版本信息。
 * @see {@link AsyncRequest}，{@link MsgNotifier}
 */
public final class ReqProcotolVersion extends AsyncRequest {
    private int mCount = 0;

    /**
     * 构造{@code ReqProcotolVersion}对象。
     * 
     * @param notifier
     *            wrapped {@code MsgNotifier}
     */
	public ReqProcotolVersion(MsgNotifier notifier) {
		super(ProcotolUtils.getProcotol((byte) 2, (byte) 22,
                null), notifier);
	}

	@Override
	protected Bundle parseResponse(byte[] data) {
	    return null;
	}

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        return ProcotolUtils.getClassId(rspProcotol) == 1
                && ProcotolUtils.getCommand(rspProcotol) == 22;
    }

    @Override
    protected void requestTimeOut() {
        // mCount grows on every timeout. Only the first two timeouts resend, so the frame goes out
        // at most three times for one initial send.
        mCount++;
        if (mCount < 3) {
            sendRequest();
        }
    }
}
