/*
 * Sends a one-byte UI status with class id 114 and command 4. A class 113 command 4 reply is
 * accepted with no data kept, and the request is resent on timeout until three timeouts have been
 * counted.
 */
package com.rendara.procotol.state;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

public final class PhoneUIStatus extends AsyncRequest {

	private int mCount = 0;

	public PhoneUIStatus(byte aStatus, MsgNotifier aMsgNotifier) {
		super(ProcotolUtils.getProcotol((byte) 114, (byte) 4, new byte[]{aStatus}), aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 113
				&& ProcotolUtils.getCommand(aRspProtocol) == 4;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		return null;
	}

	@Override
	protected void requestTimeOut() {
		mCount++;
		// Count 1 and 2 resend; count 3 stops.
		if (mCount < 3)
			sendRequest();
	}
}
