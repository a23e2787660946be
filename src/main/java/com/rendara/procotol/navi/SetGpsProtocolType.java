/*
 * Sends the GPS protocol type as one byte with class id 82 and command 18. The first byte of the
 * class 81 command 18 reply is returned as gpsprotocol, and the request is resent on timeout until
 * three timeouts have been counted.
 */
package com.rendara.procotol.navi;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.SyncRequest;

public final class SetGpsProtocolType extends SyncRequest {
	

	private int mCount = 0;

	public SetGpsProtocolType(int aProtocoltype , MsgNotifier aMsgNotifier) {
		// The byte goes into a SyncRequest built without a notifier.
		super(ProcotolUtils.getProcotol((byte) 82, (byte) 18, new byte[]{(byte) aProtocoltype}));
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 81
				&& ProcotolUtils.getCommand(aRspProtocol) == 18;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		Bundle data = null;
		if (aRspProtocol != null) {
			// Read as a signed byte, so a reply byte 0xFF gives -1 rather than 255.
			int gpsprotocol = aRspProtocol[0];
			data = new Bundle();
			data.putInt("gpsprotocol", gpsprotocol);
		}
		return data;
	}

	@Override
	protected void requestTimeOut() {
		mCount++;
		// The first two timeouts resend; the third stops.
		if (mCount < 3)
			sendRequest();
	}

}
