/*
 * Sends the GPS data frequency as one byte with class id 82 and command 16. It waits for a class
 * 81 command 16 reply and resends on timeout until three timeouts have been counted.
 */
package com.rendara.procotol.navi;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

public final class SetGpsDataFrequency extends AsyncRequest {

	private int mCount = 0;

	public SetGpsDataFrequency(int aGpsDataFrequency, MsgNotifier aMsgNotifier) {
		// Only the low 8 bits of the frequency are sent, e.g. 300 goes out as 44.
		super(ProcotolUtils.getProcotol((byte) 82, (byte) 16, new byte[]{(byte) aGpsDataFrequency}), aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 81
				&& ProcotolUtils.getCommand(aRspProtocol) == 16;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		return null;
	}

	@Override
	protected void requestTimeOut() {
		mCount++;
		// The counter is kept per instance, so the first and second timeouts resend and the third
		// stops.
		if (mCount < 3)
			sendRequest();
	}

}
