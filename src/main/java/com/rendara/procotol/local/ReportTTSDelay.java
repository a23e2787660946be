/*
 * Handles reports with class id 81 and command 6. The first two payload bytes become one delay
 * value, which is returned in a Bundle under aTTSDelay.
 */
package com.rendara.procotol.local;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;

public final class ReportTTSDelay extends ReportBase {

	public ReportTTSDelay(MsgNotifier aMsgNotifier) {
		super(aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 81
				&& ProcotolUtils.getCommand(aRspProtocol) == 6;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		Bundle data = null;
		if (aRspProtocol != null) {
			// Big-endian unsigned 16-bit read that needs at least two bytes: 0x01 0x2C gives (1 <<
			// 8) | 44 = 300, and masking with 0xFF keeps negative bytes from sign-extending.
			int aTTSDelay = (aRspProtocol[0] & 0xFF ) << 8 | (aRspProtocol[1]  & 0xFF);
			data = new Bundle();
			data.putInt("aTTSDelay", aTTSDelay);
		}
		return data;
	}

}
