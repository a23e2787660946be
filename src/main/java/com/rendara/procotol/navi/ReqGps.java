/*
 * Requests GPS data by sending class id 82 and command 15 with a one-byte type. A class 81 command
 * 15 reply counts as the answer, and the request is resent on timeout until three timeouts have
 * been counted.
 */
package com.rendara.procotol.navi;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

public final class ReqGps extends AsyncRequest {

	private int mCount = 0;

	/**
	 * 请求GPS数据
	 */
	public ReqGps(int aType, MsgNotifier aMsgNotifier) {
		super(ProcotolUtils.getProcotol((byte) 82, (byte) 15, new byte[]{(byte) aType}),
				aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 81
				&& ProcotolUtils.getCommand(aRspProtocol) == 15;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		// A matching reply yields a null bundle; no data from it is kept.
		return null;
	}

	@Override
	protected void requestTimeOut() {
		mCount++;
		// Timeouts 1 and 2 resend; the third ends the retries.
		if (mCount < 3)
			sendRequest();
	}
}
