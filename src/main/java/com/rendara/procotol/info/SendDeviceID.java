/*
 * Sends the device ID string as a request with class id 2 and command 20. A reply with class id 1
 * and command 20 counts as the answer, and on timeout the same request is sent again until three
 * timeouts have been counted.
 */
package com.rendara.procotol.info;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

public final class SendDeviceID extends AsyncRequest {

	/**
	 * Timeouts counted for this instance; it is never reset, so each instance gets its retries
	 * only once.
	 */
	private int mCount = 0;

	public SendDeviceID(String aDeviceID, MsgNotifier aMsgNotifier) {
		// getBytes() encodes the ID with the platform default charset.
		super(ProcotolUtils.getProcotol((byte) 2, (byte) 20,
				aDeviceID.getBytes()), aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 1
				&& ProcotolUtils.getCommand(aRspProtocol) == 20;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		// Matching replies carry nothing that is kept, so every match yields a null bundle.
		return null;
	}

	@Override
	protected void requestTimeOut() {
		mCount++;
		// Timeouts 1 and 2 resend; the third stops, so the request goes out at most twice more
		// after the first send.
		if (mCount < 3)
			sendRequest();
	}
}
